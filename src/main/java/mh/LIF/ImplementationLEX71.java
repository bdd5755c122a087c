package mh.LIF;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import mh.LIFVolume;

/**
 * a LEX71 file implementation data record
 * 
 *
 */
public class ImplementationLEX71 extends Implementation {
	
	// local variables to store data of implementation record
	int dataSize;

	/**
	 * ImplementationLEX71
	 * 
	 * @param record data of the directory entry
	 * @param offset zero
	 */
	public ImplementationLEX71 (byte[] record, int offset) {		
		super("LEX71", record, offset); //$NON-NLS-1$

		// The data size is a 24-bit value held in bytes 28 to 30.
		dataSize = LIFVolume.getInt24Swap(record, offset+28);
		// Every construction prints those three raw bytes in hex, followed by the decoded size, to
		// standard output.
		System.out.println("("
			+ Integer.toHexString(record[offset+28]&0xFF) + " "
			+ Integer.toHexString(record[offset+29]&0xFF) + " "
			+ Integer.toHexString(record[offset+30]&0xFF) + ") = "
			+ dataSize
		);
	}
	
	/**
	 * writes a human readable form of the LEX71 implementation record to a file or other PrintStream
	 * 
	 */
	@Override
	public void dump (PrintStream ps, File f) throws IOException {
		
		super.dump(ps, f);

		ps.println("data size       = " + dataSize); //$NON-NLS-1$
	}

}
