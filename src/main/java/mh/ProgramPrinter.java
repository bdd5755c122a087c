/*
 * Prints an HP-41 program listing with Java's printing API, several columns per page. printProgram
 * splits the text into lines, moves each trailing // comment onto its own line, stores them in
 * m_ProgramLines and, if the user confirms the print dialog, runs a PrinterJob that calls print
 * once per page index. print fills each column top to bottom, so a page holds m_columns times
 * nRows lines, draws a header with the name and current date and time plus a page footer, and
 * answers NO_SUCH_PAGE once the page's first line index passes the last line. setLineHeight and
 * setColumnCount take effect only if called before printProgram.
 */
package mh;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class ProgramPrinter implements Printable {
	
	private String m_name;
	private ArrayList<String> m_ProgramLines;
	
	private static final int MARGIN_LEFT = 72;
	private static final int MARGIN_RIGHT = 36;
	private static final int MARGIN_TOP = 72;
	private static final int MARGIN_BOTTOM = 36;
	
	private int m_lineHeight = 13;
	private int m_columns = 3;

    public ProgramPrinter(String name){
    	m_name = name;
    }

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		double w = pageFormat.getImageableWidth();
		double h = pageFormat.getImageableHeight();
        // Imageable height 648 leaves 540 points after margins, which gives 41 rows at line height
        // 13.
        int nRows = ((int)h-MARGIN_TOP-MARGIN_BOTTOM) / m_lineHeight;
        int last = m_ProgramLines.size()-1;
        // Index of the page's first line, e.g. page index 1 with 3 columns of 41 rows starts at
        // 123.
        int min = pageIndex * m_columns * nRows;
        // max bounds only the first column; the loop reaches the other columns by adding col *
        // nRows.
        int max = Math.min(min + nRows - 1, last);
        if(min > last){
            return NO_SUCH_PAGE;
        }
        g.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
        // printer font, regular:
        g.setFont(BarcodeReaderApp.getPrinterFont().deriveFont((float)m_lineHeight));
        FontMetrics fm = g.getFontMetrics();
       // print program name:
        g.drawString("HP-41 program: "+"\""+m_name+"\"", MARGIN_LEFT, MARGIN_TOP - 2*m_lineHeight);
        // print date and time:
        g.setFont(g.getFont().deriveFont(m_lineHeight * 0.7f));
        fm = g.getFontMetrics();
        Date d = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        String s = df.format(d);
        Rectangle2D rc = fm.getStringBounds(s, g);
        g.drawString(s, (int)(w - rc.getWidth() - MARGIN_RIGHT), MARGIN_TOP - 2*m_lineHeight);
        // print page number:
        s = "Page "+(pageIndex+1)+" of "+(last + nRows* m_columns)/(nRows * m_columns);
        rc = fm.getStringBounds(s, g);
        g.drawString(s, (int)(w - rc.getWidth())/2, (int)(h - 30.0));
        // reduced size:
        g.setFont(g.getFont().deriveFont(m_lineHeight * 0.8f));
        fm = g.getFontMetrics();
        int cs = ((int)w - MARGIN_LEFT - MARGIN_RIGHT) / m_columns;
        int y = MARGIN_TOP;
        int idx = min;
        int usedCols = 0;
        // print program lines:
		while (idx <= max) {
        	int x = MARGIN_LEFT;
       		for(int col = 0; col < m_columns; col++){
    			int i = idx + col*nRows;
    			if(i <= last){
    				String sLine = m_ProgramLines.get(i);
    				// Comment lines use a smaller italic font, indented and raised slightly; the
    				// previous font is restored for the next line.
    				if(sLine.startsWith("//")){
	        			Font f = g.getFont();
	        			g.setFont(f.deriveFont(Font.ITALIC).deriveFont(m_lineHeight * 0.6f));
	            		g.drawString(sLine, x + m_lineHeight, y - m_lineHeight * 2/10);
    					g.setFont(f);
    				}
    				else {
    					g.drawString(sLine, x, y);
    				}
    				x += cs;
    				usedCols = Math.max(usedCols, col);
    			}
    		}
        	idx++;
    		y += m_lineHeight;
        }
    	// Draws one vertical rule before each used column and one after the last, hence usedCols +
    	// 2 lines.
    	for(int col = 0; col < usedCols + 2; col++){
    		int x = MARGIN_LEFT - 8;
    		g.drawLine(x + col * cs, MARGIN_TOP - m_lineHeight, x + col * cs, y - m_lineHeight);
    	}
        return PAGE_EXISTS;
	}
	
	public void printProgram(String program){
		StringTokenizer st = new StringTokenizer(program, "\n");
		m_ProgramLines = new ArrayList<String>();
		while(st.hasMoreTokens()){
			String s = st.nextToken();
			// look for a comment only after a quoted text that starts before it
			int iStart = s.indexOf("\"");
			// When a quote comes before the first //, the search starts at the closing quote, so a
			// // inside quoted text does not split the line.
			if(iStart > -1 && iStart < s.indexOf("//")){
				iStart = s.indexOf("\"", iStart+1); 
			}
			else {
				iStart = 0;
			}
			int idx = s.indexOf("//", iStart);
			if(idx > -1){
				// The comment part keeps its leading //, which print uses to pick the comment
				// style.
				m_ProgramLines.add(s.substring(0, idx));
				m_ProgramLines.add(s.substring(idx));
			}
			else {
				m_ProgramLines.add(s);
			}
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
        // Prints only if the user confirms the dialog. A failing job is reported on the error stream.
        boolean ok = job.printDialog();
        if (ok) {
            try {
            	job.setJobName(m_name);
                job.print();
            } 
            catch (PrinterException ex) {
             /* The job did not successfully complete */
             ex.printStackTrace();
            }
        }		
	}
	
	public void setLineHeight(int lineHeight){
		m_lineHeight = lineHeight;
	}
	
	public void setColumnCount(int columns){
		m_columns = columns;
	}

}
