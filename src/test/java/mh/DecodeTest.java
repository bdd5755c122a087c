/*
 * Feeds hand-built barcode rows to ImagePanel.parseBuffer and checks what reaches the listener.
 * The Recorder captures alpha, program text and console messages. The row helper builds the same
 * bit layout that RawInput produces, and each test covers a group of row types and how they are
 * refused.
 */
package mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Decodes barcode rows handed in as bit streams, as the raw input dialog and the scanner do.
 */
public class DecodeTest {

    private ImagePanel panel;
    private Recorder recorder;

    @Before
    public void setUp() {
        // A fresh panel and recorder for each test mean row order, checksum chaining and collected
        // text never carry over between tests.
        panel = new ImagePanel();
        recorder = new Recorder();
        panel.setListener(recorder);
    }

    /** start bits 00, each byte most significant bit first, stop bits 10 */
    static BitArray row(int... bytes) {
        // The length is 4 + 8n bits. For row(0xA5), 12 bits are built: bits 2..9 hold 10100101 and
        // bits 10..11 hold the stop pattern 10.
        BitArray bits = new BitArray(4 + 8 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            for (int j = 0; j < 8; j++) {
                if ((bytes[i] & (0x80 >> j)) != 0) {
                    bits.setBit(2 + 8 * i + j);
                }
            }
        }
        // Only the first stop bit is set, and the leading start bits and the last bit remain 0.
        bits.setBit(bits.length - 2);
        return bits;
    }

    @Test
    public void programRowsChainTheirChecksumsAndKeepTheirOrder() {
        // the two rows the exporter makes of the 17-byte program
        BitArray row1 = row(20, 0x10, 0x01, 0xC0, 0x00, 0xF3, 0x00, 0x41, 0x42, 0x11, 0x12, 0x40, 0x85, 0x20, 0x31, 0x90);
        BitArray row2 = row(8, 0x11, 0x10, 0x05, 0xC0, 0x00, 0x0D);
        // A second row offered first is refused with a sequence message and produces no program.
        panel.parseBuffer(row2);
        assertEquals("Row out of sequence, expected row 1. ", recorder.console.toString());
        assertFalse("a row checked against the wrong previous checksum is refused", panel.isProgramAvailable());

        // Console messages accumulate, so after row 1 and row 2 the log still begins with the
        // earlier refusal.
        panel.parseBuffer(row1);
        panel.parseBuffer(row2);
        assertEquals("Row out of sequence, expected row 1. Row 1 read. Row 2 read. ", recorder.console.toString());
        assertEquals(Recorder.LISTING, recorder.program.toString());
        assertEquals("Program bytes: 17.", recorder.status);
    }

    @Test
    public void keyboardCodesGiveFunctionsXromsAndAlphaCharacters() {
        panel.parseBuffer(row(0xA5)); // one byte: digit 5
        panel.parseBuffer(row(0xBD)); // one byte: DEL
        panel.parseBuffer(row(0x15)); // one byte whose nibbles disagree
        panel.parseBuffer(row(0x40, 0x40)); // two bytes: +
        panel.parseBuffer(row(0xCE, 0xC1)); // two bytes: XROM 27,1
        panel.parseBuffer(row(0xA1, 0x81)); // two bytes: alpha character A
        panel.parseBuffer(row(0x50, 0x40)); // two bytes with a wrong checksum
        // The rows with disagreeing nibbles and with a wrong checksum add nothing to the program
        // text. The alpha row only changes alpha.
        assertEquals("5DEL +\nXROM 27,1\n", recorder.program.toString());
        assertEquals("A", recorder.alpha.toString());
    }

    @Test
    public void numericBarcodesWithAndWithoutSequenceNumber() {
        panel.parseBuffer(row(23, 0x61, 0xB5)); // type 6: 1.5
        panel.parseBuffer(row(213, 0x90, 0x03, 0x42)); // type 9: sequence 3, 42
        panel.parseBuffer(row(24, 0x61, 0xB5)); // checksum error
        assertEquals("1.5\n3: 42\n", recorder.program.toString());
    }

    @Test
    public void alphaBarcodesReplaceOrAppend() {
        panel.parseBuffer(row(245, 0x72, 0x41, 0x42)); // type 7: replace with AB
        panel.parseBuffer(row(196, 0x81, 0x43)); // type 8: append C
        assertEquals("ABC", recorder.alpha.toString());
        panel.parseBuffer(row(84, 0xA0, 0x02, 0x58, 0x59)); // type 10: sequence 2, replace with XY
        panel.parseBuffer(row(14, 0xB0, 0x03, 0x5A)); // type 11: sequence 3, append Z
        panel.parseBuffer(row(15, 0xB0, 0x03, 0x5A)); // checksum error
        assertEquals("XYZ", recorder.alpha.toString());
        // Sequence numbers from alpha rows of types 10 and 11 go to the program text as "2: " and
        // "3: ".
        assertTrue(recorder.program.toString().startsWith("2: 3: "));
    }
}
