/*
 * Turns HP-41 character codes into Unicode characters for display through one fixed 128-entry
 * table. Callers such as the listing decoder pass any int code, and the lookup masks it into the
 * table's range.
 */
package mh;

/**
 * Maps HP-41 character codes (the character set of the HP 82143A printer) to Unicode characters
 * for display.
 */
public class CharTable41 {

	/**
	 * 128 entries indexed by character code. 0x20 to 0x7F follow ASCII except for the arrows,
	 * pi, sigma and the append sign.
	 */
	static final char charTable[] = {
			/* 0x00 */'\u2666', '\u221D', '\u0101', '\u2190', '\u03B1', '\u03B2', '\u0393', '\u2193',
			/* 0x08 */'\u0394', '\u03C3', '\u2666', '\u03BB', '\u00B5', '\u2221', '\u03C4', '\u03A6',
			/* 0x10 */'\u0398', '\u03A9', '\u03B4', '\u00C5', '\u00E5', '\u00C4', '\u00E4', '\u00D6',
			/* 0x18 */'\u00F6', '\u00DC', '\u00FC', '\u00C6', '\u00E6', '\u2260', '\u00A3', '\u2592',
			/* 0x20 */' ', '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/',
			/* 0x30 */'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ';', '<', '=', '>', '?',
			/* 0x40 */'@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
			/* 0x50 */'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '[', '\\', ']', '\u2191', '_',
			/* 0x60 */'\u22A4', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
			/* 0x70 */'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u03C0', '|', '\u2192', '\u03A3', '\u22A2'
	};

	/**
	 * Look up the display character of an HP-41 character code. Only the low seven bits are used,
	 * so every byte value gives a character.
	 * 
	 * @param value
	 * @return the Unicode character
	 */
	public static char getChar(int value) {
		// The mask keeps the low seven bits, so a code with bit 7 set maps like its 7-bit twin:
		// 0xC1 becomes 0x41 and gives 'A'. A negative int also stays in range, since -1 becomes
		// 0x7F and gives the last entry.
		return charTable[value & 0x7F];
	}
}
