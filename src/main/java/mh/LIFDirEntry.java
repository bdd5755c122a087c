/*
 * Parses one 32-byte LIF directory entry into fields, then picks an implementation object by file
 * type to decode type-specific data. read must run before any getter, because it also derives
 * fileLength from the type. getTimestamp, getFileID and getFileDescription format the fields for
 * display. dump prints them and then passes control to the implementation, which can act on the
 * volume file's data.
 */
package mh;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import mh.LIF.GRAPHimplementation;
import mh.LIF.Implementation;
import mh.LIF.ImplementationHP85;
import mh.LIF.ImplementationLEX71;
import mh.LIF.ImplementationSDATA;
import mh.LIF.ImplementationTEXT;

/**
 * class LIFDirEntry holds one 32-byte entry of a LIF directory. All fields are big-endian.
 */
public class LIFDirEntry {

	/**
	 * These are the directory type codes this class recognises. Any other value is still read, but
	 * it gets no implementation and no description.
	 */
	static final int TYPE_TEXT = 0x0001, TYPE_DTA8X = 0xE010, TYPE_BAS8X = 0xE020, TYPE_PGM41 = 0xE080, TYPE_SDATA = 0xE0D0,
			TYPE_LEX71 = 0xE208;

	/**
	 * This holds the ten characters exactly as stored, trailing padding included.
	 */
	String fileName;

	int fileType;

	/**
	 * This is the first record of the file, counted in 256-byte records.
	 */
	int startRecordNo;

	/**
	 * This is the file size in 256-byte records.
	 */
	int recordCount;

	/**
	 * creation date and time, six BCD bytes yy mm dd hh mm ss
	 */
	byte[] timestamp = new byte[6];

	/**
	 * This holds the 16-bit field at entry bytes 26-27, kept only for dump.
	 */
	int volumeFlags;

	/**
	 * This holds the raw entry bytes 28-31, whose meaning depends on fileType.
	 */
	byte[] implementationBytes = new byte[4];

	/**
	 * This is the file size in bytes.
	 */
	int fileLength;

	/**
	 * Stays null for file types without a known implementation record, HP-41 programs among them.
	 */
	Implementation implementation = null;

