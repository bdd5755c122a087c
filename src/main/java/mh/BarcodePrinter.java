/*
 * Prints the rows built by BarcodeExporter.process as barcodes. initialize records the name and
 * size and starts an empty row list. handleLine appends each finished row. terminate shows the
 * print dialog, and the print job then calls print once for each page index. print draws a title,
 * a page-count footer and up to m_rowsPerPage rows. Each row has two narrow start bars, eight bars
 * per byte and a wide and a narrow stop bar. Each byte's bars are wide for a 1 bit and narrow for
 * a 0, most significant bit first, with a bracket and a decimal and hex label beneath.
 */
package mh;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
 * This class takes an array of bytes and produces a bar code visualization.
 */
public class BarcodePrinter extends BarcodeExporter implements Printable {

	protected String m_name = null;
	private int m_size;
	ArrayList<byte[]> m_rows = null;
	/**
	 * Bar sizes are in page units of 1/72 inch. A byte of all 0 bits takes 8*(1.3+1.6) = 23.2
	 * units, and a byte of all 1 bits takes 8*(2.7+1.6) = 34.4 units.
	 */
	private int m_rowsPerPage = 13;
	private double m_wSpace = 1.6;
	private double m_wNarrow = 1.3;
	private double m_wWide = 2.7;
	private double m_hBar = 26.0;

	/**
	 * Constructor
	 */
	public BarcodePrinter() {
	}

