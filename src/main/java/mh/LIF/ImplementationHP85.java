package mh.LIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import mh.HP85;
import mh.LIFVolume;

public class ImplementationHP85 extends Implementation {

	// local variables to store data of the implementation record
	int startAddressingUnit;
	int lengthAddressingUnits;
	protected int lengthBytes;
	int bytesPerAddressingUnit;
	
	/**
	 * ImplementationHP85
	 * 
	 * @param record data of the directory entry
	 * @param offset zero
	 */
	public ImplementationHP85 (byte[] record, int offset) {
		
		super("HP-85", record, offset); //$NON-NLS-1$

		// Start is read at offset 14 and length at 18, while the byte length at 28 and the unit
		// size at 30 use the swapped reader.
		startAddressingUnit = LIFVolume.getInt16(record, offset+14);
		lengthAddressingUnits = LIFVolume.getInt16(record, offset+18);
		lengthBytes = LIFVolume.getInt16Swap(record, offset+28);
		bytesPerAddressingUnit = LIFVolume.getInt16Swap(record, offset+30);

		// no length in bytes stored: compute it from the addressing units
		if (lengthBytes == 0) {
			lengthBytes = lengthAddressingUnits * bytesPerAddressingUnit;
		}
	}
	
	/**
	 * @return calculated length of the file in bytes
	 */
	public int getLengthBytes () {
		return lengthBytes;
	}
	
	/**
	 * decodes the BASIC program: a 30-byte program control block, then lines of a BCD line number
	 * (low byte first), a length byte and that many tokens, each ending with 0x0E.
	 */
	@Override
	public void action (String fileName, File f) {

		System.out.println("=========================");
		try {
			byte[] buffer = new byte[lengthBytes];
			FileInputStream bio = new FileInputStream(f);
			bio.skip(startAddressingUnit*256);
			int count = Math.max(0, bio.read(buffer));
			bio.close();

			HP85 decoder = new HP85(buffer);
			int pos = 30;
			while (pos + 3 <= count) {
				int length = buffer[pos+2] & 0xFF;
				// stop where a line would run past the data read
				if (pos + 3 + length > count) {
					break;
				}
				System.out.print(LIFVolume.getBCD2(buffer, pos));
				decoder.decode(buffer, pos+3, length);
				pos += 3 + length;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes a human readable form of the implementation record to a file or other PrintStream
	 * 
	 */
	@Override
	public void dump (PrintStream ps, File f) throws IOException {
		
		// dump generic implementation data from super
		super.dump(ps, f);

		ps.println("start sector/record        = " + startAddressingUnit); //$NON-NLS-1$
		ps.println("length in sectors/records  = " + lengthAddressingUnits); //$NON-NLS-1$
		ps.println("length in bytes            = " + lengthBytes); //$NON-NLS-1$
		ps.println("bytes per sector/record    = " + bytesPerAddressingUnit); //$NON-NLS-1$
		ps.println();
	}

}
