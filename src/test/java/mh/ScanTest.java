/*
 * Reads back barcode pages drawn by the program's own exporter through the panel's mouse and
 * keyboard handlers, as a user would. A panel is set up with fixed scan settings. scan presses,
 * drags and releases a key in component coordinates. Row reading, the checksum, the program status
 * and the console messages go to the Recorder. Tests cover horizontal rows, rows turned upright,
 * lines in the border and lines that stop inside a row.
 */
package mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans barcode pages that the program's own exporter drew, the way a user drags a line over a
 * row and presses A or Q.
 */
public class ScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Component pixels are image pixels plus the panel's 32-pixel border at scale 1. */
    private static final int BORDER = 32;

    /** At 400 dpi, row 1 spans y 400..544 and row 2 y 689..833; the bars start at x 400. */
    private static final int ROW1 = 472, ROW2 = 761;

    private BufferedImage page;
    private Recorder recorder = new Recorder();

    @Before
    public void exportPage() throws Exception {
        ImagePanel source = new ImagePanel();
        source.setProgramBinary(Recorder.PROGRAM);
        File base = new File(tmp.getRoot(), "page");
        source.exportBarcodeImage("AB", base.getPath(), "png");
        page = ImageIO.read(new File(base.getPath() + ".1.png"));
    }

    /** a panel set up as the program starts it on a new installation */
    private ImagePanel scanner(BufferedImage image) {
        ImagePanel panel = new ImagePanel();
        panel.setListener(recorder);
        panel.setThreshold(1.0);
        panel.setScanHeight(16);
        panel.setContrast(1.0f);
        panel.setImage(image);
        return panel;
    }

    /**
     * The drag end point, together with the key released, decides the direction of the scan. Every
     * coordinate is shifted by BORDER from image to component pixels.
     */
    private void scan(ImagePanel p, int x0, int y0, int x1, int y1, int key) {
        p.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x0 + BORDER, y0 + BORDER, 1, false));
        p.mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, x1 + BORDER, y1 + BORDER, 1, false));
        p.keyReleased(new KeyEvent(p, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void scanningAnExportedPageReadsTheProgramBackAfterARetry() {
        ImagePanel panel = scanner(page);
        // The checksum is reset so row 1 starts a new chain.
        panel.resetChecksum();
        // The line crosses the middle of row 1 across its whole width, from before the bars to
        // past their end.
        scan(panel, 100, ROW1, 3200, ROW1, KeyEvent.VK_A);
        // the first attempt at 100% misses the frame bits; the retry with the recommended
        // threshold reads the row
        assertTrue(recorder.console.toString(), recorder.console.toString().startsWith("Start and stop bits missing."));
        assertTrue(recorder.console.toString(), recorder.console.toString().contains("Row 1 read."));
        scan(panel, 100, ROW2, 3200, ROW2, KeyEvent.VK_A);
        assertTrue(recorder.console.toString().contains("Row 2 read. Checksum okay."));
        assertEquals(Recorder.LISTING, recorder.program.toString());
        assertEquals("Program bytes: 17.", recorder.status);
        assertEquals(Recorder.PROGRAM.length, panel.getProgramBinary().length);
    }

    @Test
    public void keyQScansAVerticalRowFromTheTop() {
        // turn the page clockwise, so each row runs from top to bottom
        int w = page.getWidth(), h = page.getHeight();
        BufferedImage turned = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = turned.createGraphics();
        // Translating by h after a quarter turn maps (x, y) to (h - y, x), so row 1 ends up near
        // column h - ROW1.
        g.translate(h, 0);
        g.rotate(Math.PI / 2);
        g.drawImage(page, 0, 0, null);
        ImagePanel panel = scanner(turned);
        scan(panel, h - 1 - ROW1, 100, h - 1 - ROW1, 3200, KeyEvent.VK_Q);
        assertTrue(recorder.console.toString(), recorder.console.toString().contains("Row 1 read."));
        // Only row 1 was read, so 13 bytes are available so far.
        assertEquals("Program bytes: 13.", recorder.status);
    }

    @Test
    public void aLineInTheBorderScansTheRowAtTheImageEdge() {
        // the middle of row 1 lies 4 pixels below the top edge, the line in the border above it
        ImagePanel panel = scanner(page.getSubimage(0, ROW1 - 4, page.getWidth(), 600));
        scan(panel, 100, -10, 3200, -10, KeyEvent.VK_A);
        assertTrue(recorder.console.toString(), recorder.console.toString().contains("Row 1 read."));

        // the same row turned upright, its middle 4 pixels right of the left edge, the line left of it
        BufferedImage turned = new BufferedImage(ROW1 + 4, page.getWidth(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = turned.createGraphics();
        g.translate(ROW1 + 4, 0);
        g.rotate(Math.PI / 2);
        g.drawImage(page, 0, 0, null);
        // A new recorder is needed because scanner() reads the field, so the earlier "Row 1 read."
        // cannot satisfy the second assertion.
        recorder = new Recorder();
        scan(scanner(turned), -10, 100, -10, 3200, KeyEvent.VK_Q);
        assertTrue(recorder.console.toString(), recorder.console.toString().contains("Row 1 read."));
    }

    @Test
    public void aLineEndingInsideARowReportsOrphanedBits() {
        ImagePanel panel = scanner(page);
        // The line stops at x 1000, in the middle of the bars, so the scan ends partway through a
        // byte.
        scan(panel, 100, ROW1, 1000, ROW1, KeyEvent.VK_A);
        assertTrue(recorder.console.toString(), recorder.console.toString().startsWith("Incomplete bytes read."));
        assertFalse(panel.isProgramAvailable());
    }
}