	/**
	 * Index of the row being drawn. It is reset from pageIndex at the start of each print call.
	 */
	int m_row;

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    // Page p starts at row p*m_rowsPerPage, so with 13 per page the second page (index 1)
	    // starts at row 13.
	    m_row = pageIndex * m_rowsPerPage;
	    if( m_row >= m_rows.size() ) {
	        return Printable.NO_SUCH_PAGE;
	    }
		Graphics2D g2d = (Graphics2D) g;
	    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
	    double w = pageFormat.getImageableWidth();
	    double h = pageFormat.getImageableHeight();
	    // title
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
	    FontMetrics fm = g2d.getFontMetrics();
	    String s = "HP-41 program: \"" + m_name + "\"";
	    Rectangle2D rc = fm.getStringBounds(s, g2d);
        g2d.drawString(s, 72, 44);
        // page footer
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));
        fm = g2d.getFontMetrics();
        s = "size: " + m_size + " bytes = " + ((m_size+6)/7) + " registers";
        // The page total rounds up: 27 rows at 13 per page gives (27+12)/13 = 3.
        s = "Page " + (pageIndex+1) + " of " + ((m_rows.size()+m_rowsPerPage-1)/m_rowsPerPage);
        rc = fm.getStringBounds(s, g2d);
        g2d.drawString(s,(int)(w-rc.getWidth())/2, (int)(h-4*rc.getHeight()));
		int endRow = Math.min(m_row+m_rowsPerPage, m_rows.size());
		// The first row sits one inch down, and each later row is 2*m_hBar lower, which is 52
		// units with the default height.
		double y = 72.0;
		// Rows are fetched by m_row, not by row. The break below ends the loop once m_row reaches
		// endRow.
		for (int row=0; row<endRow; row++) {
			double x = 72.0;
			byte[] b = m_rows.get(m_row);
			g2d.setFont(new Font("SansSerif", Font.PLAIN, 8));
		    fm = g2d.getFontMetrics();
			g2d.drawString("Row "+(m_row+1)+"   ("+b.length+" bytes)", (int)x, (int)y-3);
			g2d.setFont(new Font("SansSerif", Font.ITALIC, 5));
			fm = g2d.getFontMetrics();
			Path2D.Double pBars = new Path2D.Double();
			Path2D.Double pBrackets = new Path2D.Double();
			// start delimiter
			pBars.append(createBarShape(x,y,m_wNarrow,m_hBar),false);
			x += m_wNarrow;
			x += m_wSpace;
			pBars.append(createBarShape(x,y,m_wNarrow,m_hBar),false);
			x += m_wNarrow;
			x += m_wSpace;
			// codewords
			for( int i=0; i<b.length; i++ ) {
				double xLeft = x;
				for( int j=0; j<8; j++ ) {
					// Scans bits from the highest down, so 0xA0 draws wide, narrow, wide, then
					// five narrow bars.
					int mask = 0x80 >> j;
					if( (b[i] & mask) == mask ) {
						pBars.append(createBarShape(x,y,m_wWide,m_hBar),false);
						x += m_wWide;
					} else {
						pBars.append(createBarShape(x,y,m_wNarrow,m_hBar),false);
						x += m_wNarrow;
					}
					x += m_wSpace;
				}
				// The bracket spans this byte's bars without the trailing space. It sits 1 unit
				// below the bars and is 2 units tall.
				pBrackets.append(createBracketShape(xLeft, x-m_wSpace-xLeft, y+m_hBar+1, 2), false);
				s = Integer.toString(b[i]&0xFF) + " = 0x" + Integer.toHexString(b[i]&0xFF).toUpperCase();
				rc = fm.getStringBounds(s, g2d);
				// Centers the label on the midpoint between xLeft and the end of the byte's last
				// bar.
				g2d.drawString(s,(int)(xLeft+x-m_wSpace-rc.getWidth())/2, (int)(y+m_hBar+1+fm.getAscent()));
			}
			// stop delimiter
			pBars.append(createBarShape(x,y,m_wWide,m_hBar),false);
			x += m_wWide;
			x += m_wSpace;
			pBars.append(createBarShape(x,y,m_wNarrow,m_hBar),false);
			x += m_wNarrow;
			x += m_wSpace;
			// render bars
			g2d.fill(pBars);
			// A thin stroke draws the brackets as hairlines, while the bars are filled.
			g2d.setStroke(new BasicStroke(0.2f));
			g2d.draw(pBrackets);
			// next row
			y += 2*m_hBar;
			m_row++;
			if( m_row == endRow ) {
			    break;
			}
		}
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Open bracket below a codeword: two vertical ticks joined at the top.
	 */
	private GeneralPath createBracketShape(double x, double dx, double y, double dy) {
	    // The path is left open, so drawing it gives two ticks joined by a line at y.
	    GeneralPath s = new GeneralPath();
	    s.moveTo(x, y+dy);
	    s.lineTo(x, y);
	    s.lineTo(x+dx, y);
	    s.lineTo(x+dx, y+dy);
	    return s;
	}

	/**
	 * Closed rectangle for a single bar.
	 */
	private GeneralPath createBarShape(double x, double y, double bw, double bh) {
		GeneralPath s = new GeneralPath();
		s.moveTo(x, y);
		s.lineTo(x + bw, y);
		s.lineTo(x + bw, y + bh);
		s.lineTo(x, y + bh);
		s.closePath();
		return s;
	}

    /* (non-Javadoc)
     * @see mh.BarcodeExporter#initialize(java.lang.String, byte[], int[])
     */
    @Override
    protected void initialize(String name, byte[] programBuffer, int[] programLine) {
        m_size = programBuffer.length;
        m_name = name;
        // A fresh list for each process call keeps rows from an earlier run out of this one.
        m_rows = new ArrayList<byte[]>();
    }

    /* (non-Javadoc)
     * @see mh.BarcodeExporter#handleLine(byte[])
     */
    @Override
    protected void handleLine(byte[] b) {
        m_rows.add(b);
    }

    /* (non-Javadoc)
     * @see mh.BarcodeExporter#terminate()
     */
    @Override
    protected void terminate() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        // If the dialog is cancelled, nothing is printed.
        if( job.printDialog() ) {
            try {
                job.setJobName(m_name);
                job.print();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param rowsPerPage
     */
    public void setRowsPerPage(int rowsPerPage) {
        // Must be positive, because print divides by it when counting pages.
        m_rowsPerPage = rowsPerPage;
    }

    /**
     * @param barHeight
     */
    public void setBarHeight(int barHeight) {
        // Also sets the vertical pitch between rows, which is twice this height.
        this.m_hBar = barHeight;
    }
}
