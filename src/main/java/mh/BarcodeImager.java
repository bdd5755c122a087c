/*
 * Writes BarcodePrinter's pages as image files instead of printing them. terminate draws each page
 * onto a one-bit image and saves it with ImageIO as basePath.N.extension, with N starting at 1.
 * The base path and the extension are read only in terminate, so set them before process runs.
 */
package mh;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;

import javax.imageio.ImageIO;

public class BarcodeImager extends BarcodePrinter {

    private String m_basePath;
    private String m_extension;
    
    public BarcodeImager() {
    }

    public void setBasePath(String basePath) {
        m_basePath = basePath;
    }
    
    public void setExtension(String extension){
        m_extension = extension;
    }
    
    /* (non-Javadoc)
     * @see mh.BarcodePrinter#terminate()
     */
    @Override
    protected void terminate() {
        // The page is 595 by 841 points at 72 per inch. At 400 dpi the image is 595*400/72 = 3305
        // by 4672 pixels.
        int dpi = 400;
        int w = 595;
        int h = 841;
        Paper p = new Paper();
        p.setSize(w, h);
        p.setImageableArea(0, 0, w, h);
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(p);
        // Writes at most 10 pages and stops at the first page that print reports as missing.
        for (int pageIndex=0;pageIndex<10;pageIndex++){
            BufferedImage bwImage = new BufferedImage(w*dpi/72, h*dpi/72, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = (Graphics2D) bwImage.getGraphics();
            // Scaling lets print draw in points while the pixels come out at 400 dpi.
            g.scale(dpi/72.0, dpi/72.0);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.BLACK);
            try {
                if (print(g, pageFormat, pageIndex)==NO_SUCH_PAGE) {
                    return;                 
                }
                ImageIO.write(bwImage, m_extension, new File(m_basePath+"."+(1+pageIndex)+"."+m_extension));
            } catch (Exception e) {
                // A failure on one page is reported, and the loop goes on to the next page.
                e.printStackTrace();
            }
        }
    }

}
