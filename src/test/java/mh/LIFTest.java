/*
 * Checks LIF directory parsing and whole-volume reading against byte images built here with
 * LIFVolume's put helpers. The entry helper writes the same 32-byte layout that LIFDirEntry.read
 * parses. Volume tests write a temporary file, construct LIFVolume on it and inspect its
 * directory, its console dump and the PNG its graphics implementation writes.
 */
package mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LIF directory entries and volumes, built byte by byte as the LIF format lays them out.
 */
public class LIFTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are valid BCD bytes, which getTimestamp shows as "15.12.2026 10:31:05".
     */
    private static final byte[] CREATED = Recorder.bytes(0x26, 0x12, 0x15, 0x10, 0x31, 0x05);

    /** writes a 32-byte directory entry at offset */
    private static void entry(byte[] b, int offset, String name, int type, int start, int count, byte[] impl) {
        // Each field sits at the same offset LIFDirEntry.read uses. The volume flags are fixed at
        // 0x8001 and the timestamp is always CREATED.
        LIFVolume.putString(b, offset, 10, name);
        LIFVolume.putInt16(b, offset + 10, type);
        LIFVolume.putInt32(b, offset + 12, start);
        LIFVolume.putInt32(b, offset + 16, count);
        System.arraycopy(CREATED, 0, b, offset + 20, 6);
        LIFVolume.putInt16(b, offset + 26, 0x8001);
        System.arraycopy(impl, 0, b, offset + 28, 4);
    }

    /**
     * The entry is placed at offset 32 of a 256-byte record, so the test proves that read honours
     * the offset. The start record is always 7.
     */
    private static LIFDirEntry read(int type, int count, byte[] impl) {
        byte[] record = new byte[256];
        entry(record, 32, "FILE", type, 7, count, impl);
        LIFDirEntry e = new LIFDirEntry();
        e.read(record, 32);
        return e;
    }

    @Test
    public void directoryEntryFieldsAndTypes() {
        LIFDirEntry p41 = read(0xE080, 1, Recorder.bytes(0x01, 0x2C, 0, 0));
        // The name keeps its padding spaces up to ten characters.
        assertEquals("FILE      ", p41.getFileName());
        assertEquals(7, p41.startRecordNo);
        assertEquals("PGM41", p41.getFileID());
        // The implementation bytes 0x01 0x2C give 300.
        assertEquals(300, p41.getLength());
        assertEquals("15.12.2026 10:31:05", p41.getTimestamp());

        LIFDirEntry basic = read(0xE020, 1, Recorder.bytes(46, 0, 0, 1));
        assertEquals("BAS8x", basic.getFileID());
        assertEquals(46, basic.getLength());

        assertEquals("TEXT", read(0x0001, 2, new byte[4]).getFileID());
        // Two records of 256 bytes give 512 bytes.
        assertEquals(512, read(0x0001, 2, new byte[4]).getLength());
        assertEquals("SDATA", read(0xE0D0, 1, new byte[4]).getFileID());
        assertEquals("LEX71", read(0xE208, 1, new byte[4]).getFileID());
        // An unknown type uses the record-based length, 3 × 256 = 768, and gets no implementation.
        LIFDirEntry other = read(0xE0F0, 3, new byte[4]);
        assertEquals("E0F0", other.getFileID());
        assertEquals(768, other.getLength());
        assertNull(other.implementation);
    }

    @Test
    public void aDateThatIsNoBcdDateShowsAsHex() {
        // the binary year 126 and month 12, as the .p41 writer stores them
        byte[] record = new byte[32];
        entry(record, 0, "HP-41-PRGM", 0xE080, 0, 1, new byte[4]);
        // The default timestamp is overwritten with binary values, which are not BCD.
        System.arraycopy(Recorder.bytes(126, 12, 15, 10, 31, 5), 0, record, 20, 6);
        LIFDirEntry e = new LIFDirEntry();
        e.read(record, 0);
        assertEquals("7E0C0F0A1F05", e.getTimestamp());
    }

    @Test
    public void volumeListsItsEntriesAndDecodesSeries80Basic() throws Exception {
        // Record 0 holds the label, the directory starts at record 2 and is 1 record long, and
        // record 3 and record 4 hold the two files' data.
        byte[] volume = new byte[5 * 256];
        volume[0] = (byte) 0x80;
        LIFVolume.putString(volume, 2, 6, "TESTVL");
        LIFVolume.putInt32(volume, 8, 2);
        LIFVolume.putInt32(volume, 16, 1);
        // 10 DISP "HI", 20 GOTO 10 and 30 DISP -5, after a 30-byte program control block; the
        // GOTO operand is the address of line 10, the -5 has the sign digit 9
        byte[] basic = Recorder.bytes(0x10, 0x00, 6, 0x05, 2, 'H', 'I', 0x56, 0x0E, 0x20, 0x00, 4, 0x5A, 30, 0, 0x0E,
                0x30, 0x00, 6, 0x1A, 0x05, 0x00, 0x90, 0x56, 0x0E);
        // The HP-41 program starts at record 3, and its implementation bytes give the 17-byte
        // length.
        entry(volume, 512, "HP41PRG", 0xE080, 3, 1, Recorder.bytes(0, 17, 0, 0));
        // The implementation's first byte covers the 30-byte block plus the BASIC bytes, which
        // ImplementationHP85 reports as the byte length.
        entry(volume, 544, "BASPROG", 0xE020, 4, 1, Recorder.bytes(30 + basic.length, 0, 0, 1));
        // This marks the third slot, and the directory then holds exactly two entries.
        LIFVolume.putInt16(volume, 576, 0xFFFF);
        System.arraycopy(Recorder.PROGRAM, 0, volume, 3 * 256, 17);
        System.arraycopy(basic, 0, volume, 4 * 256 + 30, basic.length);
        File f = tmp.newFile("test.lif");
        Files.write(f.toPath(), volume);

        // Constructing the volume dumps every entry to System.out, so output is captured for the
        // assertions and restored in finally even if the constructor throws.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        LIFVolume lif;
        try {
            System.setOut(new PrintStream(console, true, "UTF-8"));
            lif = new LIFVolume(f);
        } finally {
            System.setOut(out);
        }
        assertEquals("TESTVL", lif.getVolumeLabel());
        assertEquals(2, lif.theDirectory.size());
        assertEquals(17, lif.getEntry(0).fileLength);
        assertEquals(3, lif.getEntry(0).startRecordNo);
        // An index past the last entry gives null and not an exception.
        assertNull(lif.getEntry(2));
        // Carriage returns are stripped so the newline checks pass on any platform's line
        // separator.
        String dump = console.toString("UTF-8").replace("\r", "");
        assertTrue(dump, dump.contains("\n10\n"));
        assertTrue(dump, dump.contains(" \"HI\" DISP"));
        assertTrue(dump, dump.contains("\n20\n"));
        assertTrue(dump, dump.contains(" 'GOTO' 10\n"));
        assertTrue(dump, dump.contains(" '-5'  DISP"));
    }

    @Test
    public void volumeWritesASeries80PictureAsPng() throws Exception {
        // 24 records of 256 bytes hold a 256x192 screen, one bit per pixel, 32 bytes a row
        byte[] volume = new byte[(2 + 24) * 256];
        volume[0] = (byte) 0x80;
        LIFVolume.putInt32(volume, 8, 1);
        LIFVolume.putInt32(volume, 16, 1);
        // The directory sits in record 1 and the picture occupies records 2 to 25.
        entry(volume, 256, "PICTURE", 0xE010, 2, 24, Recorder.bytes(0, 0, 0, 1));
        LIFVolume.putInt16(volume, 288, 0xFFFF);
        // The first 32 bytes are the full top pixel row.
        Arrays.fill(volume, 512, 512 + 32, (byte) 0xFF); // top row
        for (int i = 0; i < 192; i++) {
            // Row i gets bit i of the row set, which is pixel (i, i). The assertions then show
            // that set bits become white and clear bits become black.
            volume[512 + i * 32 + i / 8] |= 0x80 >> (i % 8); // diagonal
        }
        File f = tmp.newFile("graph.lif");
        Files.write(f.toPath(), volume);

        // The picture is written to the working directory, named after the file, so it is deleted
        // in finally.
        File png = new File("PICTURE.png");
        try {
            LIFVolume lif = new LIFVolume(f);
            assertEquals("DTA8x", lif.getEntry(0).getFileID());
            BufferedImage picture = ImageIO.read(png);
            assertEquals(256, picture.getWidth());
            assertEquals(192, picture.getHeight());
            assertEquals(0xFFFFFF, picture.getRGB(255, 0) & 0xFFFFFF);
            assertEquals(0xFFFFFF, picture.getRGB(100, 100) & 0xFFFFFF);
            assertEquals(0, picture.getRGB(101, 100) & 0xFFFFFF);
            assertEquals(0, picture.getRGB(0, 191) & 0xFFFFFF);
        } finally {
            png.delete();
        }
    }
}