	/**
	 * reads the entry that starts at offset in record.
	 */
	public void read(byte[] record, int offset) {
		// The entry layout from offset is: name 0-9, type 10-11, start record 12-15, record count
		// 16-19, timestamp 20-25, volume flags 26-27, implementation bytes 28-31.
		fileName = LIFVolume.getString(record, offset, 10);
		fileType = LIFVolume.getInt16(record, offset + 10);
		startRecordNo = LIFVolume.getInt32(record, offset + 12);
		recordCount = LIFVolume.getInt32(record, offset + 16);
		System.arraycopy(record, offset + 20, timestamp, 0, 6);
		volumeFlags = LIFVolume.getInt16(record, offset + 26);
		System.arraycopy(record, offset + 28, implementationBytes, 0, 4);

		// Each implementation receives the whole record and the entry offset and parses its own
		// bytes, so the offset must be the entry's start and not that of the implementation field.
		switch (fileType) {
		case TYPE_TEXT:
			implementation = new ImplementationTEXT(record, offset);
			break;
		case TYPE_SDATA:
			implementation = new ImplementationSDATA(record, offset);
			break;
		case TYPE_LEX71:
			implementation = new ImplementationLEX71(record, offset);
			break;
		case TYPE_BAS8X:
			implementation = new ImplementationHP85(record, offset);
			break;
		case TYPE_DTA8X:
			// series-80 graphics screens are stored (GSTORE) in data files
			implementation = new GRAPHimplementation(record, offset);
			break;
		default:
			implementation = null;
			break;
		}

		// Only HP-41 programs and series-80 BASIC carry an exact byte length. For a PGM41 entry
		// whose implementation bytes begin 0x01 0x2C, the length is 300.
		if (fileType == TYPE_PGM41) {
			// HP-41 programs keep their length in bytes in the first two implementation bytes.
			fileLength = LIFVolume.getInt16(record, offset + 28);
		} else if (implementation instanceof ImplementationHP85) {
			fileLength = ((ImplementationHP85) implementation).getLengthBytes();
		} else {
			// Every other type is assumed to fill its records completely, so 3 records give 768
			// bytes.
			fileLength = recordCount * 256;
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * @return short name of the file type, or its four hex digits
	 */
	public String getFileID() {
		switch (fileType) {
		case TYPE_TEXT:
			return "TEXT";
		case TYPE_PGM41:
			return "PGM41";
		case TYPE_SDATA:
			return "SDATA";
		case TYPE_LEX71:
			return "LEX71";
		case TYPE_BAS8X:
			return "BAS8x";
		case TYPE_DTA8X:
			return "DTA8x";
		default:
			// For an unknown type the name is four uppercase hex digits, so 0xE0F0 gives "E0F0".
			return String.format("%04X", fileType);
		}
	}

	public String getFileDescription() {
		switch (fileType) {
		case TYPE_TEXT:
			return "text file";
		case TYPE_PGM41:
			return "HP-41 program";
		case TYPE_SDATA:
			return "data file";
		case TYPE_LEX71:
			return "HP-71 LEX file";
		case TYPE_BAS8X:
			return "series-80 BASIC program";
		case TYPE_DTA8X:
			return "series-80 data file";
		default:
			return "unknown file type";
		}
	}

	/**
	 * @return creation date and time as dd.mm.yyyy hh:mm:ss, or the six bytes in hex if they hold
	 *         no valid date
	 */
	public String getTimestamp() {
		// A timestamp is accepted only if every nibble is a decimal digit and the fields fall in
		// calendar and clock ranges. Anything else is shown as raw hex, so a date stored in binary
		// still displays.
		int[] v = new int[6];
		boolean valid = true;
		for (int i = 0; i < 6; i++) {
			// The nibbles are checked separately, because getBCD is applied to every byte
			// regardless and its result alone cannot reveal a non-decimal nibble.
			int hi = (timestamp[i] >> 4) & 0x0F;
			int lo = timestamp[i] & 0x0F;
			valid &= (hi < 10) && (lo < 10);
			v[i] = LIFVolume.getBCD(timestamp, i);
		}
		// The day is checked only against 1..31 and not against the length of the month. A binary
		// year 126 is byte 0x7E, whose low nibble 14 fails, so the output is "7E0C0F0A1F05".
		valid &= v[1] >= 1 && v[1] <= 12 && v[2] >= 1 && v[2] <= 31 && v[3] < 24 && v[4] < 60 && v[5] < 60;
		if (!valid) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(String.format("%02X", timestamp[i] & 0xFF));
			}
			return sb.toString();
		}
		// LIF years 70 to 99 are 1970 to 1999, 00 to 69 are 2000 to 2069.
		int year = (v[0] < 70 ? 2000 : 1900) + v[0];
		// The order is day.month.year, so the bytes 26 12 15 10 31 05 give "15.12.2026 10:31:05".
		return String.format("%02d.%02d.%04d %02d:%02d:%02d", v[2], v[1], year, v[3], v[4], v[5]);
	}

	public int getLength() {
		return fileLength;
	}

	/**
	 * dump all information about this entry. Where f, the volume's file, is given, the
	 * implementation acts on the file's data too.
	 */
	public void dump(PrintStream ps, File f) throws IOException {
		ps.println("*** LIF Directory Entry");
		ps.println("file name                     \"" + fileName + "\"");
		// This prints the type as lowercase hex without padding, unlike the uppercase four-digit
		// form of getFileID.
		ps.println("file type :                   " + Integer.toHexString(fileType) + " (" + getFileID() + ", "
				+ getFileDescription() + ")");
		ps.println("start record :                " + startRecordNo);
		ps.println("record count :                " + recordCount);
		ps.println("file length :                 " + fileLength);
		ps.println("creation date :               " + getTimestamp());
		ps.println("volume flags :                " + Integer.toHexString(volumeFlags));
		// Byte arguments to %02X print as their unsigned two-digit value, so a negative byte such
		// as 0xE0 still shows as E0.
		ps.println(String.format("implementation :              %02X %02X %02X %02X", implementationBytes[0],
				implementationBytes[1], implementationBytes[2], implementationBytes[3]));
		// The implementation always dumps its own fields. Its action runs only when a volume file
		// is given and runs after the dump, so a dump without a file never touches file data.
		if (implementation != null) {
			implementation.dump(ps, f);
			if (f != null) {
				implementation.action(fileName, f);
			}
		}
	}

}
