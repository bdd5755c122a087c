/*
 * Draws a bar chart on a black background. setBars stores parallel x and y arrays and a legend,
 * records the smallest and largest y, and requests a repaint. paintComponent then scales each
 * green bar so that the largest y fills the panel height, less a DY strip at the top and another
 * at the bottom. White value labels, the legend and a fixed title go into those two strips, drawn
 * under a shifted transform that is restored afterwards.
 */
package mh;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class BarPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Height in pixels of the strip kept free at the top and at the bottom for text.
	 */
	static final int DY = 32;
	
	/**
	 * These arrays are kept by reference, not copied. m_y must have at least as many entries as
	 * m_x.
	 */
	private int m_x[] = null;
	private int m_y[] = null;
	private String m_legend = null;
	int m_min,m_max;
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		// paint background
		g2d.setColor(Color.BLACK);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		// paint data
		if( m_x != null ) {
			// prepare to transform graph relative to bottom
			double xScale = (double) getWidth() / m_x.length;
			// Worked example: with a height of 464 and m_max of 100, yScale is (464-64)/100 = 4,
			// so a y of 25 gives a bar 100 pixels tall.
			double yScale = (getHeight()-2.0*DY) / m_max;
			// save current transform
			AffineTransform prevTransform = g2d.getTransform();
			// adjust for drawing
			AffineTransform t = g2d.getTransform();
			// Moves the origin to the baseline, DY above the bottom edge. Bars therefore start at
			// a negative y and grow up to 0, and positive y falls in the bottom strip.
			t.translate(0, getHeight()-DY);
			g2d.setTransform(t);
			
			for( int i=0; i<m_x.length; i++ ) {
				g2d.setColor(Color.GREEN);
				// Each bar is one pixel narrower than its slot to leave a gap. With a width of 400
				// and 20 bars, each bar is 19 wide.
				g2d.fillRect(
						(int)(i*xScale),
						(int)(-m_y[i]*yScale),
						(int)xScale-1,
						(int)(m_y[i]*yScale));
			}

			// paint x-axis labels
			g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
			FontMetrics fm = g2d.getFontMetrics();
			String s;
			Rectangle2D rc;
			g2d.setColor(Color.WHITE);
			// With more than 100 bars, only x values that are multiples of 5 get a label.
			if( m_x.length > 100 ) {
				int ISTEP = 5;
				int iMark=0;
				// Rounds m_x[0] up to the next multiple of 5, so 12 gives a first mark of 15.
				for( iMark=0; iMark<m_x[0]; iMark+=ISTEP ) { }
				for( int i=0; i<m_x.length; i++ ) {
					// The mark only advances on an exact match, so labels keep coming only while
					// the bars step through every multiple of 5.
					if( m_x[i] == iMark ) {
						s = Integer.toString(m_x[i]);
						rc = fm.getStringBounds(s, g2d);
						// Centers the label under bar i at (i+0.5)*xScale, one text height below
						// the baseline.
						g2d.drawString(s, (int)((i+0.5)*xScale-rc.getWidth()/2.0), (int)(rc.getHeight()));
						iMark += ISTEP;
					}
				}
			} else {
				for( int i=0; i<m_x.length; i++ ) {
					s = Integer.toString(m_x[i]);
					rc = fm.getStringBounds(s, g2d);
					g2d.drawString(s, (int)((i+0.5)*xScale-rc.getWidth()/2.0), (int)(rc.getHeight()));
				}
			}
			
			// draw legend
			s = m_legend;
			rc = fm.getStringBounds(s, g2d);
			// The baseline DY-descent-2 in shifted coordinates sits just above the panel's bottom
			// edge.
			g2d.drawString(s,
					(int)(getWidth()-rc.getWidth())/2, DY-fm.getDescent()-2);
				
			// draw y-axis title
			g2d.setFont(new Font("SansSerif", Font.BOLD, 14));
			fm = g2d.getFontMetrics();
			s = "Number of Occurances";
			rc = fm.getStringBounds(s, g2d);
			// In panel coordinates this y works out to ascent+1, which puts the title at the top
			// of the panel.
			g2d.drawString(s,
					(int)(getWidth()-rc.getWidth())/2, -getHeight()+DY+fm.getAscent()+1);
			
			// restore transform
			g2d.setTransform(prevTransform);
		}
	}
	
	/**
	 * Computes m_min and m_max over the first m_x.length entries of y before repainting.
	 */
	public void setBars( int x[], int y[], String legend ) {
		m_x = x;
		m_y = y;
		m_legend = legend;
		m_min = Integer.MAX_VALUE;
		m_max = Integer.MIN_VALUE;
		for( int i=0; i<m_x.length; i++ ) {
			m_min = Math.min(m_min,m_y[i]);
			m_max = Math.max(m_max,m_y[i]);
		}
		repaint();
	}
}
