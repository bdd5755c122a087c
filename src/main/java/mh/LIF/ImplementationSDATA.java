package mh.LIF;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import mh.LIFVolume;

/**
 * a SDATA file implementation data record
 * 
 *
 */
public class ImplementationSDATA extends Implementation {
	
	// local variables to store data of implementation record
	int dataSize;
	int securityFlags;

	/**
	 * ImplementationSDATA
	 * 
	 * @param record data of the directory entry
	 * @param offset zero
	 */
	public ImplementationSDATA (byte[] record, int offset) {
		
		super("SDATA", record, offset); //$NON-NLS-1$

		// Size is the 16-bit field at 28, and the flags are the single byte at 30.
		dataSize = LIFVolume.getInt16(record, offset+28);
		securityFlags = LIFVolume.getInt8(record, offset+30);
	}
	
	/**
	 * writes a human readable form of the SDATA implementation record to a file or other PrintStream
	 * 
	 */
	@Override
	public void dump (PrintStream ps, File f) throws IOException {
		
		// dump generic implementation data from super
		super.dump(ps, f);

		ps.println("data size       = " + dataSize); //$NON-NLS-1$
		// Flags are printed as a decimal number.
		ps.println("security flags = " + securityFlags); //$NON-NLS-1$
	}

}
