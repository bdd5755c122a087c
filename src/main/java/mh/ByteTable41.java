/*
 * Maps each byte value from 0 to 255 to a mnemonic string by direct array lookup. getByteCode
 * returns "." for values outside that range instead of throwing.
 */
package mh;

public class ByteTable41 {

	/**
	 * Entries are in byte order as 16 runs of 16, each run marked y=0 to y=f by its high hex
	 * digit. The index is simply the byte value, so 0x4B is the twelfth entry of run y=4. Several
	 * strings repeat across a run, such as GTO, XEQ and GLOBAL, so a returned name does not by
	 * itself identify the byte. Changing the table's order or length breaks the direct indexing
	 * used by getByteCode.
	 */
	static final String byteTable[] = { /* y=0 */"NULL", "LBL 00", "LBL 01",
			"LBL 02", "LBL 03", "LBL 04", "LBL 05", "LBL 06", "LBL 07",
			"LBL 08", "LBL 09", "LBL 10", "LBL 11", "LBL 12", "LBL 13",
			"LBL 14",
			/* y=1 */"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".",
			"E", "-", "GTO", "XEQ", "SPARE",
			/* y=2 */"RCL 00", "RCL 01", "RCL 02", "RCL 03", "RCL 04",
			"RCL 05", "RCL 06", "RCL 07", "RCL 08", "RCL 09", "RCL 10",
			"RCL 11", "RCL 12", "RCL 13", "RCL 14", "RCL 15",
			/* y=3 */"STO 00", "STO 01", "STO 02", "STO 03", "STO 04",
			"STO 05", "STO 06", "STO 07", "STO 08", "STO 09", "STO 10",
			"STO 11", "STO 12", "STO 13", "STO 14", "STO 15",
			/* y=4 */"+", "-", "*", "/", "X<Y?", "X>Y?", "X\u2264Y?", "\u03A3+",
			"\u03A3-", "HMS+", "HMS-", "MOD", "%", "%CH", "P-R", "R-P",
			/* y=5 */"LN", "X^2", "SQRT", "Y^X", "CHS", "E^X", "LOG", "10^X",
			"E^(X-1)", "SIN", "COS", "TAN", "ASIN", "ACOS", "ATAN", "DEC",
			/* y=6 */"1/X", "ABS", "FACT", "X\u22600?", "X>0?", "LN(1+X)",
			"X<0?", "X=0?", "INT", "FRC", "D-R", "R-D", "HMS", "HR", "RND",
			"OCT",
			/* y=7 */"CL\u03A3", "X<>Y", "PI", "CLST", "R\u2191", "RDN",
			"LASTX", "CLX", "X=Y?", "X\u2260Y?", "SIGN", "X\u22640?", "MEAN",
			"SDEV", "AVIEW", "CLD",
			/* y=8 */"DEG", "RAD", "GRAD", "ENTER", "STOP", "RTN", "BEEP",
			"CLA", "ASHF", "PSE", "CLREG", "AOFF", "AON", "OFF", "PROMPT",
			"ADV",
			/* y=9 */"RCL", "STO", "STO+", "STO-", "STO*", "STO/", "ISG",
			"DSE", "VIEW", "\u03A3REG", "ASTO", "ARCL", "FIX", "SCI", "ENG",
			"TONE",
			/* y=a */"XROM", "XROM", "XROM", "XROM", "XROM", "XROM", "XROM",
			"XROM", "SF", "CF", "FS?C", "FC?C", "FS?", "FC?", "GTO/XEQ IND",
			"SPARE",
			/* y=b */"SPARE", "GTO 00", "GTO 01", "GTO 02", "GTO 03",
			"GTO 04", "GTO 05", "GTO 06", "GTO 07", "GTO 08", "GTO 09",
			"GTO 10", "GTO 11", "GTO 12", "GTO 13", "GTO 14",
			/* y=c */"GLOBAL", "GLOBAL", "GLOBAL", "GLOBAL", "GLOBAL",
			"GLOBAL", "GLOBAL", "GLOBAL", "GLOBAL", "GLOBAL", "GLOBAL",
			"GLOBAL", "GLOBAL", "GLOBAL", "X<>", "LBL",
			/* y=d */"GTO", "GTO", "GTO", "GTO", "GTO", "GTO", "GTO", "GTO",
			"GTO", "GTO", "GTO", "GTO", "GTO", "GTO", "GTO", "GTO",
			/* y=e */"XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ",
			"XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ", "XEQ",
			/* y=f */"TEXT 0", "TEXT 1", "TEXT 2", "TEXT 3", "TEXT 4",
			"TEXT 5", "TEXT 6", "TEXT 7", "TEXT 8", "TEXT 9", "TEXT 10",
			"TEXT 11", "TEXT 12", "TEXT 13", "TEXT 14", "TEXT 15"
	};

	/**
	 * Look up symbolic name of a byte value in the HP-41
	 * 
	 * @param byteValue
	 * @return the symbolic name
	 */
	public static String getByteCode(int byteValue) {
		// A signed Java byte has to be masked with 0xFF first. Otherwise (byte)0xC0 arrives as -64
		// and gets ".", while 0xC0&0xFF gives 192, the first entry of run y=c.
		if( byteValue < 0 || byteValue > 255 )
			return ".";
		return byteTable[byteValue];
	}
}
