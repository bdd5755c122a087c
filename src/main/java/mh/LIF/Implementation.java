package mh.LIF;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Base of the directory-entry implementation records. Only the type name is kept here; subclasses
 * decode record and offset.
 */
public class Implementation {

	// name of the implementation type
	protected String type;	
	
	/**
	 * Base class of implementation records<br>
	 * Will be extended by the class for special implementation data
	 * 
	 */
	public Implementation (String theType, byte[] record, int offset) {
		type = theType;
	}
	

	/**
	 * writes a human readable form of the implementation record to a file or other PrintStream
	 * 
	 */
	public void dump (PrintStream ps, File f) throws IOException {
		
		// implementation data specific to this file type
		if (type != null) {
			
			ps.println("implementation data for '" + type + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			
		} else {
			
			// header for undocumented implementation data
			ps.println("no implementation data"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Does nothing by default. Subclasses override it to act on the file.
	 */
	public void action (String fileName, File f) {
		
	}

}
