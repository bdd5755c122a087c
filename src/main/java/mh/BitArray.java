/*
 * A fixed-length bit set packed eight bits to a byte: bit i is in byte i/8 under mask 1<<(i%8).
 * Each accessor throws IndexOutOfBoundsException for an index outside 0..length-1. toString prints
 * the highest bit first, and testMe prints a short demonstration.
 */
package mh;

/**
 * A data structure that stores bits.
 */
public class BitArray {
	public int length;
	private byte[] bits = null;
	/**
	 * Entry k is the mask for bit position k within a byte.
	 */
	private static byte[] mask = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40,
			(byte) 0x80 };

	public BitArray(int newLength) {
		length = newLength;
		// Rounds up to whole bytes, so 10 bits use 2 bytes.
		bits = new byte[(length + 7) / 8];
	}

	public void setBit(int i) {
		if (i < 0 || i >= length)
			throw new IndexOutOfBoundsException();
		// Example: bit 9 sets mask 0x02 in byte 1.
		bits[i / 8] |= mask[i % 8];
	}

	public void clearBit(int i) {
		if (i < 0 || i >= length)
			throw new IndexOutOfBoundsException();
		bits[i / 8] &= ~mask[i % 8];
	}

	public void flipBit(int i) {
		if (i < 0 || i >= length)
			throw new IndexOutOfBoundsException();
		bits[i / 8] ^= mask[i % 8];
	}

	public boolean isBitSet(int i) {
		if (i < 0 || i >= length)
			throw new IndexOutOfBoundsException();
		// Compares against the mask, so the result is true only when that one bit is 1.
		return ((bits[i / 8] & mask[i % 8]) == mask[i % 8]);
	}
	
	public boolean isBitClear(int i) {
		if (i < 0 || i >= length)
			throw new IndexOutOfBoundsException();
		return ((bits[i / 8] & mask[i % 8]) == 0);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Highest index first, so bit 0 is the rightmost character. After setBit(0) on 16 bits the
		// result is 0000000000000001.
		for (int i = length - 1; i > -1; i--) {
			if (isBitSet(i))
				sb.append('1');
			else
				sb.append('0');
		}
		return sb.toString();
	}
	
	public static void testMe() {
		BitArray ba = new BitArray(16);
		System.out.println("empty:             " + ba.toString());
		ba.setBit(0);
		System.out.println("set bit 0:         " + ba.toString());
		ba.setBit(7);
		System.out.println("set bit 7:         " + ba.toString());
		ba.flipBit(7);
		ba.flipBit(8);
		System.out.println("flip bits 7 and 8: " + ba.toString());
		ba.setBit(9);
		System.out.println("set bit 9:         " + ba.toString());
		System.out.println("is bit 9 set?:     " + ba.isBitSet(9));
		ba.clearBit(0);
		ba.clearBit(7);
		ba.clearBit(9);
		System.out.println("clear bits 0,7,9:  " + ba.toString());
	}
}
