/*
 * Checks the conversions of a program's bytes: the listing sent to the listener, DAT hex text in
 * both directions, listing options and the PostScript barcode export. withProgram connects a
 * Recorder before loading bytes, so the listing produced by setProgramBinary is captured.
 */
package mh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Program bytes as the file formats, the listing and the PostScript export see them.
 */
public class ProgramTest {

    /**
     * The listener must be set before setProgramBinary, or the decoded listing goes nowhere.
     */
    private static ImagePanel withProgram(byte[] program, Recorder recorder) {
        ImagePanel panel = new ImagePanel();
        panel.setListener(recorder);
        panel.setProgramBinary(program);
        return panel;
    }

    @Test
    public void rawBytesReadBackToTheSameProgram() {
        Recorder recorder = new Recorder();
        // The panel gets a copy, so the comparison with the shared constant holds whatever the
        // panel does with its array.
        ImagePanel panel = withProgram(Recorder.PROGRAM.clone(), recorder);
        assertArrayEquals(Recorder.PROGRAM, panel.getProgramBinary());
        assertEquals(Recorder.LISTING, recorder.program.toString());
        assertEquals("Program bytes: 17.", recorder.status);
    }

    @Test
    public void datTextCarriesLengthBytesAndChecksum() {
        String dat = withProgram(Recorder.PROGRAM, new Recorder()).getProgramDat();
        assertEquals("0011C000F30041421112408520319005C0000DE2", dat);

        ImagePanel reader = new ImagePanel();
        // Reading the exported DAT text back gives the original 17 bytes.
        assertTrue(reader.setProgramDat(dat));
        assertArrayEquals(Recorder.PROGRAM, reader.getProgramBinary());

        ImagePanel refused = new ImagePanel();
        // Only the last two hex digits differ, so the text is refused and no program is loaded.
        assertFalse(refused.setProgramDat(dat.substring(0, dat.length() - 2) + "E3"));
        assertFalse(refused.isProgramAvailable());
    }

    @Test
    public void listingOptionsTakeEffectOnTheNextDecode() {
        Recorder recorder = new Recorder();
        ImagePanel panel = withProgram(Recorder.bytes(0xA6, 0xC1, 0xC0, 0x00, 0x0D), recorder);
        // The first decode uses the defaults. Later option changes show only in getProgramText and
        // not in the text already sent to the listener.
        assertEquals("XROM 27,1\nEND\n", recorder.program.toString());
        panel.setAnnotateXROMFns(true);
        assertEquals("XROM 27,1 // WNDDTA\nEND\n", panel.getProgramText());
        panel.setDecodeXROMFns(true);
        assertEquals("WNDDTA // XROM 27,1\nEND\n", panel.getProgramText());
        panel.setAnnotateXROMFns(false);
        panel.setLineNumbers(true);
        // Turning line numbers on gives three-digit numbers, and turning annotation off drops the
        // // comment.
        assertEquals("001 WNDDTA\n002 END\n", panel.getProgramText());
    }

    @Test
    public void textLinesUpToFifteenCharactersAndSyntheticText() {
        Recorder recorder = new Recorder();
        withProgram(Recorder.bytes(0xFF, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D,
                0x4E, 0x4F, 0xF2, 0x7F, 0x00, 0xC0, 0x00, 0x0D), recorder);
        // The second text line shows its codes through CharTable41 (0x7F and 0x00) and ends with
        // their decimal values.
        assertEquals("\"ABCDEFGHIJKLMNO\"\n\"\u22A2\u2666\" // 127 0\nEND\n", recorder.program.toString());
    }

    @Test
    public void postScriptHoldsOneRowPerThirteenBytesWithChainedChecksums() {
        String ps = withProgram(Recorder.PROGRAM, new Recorder()).getProgramPS("AB");
        assertTrue(ps.startsWith("%!PS-Adobe-3.0"));
        assertTrue(ps.contains("/name (HP-41 program: \"AB\") def"));
        // row 1: checksum 20, row 0, RCL 05 spills one byte into row 2 (partial 1)
        assertTrue(ps.contains("\n[ 20 16 1 192 0 243 0 65 66 17 18 64 133 32 49 144] outrow\n"));
        // row 2: the spilled byte (overflow 1), checksum chained with row 1's 20
        assertTrue(ps.contains("\n[ 8 17 16 5 192 0 13] outrow\n"));
        // A limit of -1 keeps the trailing empty piece, so the piece count minus one equals the
        // number of rows.
        assertEquals(2, ps.split("] outrow\n", -1).length - 1);
        assertTrue(ps.endsWith("showpage\n%%EOF\n"));
    }
}
