package mh.LIF;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * a TEXT file implementation data record
 * 
 *
 */
public class ImplementationTEXT extends Implementation {
	
	int dataSize;
	int securityFlags;

	/**
	 * ImplementationTEXT
	 * 
	 * @param record data of the directory entry
	 * @param offset zero
	 */
	public ImplementationTEXT (byte[] record, int offset) {
		
		// No fields of the record are decoded; only the type name is kept.
		super("TEXT", record, offset); //$NON-NLS-1$

	}
		
	/**
	 * writes a human readable form of the TEXT implementation record to a file or other PrintStream
	 * 
	 */
	@Override
	public void dump (PrintStream ps, File f) throws IOException {
		
		// dump generic implementation data from super
		super.dump(ps, f);

		// This follows the base header "implementation data for 'TEXT'", so both lines appear.
		ps.println("no implementation data"); //$NON-NLS-1$
	}

}
