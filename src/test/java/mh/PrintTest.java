/*
 * Renders printer output into in-memory images and files and checks pagination and that something
 * was drawn. The listing test loads the printer font, hands ProgramPrinter more lines than one
 * page holds and calls print for each page index. The export test writes barcode images for a
 * program longer than one image holds and checks which files appear.
 */
package mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pages of the listing printer and of the barcode printer, drawn into images.
 */
public class PrintTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ink means any pure black pixel. Grey anti-aliasing pixels are not counted.
     */
    private static boolean hasInk(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listingFillsThreeColumnsPerPageThenStops() throws Exception {
        // The font must be set before a ProgramPrinter is created or used.
        BarcodeReaderApp.m_PrinterFont = Font.createFont(Font.TRUETYPE_FONT,
                BarcodeReaderApp.class.getResourceAsStream("/resources/char82143.ttf"));
        ProgramPrinter printer = new ProgramPrinter("AB");
        // a letter page holds 41 lines in each of 3 columns: 124 lines take two pages
        String[] lines = new String[124];
        Arrays.fill(lines, "+");
        // printProgram fails with HeadlessException on machines without a display, and the lines
        // are already stored by then.
        try {
            printer.printProgram(String.join("\n", lines));
        } catch (HeadlessException e) {
            // no print dialog without a display; the lines are taken before it opens
        }
        // A default PageFormat is letter size, the page the 41-line column count applies to.
        PageFormat letter = new PageFormat();
        BufferedImage page = new BufferedImage((int) letter.getWidth(), (int) letter.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(Color.BLACK);
        // Page 0 is drawn on a white background so hasInk can find the black text.
        assertEquals(Printable.PAGE_EXISTS, printer.print(g, letter, 0));
        assertTrue(hasInk(page));
        assertEquals(Printable.PAGE_EXISTS, printer.print(page.createGraphics(), letter, 1));
        // 124 lines exceed the 123 lines of page 0, so page 1 exists and page 2 does not.
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), letter, 2));
    }

    @Test
    public void exportWritesOneImagePerThirteenRows() throws Exception {
        // 179 times + and END: 182 bytes in 14 rows
        byte[] program = new byte[182];
        // The filler bytes are + and the last three bytes form END.
        Arrays.fill(program, (byte) 0x40);
        program[179] = (byte) 0xC0;
        program[181] = 0x0D;
        ImagePanel panel = new ImagePanel();
        panel.setProgramBinary(program);
        String base = new File(tmp.getRoot(), "long").getPath();
        // The export writes base.1.png, base.2.png and so on, with at most thirteen rows in each
        // image.
        panel.exportBarcodeImage("LONG", base, "png");
        BufferedImage second = ImageIO.read(new File(base + ".2.png"));
        // The second image holds only the fourteenth row, yet it keeps the full page width.
        assertEquals(3305, second.getWidth());
        assertTrue(hasInk(second));
        // Fourteen rows need only two images, so no third image is written.
        assertFalse(new File(base + ".3.png").exists());
    }
}
