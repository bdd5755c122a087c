/*
 * Parses a LIF disk image: the first 256-byte record holds the volume header, and the directory it
 * points to is read record by record as 32-byte entries into theDirectory. The constructor runs
 * read, throws IOException when the first two bytes are not 0x80 0x00, then prints the header and
 * every kept entry to standard output. Multi-byte header fields are big-endian and the creation
 * date is stored as BCD bytes; the public static helpers convert between these encodings and Java
 * ints. write encodes the header fields back with the matching put helpers at the same offsets.
 */
package mh;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * class LIFVolume reads the volume header and the directory of a LIF image
 * file.
 */
public class LIFVolume {

	String fileName;

	String volumeLabel;

	/**
	 * Record number, in 256-byte records, where the directory begins.
	 */
	int dirStart;

	int lifIdentifier;

	int reserved_1;

	/**
	 * Directory size in 256-byte records; read turns it into an entry count.
	 */
	int dirLength;

	int lifVersion;

	int reserved_2;

	int trackCount;

	int headCount;

	int sectorCount;

	/**
	 * Holds the full year; the image stores only two BCD digits offset from 1900.
	 */
	int year; // year the volume was created

	int month; // month the volume was created

	int day; // day the volume was created

	int h; // hour the volume was created

	int m; // minute the volume was created

	int s; // second the volume was created

	/**
	 * Stays null until read accepts the image.
	 */
	ArrayList<LIFDirEntry> theDirectory = null;

	/**
	 * reads the volume and dumps its contents to System.out.
	 */
	public LIFVolume(File f) throws IOException {
		// read returns false for any identification word other than 0x80 0x00, including the ones
		// it checks but does not handle.
		if (!read(f)) {
			throw new IOException("Probbaly no LIF file.");
		}
		// fileName is set only after a successful read; dump prints it only when it is non-null.
		fileName = f.getName();
		dump(System.out);
		for (LIFDirEntry theEntry : theDirectory) {
			System.out.println("------------------------------------");
			theEntry.dump(System.out, f);
		}
	}

	private boolean read(File f) throws IOException {

		boolean retValue = false;

		byte[] identification = new byte[2];

		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(f));
		fis.read(identification);
		fis.close();
		// The first two bytes 0x80 0x00 mark a LIF volume; the header is then reread from the
		// start as one full record.
		if (identification[0] == (byte) 0x80 && identification[1] == 0x0) {
			byte[] record = new byte[256];
			fis = new BufferedInputStream(new FileInputStream(f));
			fis.read(record);

			// The label occupies bytes 2 to 7 and is kept with any trailing blanks.
			volumeLabel = getString(record, 2, 6);
			dirStart = getInt32(record, 8);
			lifIdentifier = getInt16(record, 12);
			reserved_1 = getInt16(record, 14);
			dirLength = getInt32(record, 16);
			lifVersion = getInt16(record, 20);
			reserved_2 = getInt16(record, 22);
			trackCount = getInt16(record, 24);
			headCount = getInt16(record, 28);
			sectorCount = getInt16(record, 32);
			// Byte 0x85 decodes to 85 and gives 1985.
			year = 1900 + getBCD(record, 36);
			month = getBCD(record, 37);
			day = getBCD(record, 38);
			h = getBCD(record, 39);
			m = getBCD(record, 40);
			s = getBCD(record, 41);

			fis.close();
			theDirectory = new ArrayList<LIFDirEntry>();
			fis = new BufferedInputStream(new FileInputStream(f));
			// The directory starts dirStart whole records into the file, e.g. dirStart 2 skips 512
			// bytes.
			fis.skip(dirStart * 256);
			fis.read(record);
			// 8 directory entries of 32 bytes per 256 byte record
			for (int i = 0; i < (dirLength * 256) / 32; i++) {
				// The first record was read just above; after every eighth entry the next record
				// is loaded, e.g. i = 8 gives offset 256 % 256 = 0 and reads record two.
				if (i > 0 && (i * 32) % 256 == 0) {
					fis.read(record);
				}
				LIFDirEntry theEntry = new LIFDirEntry();
				// Entry offset within the current record, e.g. i = 9 starts at byte 32.
				theEntry.read(record, (i * 32) % 256);
				// Type 0xffff ends the directory; no later entries are read.
				if (theEntry.fileType == 0xffff) {
					break;
				}
				// Entries of type 0 or with no records are left out, but scanning continues past
				// them.
				if (theEntry.fileType != 0xffff
						&& theEntry.fileType != 0
						&& theEntry.recordCount > 0) {
					theDirectory.add(theEntry);
				}
			}
			fis.close();
			retValue = true;
			return retValue;
		}
		
		if (identification[0] == (byte) 0x07 && identification[1] == 0x0) {
			// not supported

		}
		
		if (identification[0] == (byte) 0x30) {
			// not supported
		}

		return retValue;

	}

	@SuppressWarnings("unused")
	private boolean write(File f) throws IOException {

		boolean retValue = false;

		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));

		byte[] record = new byte[256];
		// 0x8000 written big-endian gives the bytes 0x80 0x00 that read checks for.
		putInt16(record, 0, 0x8000); // LIF identification word
		putString(record, 2, 6, volumeLabel);
		putInt32(record, 8, dirStart);
		putInt16(record, 12, lifIdentifier);
		putInt16(record, 14, reserved_1);
		putInt32(record, 16, dirLength);
		putInt16(record, 20, lifVersion);
		putInt16(record, 22, reserved_2);
		putInt16(record, 24, trackCount);
		putInt16(record, 28, headCount);
		putInt16(record, 32, sectorCount);
		// Reverses read's +1900, e.g. 1985 is stored as BCD 0x85.
		putBCD(record, 36, year - 1900);
		putBCD(record, 37, month);
		putBCD(record, 38, day);
		putBCD(record, 39, h);
		putBCD(record, 40, m);
		putBCD(record, 41, s);

		os.write(record);

		// Clears the buffer so a second record of zero bytes follows the header.
		for (int i = 0; i < record.length; i++) {
			record[i] = 0;
		}
		os.write(record);

		os.close();

		return retValue;

	}

	/**
	 * dump all information about this image file.
	 */
	public void dump(PrintStream ps) {
		// Calendar.getInstance starts at the current time; the set below replaces every field
		// except the milliseconds.
		Calendar c = Calendar.getInstance();
		// Calendar months are zero based
		c.set(year, month - 1, day, h, m, s);
		ps.println("*** LIF Volume");
		if (fileName != null) {
			ps.println("file name                     \"" + fileName + "\"");
		}
		ps.println("volume label                  \"" + volumeLabel + "\"");
		ps.println("directory starts at at record " + dirStart);
		ps.println("LIF identifier :              " + Integer.toHexString(lifIdentifier));
		ps.println("directory size :              " + dirLength);
		ps.println("lif version :                 " + lifVersion);
		ps.println("number of tracks :            " + trackCount);
		ps.println("number of heads :             " + headCount);
		ps.println("number of sectors :           " + sectorCount);
		// The date and time styles follow the default locale.
		ps.println(MessageFormat.format("creation date :               {0,date}", c.getTime()));
		ps.println(MessageFormat.format("creation time :               {0,time}", c.getTime()));
	}

	/**
	 * retrieve the i-th entry from the directory
	 * 
	 * @param i
	 *            number of entry
	 * @return object (may be null e.g., if i out of range!)
	 */
	public LIFDirEntry getEntry(int i) {
		// Indices at or past the end give null; a negative index makes ArrayList.get throw.
		LIFDirEntry theEntry = null;
		if (i < theDirectory.size()) {
			theEntry = theDirectory.get(i);
		}
		return theEntry;
	}

	/**
	 * Each byte becomes the char of the same value 0 to 255; nothing is trimmed.
	 */
	public static String getString(byte[] lifDir, int start, int length) {
		StringBuilder s = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			s.append((char) (lifDir[i] & 0xff));
		}
		return s.toString();
	}

	/**
	 * writes s into the field, padded with blanks to length.
	 */
	public static void putString(byte[] lifDir, int start, int length, String s) {
		// Characters keep only their low 8 bits; longer text is cut and shorter text is padded,
		// e.g. "ABC" with length 6 becomes "ABC   ".
		char[] c = s.toCharArray();
		int i = start;
		int j = 0;
		while (i < start + Math.min(length, s.length())) {
			lifDir[i++] = (byte) c[j++];
		}
		while (i < start + length) {
			lifDir[i++] = 0x20;
		}
	}

	/**
	 * Big-endian, e.g. bytes 00 00 00 02 give 2; a first byte of 0x80 or more gives a negative
	 * int.
	 */
	public static int getInt32(byte[] lifDir, int start) {
		return (lifDir[start + 0] & 0xff) << 24 | (lifDir[start + 1] & 0xff) << 16
				| (lifDir[start + 2] & 0xff) << 8 | (lifDir[start + 3] & 0xff);
	}

	/**
	 * Little-endian counterpart: bytes 02 00 00 00 give 2.
	 */
	public static int getInt32Swap(byte[] lifDir, int start) {
		return (lifDir[start + 3] & 0xff) << 24 | (lifDir[start + 2] & 0xff) << 16
				| (lifDir[start + 1] & 0xff) << 8 | (lifDir[start + 0] & 0xff);
	}

	public static void putInt32(byte[] lifDir, int start, int value) {
		lifDir[start + 0] = (byte) ((value >> 24) & 0xff);
		lifDir[start + 1] = (byte) ((value >> 16) & 0xff);
		lifDir[start + 2] = (byte) ((value >> 8) & 0xff);
		lifDir[start + 3] = (byte) ((value) & 0xff);
	}

	public static int getInt24(byte[] lifDir, int start) {
		return (lifDir[start + 0] & 0xff) << 16 | (lifDir[start + 1] & 0xff) << 8 | (lifDir[start + 2] & 0xff);
	}

	public static int getInt24Swap(byte[] lifDir, int start) {
		return (lifDir[start + 2] & 0xff) << 16 | (lifDir[start + 1] & 0xff) << 8 | (lifDir[start + 0] & 0xff);
	}

	/**
	 * Big-endian, result 0 to 65535 and never negative, e.g. FF FF gives 65535.
	 */
	public static int getInt16(byte[] lifDir, int start) {
		return (lifDir[start] & 0xff) << 8 | (lifDir[start + 1] & 0xff);
	}

	public static int getInt16Swap(byte[] lifDir, int start) {
		return (lifDir[start + 1] & 0xff) << 8 | (lifDir[start] & 0xff);
	}

	public static void putInt16(byte[] lifDir, int start, int value) {
		lifDir[start + 0] = (byte) ((value >> 8) & 0xff);
		lifDir[start + 1] = (byte) ((value) & 0xff);
	}

	public static int getInt8(byte[] lifDir, int start) {
		return lifDir[start] & 0xff;
	}

	public static void putInt8(byte[] lifDir, int start, int value) {
		lifDir[start] = (byte) ((value) & 0xff);
	}

	/**
	 * One byte holds two decimal digits, e.g. 0x42 gives 4 * 10 + 2 = 42.
	 */
	public static int getBCD(byte[] lifDir, int start) {
		return ((lifDir[start] & 0xf0) >> 4) * 10 + (lifDir[start] & 0xf);
	}

	/**
	 * Expects 0 to 99, e.g. 85 gives hi 8, lo 5 and byte 0x85.
	 */
	public static void putBCD(byte[] lifDir, int start, int value) {
		int hi = value / 10;
		int lo = value - 10 * hi;
		lifDir[start] = (byte) ((hi << 4) | lo);
	}

	/**
	 * reads a 4 digit BCD number, low byte first.
	 */
	public static int getBCD2(byte[] lifDir, int start) {
		// Bytes 0x34 0x12 give 1234.
		return (((lifDir[start + 1] & 0xf0) >> 4) * 1000
				+ (((lifDir[start + 1] & 0xf)) * 100 + ((lifDir[start] & 0xf0) >> 4) * 10 + (lifDir[start] & 0xf)));
	}

	/**
	 * reads a 6 digit BCD number, low byte first.
	 */
	public static int getBCD3(byte[] lifDir, int start) {
		// Bytes 0x56 0x34 0x12 give 123456.
		return (((lifDir[start + 2] & 0xf0) >> 4) * 100000 + ((lifDir[start + 2] & 0xf)) * 10000
				+ ((lifDir[start + 1] & 0xf0) >> 4) * 1000 + (lifDir[start + 1] & 0xf) * 100
				+ (((lifDir[start] & 0xf0) >> 4) * 10 + (lifDir[start] & 0xf)));
	}

	public static int swap16(int value) {
		// Only the low 16 bits are used, e.g. 0x1234 becomes 0x3412.
		return (value & 0xff) << 8 | (value & 0xff00) >> 8;
	}

	public static int swap32(int value) {
		// The unsigned shift keeps the sign bit from spreading when the top byte moves down, e.g.
		// 0x12345678 becomes 0x78563412.
		return (value & 0xff) << 24 | (value & 0xff00) << 8 | (value & 0xff0000) >> 8 | (value & 0xff000000) >>> 24;
	}

	/**
	 * @return the volume label, or "&lt;no label&gt;" if it is blank
	 */
	public String getVolumeLabel() {
		// Any non-blank character returns the raw label with its padding; an all-blank or empty
		// label gives the placeholder.
		for (int i = 0; i < volumeLabel.length(); i++) {
			if (volumeLabel.charAt(i) != ' ') {
				return volumeLabel;
			}
		}
		return "<no label>";
	}

}
