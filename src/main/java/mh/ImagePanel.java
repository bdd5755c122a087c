/*
 * Shows a loaded image in a scrollable Swing component and decodes the barcode row that the user
 * marks on it. The user drags a horizontal or vertical line, or just points the mouse, and
 * releases A or Q. keyReleased then cuts a pixel strip under the line and measures its bar and
 * space widths in collectWidths. It turns those widths into bits, packs the bits into bytes in
 * processBits, and hands them to a handler chosen by byte count and type. Program rows are chained
 * by row number and a running checksum into m_programBuffer, and parseProgram turns that buffer
 * into listing text for the listener. resetChecksum must run before the first row of a new
 * program, because every accepted row depends on the state left by the one before it.
 */
package mh;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ImagePanel extends JComponent implements Scrollable, MouseMotionListener, MouseListener, KeyListener, BitstreamInterpreter {

	private static final long serialVersionUID = 7332582821852697565L;

	/**
	 * Processed RGB copy of the loaded image that is painted and scanned. Each successful scan
	 * XOR-tints the scanned area directly in it.
	 */
	private BufferedImage m_Image;
	/**
	 * Two points in component coordinates, border and zoom included. Index 0 is the press point
	 * and index 1 the drag end, kept on the same row or column. Both are null when no line is
	 * drawn.
	 */
	private Point[] m_ptMouse = null;
	private BarcodeListener m_Listener = null;
	
	/**
	 * Program bytes gathered from accepted program rows, grown exactly by each row's payload.
	 * m_idxProgramBuffer is the next write position and the byte count shown in the status
	 * message.
	 */
	private byte[] m_programBuffer = null;
	private int m_idxProgramBuffer = 0;
	/**
	 * Number of program rows accepted since the last reset. Its low four bits must match each new
	 * row's sequence nibble.
	 */
	private int m_rowNumber;
	/**
	 * Checksum of the last accepted program row. It is added into the next row's checksum, so rows
	 * only verify when read in order.
	 */
	private int m_prevCheckSum = 0;

	/**
	 * Buffer offset at which each listing entry starts, rebuilt by parseProgram and handed to the
	 * printers and exporters.
	 */
	private int[] m_programLine = null;
	private int m_idxprogramLine = 0;

	/**
	 * Display zoom. Mouse positions are mapped to image pixels by subtracting BORDERWIDTH and then
	 * dividing by this value.
	 */
	private double m_scale;

	/**
	 * Margin in pixels on every side of the drawn image. It also serves as the minimum line length
	 * that counts as a scan line.
	 */
	private static final int BORDERWIDTH = 32;
	/**
	 * Scroll grid and unit step in pixels; the block step leaves this much of the old view in
	 * sight.
	 */
	private static final int maxUnitIncrement = 16;

	/**
	 * Window size of the moving average of space widths in collectWidths. It is both an array size
	 * and a divisor there, so it must be positive.
	 */
	private int m_SpaceAvgCount = 4;

	private int m_barcodeHeight = 23;
	private int m_rowsPerPage = 13;
	private int m_Spacing = 13;
	private int m_columns = 3;
	
	/**
	 * Per-channel multiplier applied by setImage when it is above zero; 1.2 turns a channel value
	 * of 200 into 240, and results clamp at 255.
	 */
	float m_contrast = 1.2f;
	/**
	 * Static, so the edge-filter setting is shared by every ImagePanel instance.
	 */
	static boolean m_filter = false;
	boolean m_rotate = false;

	/**
	 * Runs of this many columns or fewer are ignored as noise, so a counted mark or space is at
	 * least two columns wide.
	 */
	private static final int MINWIDTH = 1;

	private boolean m_decodeXROM = false;		// false
	private boolean m_annotateXROM = false;		// false
	/**
	 * When true, rows whose checksum does not match are still decoded and reported as ignored
	 * errors.
	 */
	private boolean ignoreChecksum = false;		// false
	private boolean m_addLineNumber = false;
	/**
	 * Thickness of the scan strip in image pixels across the line; the pixels of each column
	 * across this thickness are averaged.
	 */
	private int m_scanHeight = 32;
	/**
	 * Wide-bar limit in percent of the estimated unit width: 175 means a mark wider than 1.75
	 * units reads as a 1 bit.
	 */
	private int m_wideBarThreshold = 175;
	private boolean m_showStatistics = false;
	private Statistics m_StatisticsDialog = null;

	//----------------------------------------------------------------------------
	public ImagePanel() {
		// Registers the panel as its own mouse and key listener. Both line points start null, so
		// nothing is drawn before the first press.
		super();
		m_ptMouse = new Point[2];
		m_scale = 1;
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}
	
	//----------------------------------------------------------------------------
    @Override
	public void paintComponent(Graphics g) {
		// Draws the image shifted by the border and scaled, then draws the scan line in image
		// space. With scale 2, a mouse x of 132 maps to (132-32)/2 = 50. That image pixel is drawn
		// back at 32 + 100 = 132, so the line sits under the pointer.
		if (m_Image != null) {
			Graphics2D g2 = (Graphics2D) g;

			AffineTransform initialTransform;
			AffineTransform scaledTransform;
			initialTransform = g2.getTransform();

			scaledTransform = g2.getTransform();
			scaledTransform.translate(BORDERWIDTH, BORDERWIDTH);
			scaledTransform.scale(m_scale, m_scale);
			g2.setTransform(scaledTransform);

			g2.drawImage(m_Image, 0, 0, getParent());

			if (m_ptMouse[0] != null) {
				g2.setColor(Color.RED);
				Stroke s = new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0, new float[] { 8, 12 }, 0);
				g2.setStroke(s);
				int x0, x1, y0, y1;
				x0 = (int) ((m_ptMouse[0].x - BORDERWIDTH) / m_scale);
				x1 = (int) ((m_ptMouse[1].x - BORDERWIDTH) / m_scale);
				y0 = (int) ((m_ptMouse[0].y - BORDERWIDTH) / m_scale);
				y1 = (int) ((m_ptMouse[1].y - BORDERWIDTH) / m_scale);
				g2.drawLine(x0, y0, x1, y1);
			}
				
			// Restores the caller's transform so later painting on the same Graphics is not
			// shifted or scaled.
			g2.setTransform(initialTransform);
		} else {
			super.paintComponent(g);
		}
	}

	//----------------------------------------------------------------------------
    @Override
	public Dimension getSize() {
		if (m_Image == null)
			return new Dimension(1, 1);
		// Zoomed image plus the border on both sides: a 400x300 image at scale 0.5 gives 264x214.
		return new Dimension((int) (m_scale * m_Image.getWidth()) + 2 * BORDERWIDTH, (int) (m_scale * m_Image.getHeight()) + 2 * BORDERWIDTH);
	}

	//----------------------------------------------------------------------------
    @Override
	public Dimension getPreferredSize() {
		if (m_Image == null) 
			return new Dimension(1, 1);
		return getSize();
	}

	//----------------------------------------------------------------------------
    @Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	//----------------------------------------------------------------------------
	public void setImage(BufferedImage newImage) {
		// A null image is ignored and the current one is kept. The source is always redrawn into a
		// new TYPE_INT_RGB image, so getRGB later yields packed 0xRRGGBB pixels whatever the file
		// format was.
		if (newImage != null) {
			int h = newImage.getHeight();
			int w = newImage.getWidth();
			// Width and height swap because the picture is turned a quarter turn; the translate
			// plus -90 degree rotation maps source (x, y) to (y, h - x).
			if (m_rotate) {
				int tmp = w;
				w = h;
				h = tmp;
			}
					
			BufferedImage rgbImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
			if (m_rotate) {
				g2d.translate(0, h);
				g2d.rotate(-Math.PI / 2);
			}

			// The kernel weights sum to 1, so flat areas keep their brightness while transitions
			// between dark and light are sharpened.
			if (m_filter) {
				// Edge detection
				Kernel k = new Kernel(3,3, new float[]{ 
						0,-1,0, 
					   -1,5,-1, 
						0,-1,0 });
				ConvolveOp co = new ConvolveOp(k);
				g2d.drawImage(newImage, co, 0, 0);
			} else {
				g2d.drawImage(newImage, 0, 0, getParent());
			}
			
			// A contrast of zero or less skips rescaling. The filter returns a new image, so the
			// reference is replaced rather than changed in place.
			if (m_contrast > 0) {
				// Lighten image
				RescaleOp rs;
				rs = new RescaleOp(m_contrast, 0, null);
				rgbImage = rs.filter(rgbImage, null);
			}
			
			m_Image = rgbImage;
			// Uses the same size formula as getSize so the scroll pane sees the new extent at
			// once.
			setSize((int) (m_scale * w) + 2 * BORDERWIDTH, (int) (m_scale * h) + 2 * BORDERWIDTH);
			repaint();
		}
	}

	//----------------------------------------------------------------------------
	public void setScale(double newScale) {
		m_scale = newScale;
		if (m_Image != null) {
			setSize((int) (m_scale * m_Image.getWidth()) + 2 * BORDERWIDTH, (int) (m_scale * m_Image.getHeight()) + 2 * BORDERWIDTH);
			repaint();
		}
	}

	//----------------------------------------------------------------------------
	public void setThreshold(double newThreshold) {
		 // Converts a ratio to the percent form used in keyReleased: 1.75 becomes 175, and
		 // fractions of a percent are truncated.
		 m_wideBarThreshold = (int) (newThreshold * 100);
	}

	//----------------------------------------------------------------------------
	public void setScanHeight(int newScanHeight) {
		 // Kept at least 1 because collectWidths divides each column's summed brightness by the
		 // strip height.
		 m_scanHeight = Math.max(1, newScanHeight);
	}

	//----------------------------------------------------------------------------
	public void setDecodeXROMFns(boolean decode) {
		m_decodeXROM = decode;
	}

	//----------------------------------------------------------------------------
	public void setAnnotateXROMFns(boolean annotate) {
		m_annotateXROM = annotate;
	}

	//----------------------------------------------------------------------------
	public void setLineNumbers(boolean lineNumbers) {
		m_addLineNumber = lineNumbers;
	}
	
	//----------------------------------------------------------------------------
	public void setShowStatistics(boolean showStatistics) {
		m_showStatistics = showStatistics;
		// Only brings an existing dialog forward; the dialog itself is created lazily during the
		// next scan with statistics on.
		if ((m_StatisticsDialog != null) && showStatistics) {
			m_StatisticsDialog.requestFocusInWindow();
		}
	}
	
	//----------------------------------------------------------------------------
    @Override
	public void keyTyped(KeyEvent e) {
	}

	//----------------------------------------------------------------------------
    @Override
	public void keyPressed(KeyEvent e) {
	}

	//----------------------------------------------------------------------------
    @Override
	public void keyReleased(KeyEvent e) {
		// A asks for a horizontal scan and Q for a vertical one. When a line has been drawn, its
		// direction overrides the key: an x extent above BORDERWIDTH means horizontal, otherwise
		// vertical. A line that is too short in both directions yields no strip, and then only the
		// line is cleared.
		if ((e.getKeyCode() == KeyEvent.VK_A) || (e.getKeyCode() == KeyEvent.VK_Q)) {
			int[] rgbArray = null;
			
			boolean isVertical = (e.getKeyCode() == KeyEvent.VK_Q);
			if (m_ptMouse[0] != null) {
				if (Math.abs(m_ptMouse[1].x - m_ptMouse[0].x) > BORDERWIDTH) {
					isVertical = false;
				} else {
					isVertical = true;
				}
			}
			
			// Filled by the extractor with the strip's position in image pixels. For vertical
			// strips, width and height are given along the rotated strip.
			Rectangle rc = new Rectangle();
			if (isVertical) {
				rgbArray = extractVerticalStrip(rc);
			} else {
				rgbArray = extractHorizontalStrip(rc);
			}
			
			if (rgbArray != null) {
				debugPrintln("Scanning...");
				
				int checkSumError = 0;
				boolean bitsProcessed = false;
				// Up to five attempts. Each attempt after the first uses the threshold the
				// previous attempt derived from the width histogram, not m_wideBarThreshold.
				final int MAXRETRY = 5;
				int retry = 0;
				int wideBarThreshold = m_wideBarThreshold;
				// collectWidths trims rc.width, so each attempt starts from the strip's own width.
				int stripWidth = rc.width;
				while (retry++ < MAXRETRY) {
					try {
						rc.width = stripWidth;
						debugPrintln("----------");
						
						// collectWidths stops recording marks once these fixed arrays are full.
						int[] marks = new int[132];
						int[] spaces = new int[132];
						int idx = collectWidths(rgbArray, rc, marks, spaces);
						
						// idx counts all marks, including two start and two stop marks, so idx - 4
						// data bits must form whole bytes. For example, 28 marks give 24 bits and
						// 3 bytes. 30 marks leave 2 orphaned bits, and the scan is abandoned
						// without a retry.
						int incompleteBytes = (idx - 4) % 8;
						if (incompleteBytes > 0) {
							m_Listener.addConsoleMessage("Incomplete bytes read. Found " + (idx - 4) + " data bits which leaves " + incompleteBytes + " orphaned bits.\n");
							m_ptMouse[0] = null;
							m_ptMouse[1] = null;
							repaint();
							return;
						}

						int minBar = Integer.MAX_VALUE;
						int maxBar = 0;
						int minSpace = Integer.MAX_VALUE;
						int maxSpace = 0;
						int relMinBar = Integer.MAX_VALUE;
						int relMaxBar = 0;

						// Each space is replaced by an estimated unit width, taken from the mark
						// plus the space after it. Mark 4 with space 10 at threshold 175 is narrow
						// (400 < 1750): 14*40/73 = 7, so the bar is 57% of a unit. Mark 10 with
						// space 4 is wide: 14*16/43 = 5, so the bar is 200%.
						for (int col = 0; col < idx; col++) {
							if (marks[col] * 100 < spaces[col] * wideBarThreshold) {
								spaces[col] = (marks[col] + spaces[col]) * 40 / 73;
							} else {
								spaces[col] = (marks[col] + spaces[col]) * 16 / 43;
							}

							minBar = Math.min(minBar, marks[col]);
							maxBar = Math.max(maxBar, marks[col]);
							minSpace = Math.min(minSpace, spaces[col]);
							maxSpace = Math.max(maxSpace, spaces[col]);
							
							int relBarWidth = marks[col] * 100 / spaces[col];
							relMinBar = Math.min(relMinBar, relBarWidth);
							relMaxBar = Math.max(relMaxBar, relBarWidth);
						}
						
						// Histograms indexed by value minus the minimum, one bin for every width
						// from minimum to maximum.
						int[] markWidth = new int[maxBar - minBar +1];
						int[] spaceWidth = new int[maxSpace - minSpace +1];
						int[] relMarkWidth = new int[relMaxBar - relMinBar +1];
						
						BitArray barcode = new BitArray(idx);
						
						for (int col = 0; col < idx; col++) {
							debugPrintln(String.format("%3d: mark = %3d, space = %3d -> %3d%%", col, marks[col], spaces[col], marks[col] * 100 / spaces[col]));
							markWidth[marks[col] - minBar]++;
							spaceWidth[spaces[col] - minSpace]++;
							relMarkWidth[marks[col] * 100 / spaces[col] - relMinBar]++;

							// Uses the unit estimates computed above. A mark exactly at the
							// threshold stays a 0 bit because the comparison is strict.
							if (marks[col] * 100 > spaces[col] * wideBarThreshold) {
								barcode.setBit(col);
							}
						}
						
						
						// Searches the mark-width histogram outward from its middle bin for the
						// nearest populated widths below and above. Each width is converted to
						// percent of the mean unit width (minSpace + maxSpace) / 2. With minBar 4,
						// bins 1 and 5 populated and spaces 5 to 7, lo = 6*200/12 = 100 and hi =
						// 8*200/12 = 133, giving a threshold of 116.
						int lo = 0;
						int hi = 0;
						for (int col = markWidth.length / 2; col >= 0; col--) {
							if (markWidth[col] != 0) {
								lo = (minBar + col + 1) * 200 / (minSpace + maxSpace);
								debugPrintln("lower threshold: " + lo + "%" + " " + " = " + (minBar + col));
								break;
							}
						}
						if (lo > 0) {
							for (int col = markWidth.length / 2; col < markWidth.length; col++) {
								if (markWidth[col] != 0) {
									hi = (minBar + col - 1) * 200 / (minSpace + maxSpace);
									debugPrintln("upper threshold: " + hi + "%" + " " + " = " + (minBar + col));
									break;
								}
							}
						}
						// Falls back to the mid-range mark width when no bin was found. hi stays
						// 0, so the average below becomes lo / 2.
						if ((lo == 0) && (hi == 0)) {
							lo = (minBar + (markWidth.length -1) / 2) * 200 / (minSpace + maxSpace);
						}
						debugPrintln("recommended threshold: " + (lo + hi) / 2 + "%");
						// Only the local threshold changes and is used by the next attempt; the
						// configured m_wideBarThreshold stays as it was.
						wideBarThreshold = (lo + hi) / 2;

						if (m_showStatistics) {
							// The dialog is created once and reused for later scans.
							if (m_StatisticsDialog == null) {
								m_StatisticsDialog = new Statistics();
							}
							if (m_StatisticsDialog != null) {
								if (!m_StatisticsDialog.isVisible()) {
									m_StatisticsDialog.setVisible(true);
								}
								m_StatisticsDialog.setData(minBar, maxBar, markWidth, minSpace, maxSpace, spaceWidth, relMinBar, relMaxBar, relMarkWidth, lo, hi);
							}
						}

						// The frame must read two narrow marks first, then a wide and a narrow
						// mark last. Otherwise the attempt is reported and retried with the newly
						// recommended threshold.
						if (barcode.isBitClear(0) && barcode.isBitClear(1) && barcode.isBitSet(idx - 2) && barcode.isBitClear(idx-1)) {
							System.out.println("START and END correct, left to right sequence");

							// processBits returns a negative value when the row's checksum or
							// self-check fails, and a byte value of zero or more on success.
							checkSumError = processBits(barcode);
							bitsProcessed = true;
							if (checkSumError >= 0 || ignoreChecksum) {
								// Paints the strip area in XOR mode on the stored image, so
								// scanned rows stay tinted. Scanning the same area again toggles
								// the pixels back.
								Graphics2D gf = (Graphics2D) m_Image.getGraphics();
								gf.setXORMode(Color.WHITE);
								gf.setColor(Color.decode("0xAADDFF"));
								if (isVertical) {
									// The vertical rectangle was recorded in rotated form, so
									// width and height are swapped back for the fill.
									gf.fillRect(rc.x, rc.y, rc.height, rc.width);
								} else {
									gf.fillRect(rc.x, rc.y, rc.width, rc.height);
								}
								
								repaint();
								// Setting retry to MAXRETRY together with break ends the attempts
								// after the first accepted row.
								retry = MAXRETRY;
								break;
							}
						} else {
							m_Listener.addConsoleMessage("Start and stop bits missing.\n");
							m_Listener.addConsoleMessage("recommended threshold: " + wideBarThreshold + "\n");
						}
						debugPrintln("----------");
					} catch (Exception e1) {
					}
					debugPrintln("*** Retry " + retry + " with threshold of " + wideBarThreshold + "%");
				}
				// Reports the value from the last attempt that reached processBits, if any did.
				if ((m_Listener != null) && bitsProcessed) {
					if (checkSumError < 0) {
						if (ignoreChecksum) {
							m_Listener.addConsoleMessage("Checksum error ignored.\n");
						} else {
							m_Listener.addConsoleMessage("Checksum error.\n");
						}
					} else {
						m_Listener.addConsoleMessage("Checksum okay.\n");
					}
				}
			}
			// The line is cleared after every scan, so the next scan needs a new drag or uses the
			// pointer position.
			m_ptMouse[0] = null;
			m_ptMouse[1] = null;
			repaint();
		}
	}

	//----------------------------------------------------------------------------
	private int[] extractHorizontalStrip(Rectangle rc) {
		int[] rgbArray = null;
		
		// Without a drawn line, the current pointer position starts a line to the right across the
		// whole component width. getMousePosition returns null when the pointer is outside the
		// component, and then no scan happens.
		if (m_ptMouse[0] == null) {
			Point pt = getMousePosition();
			if (pt == null) {
				return null;
			}
			m_ptMouse[0] = new Point(pt);
			m_ptMouse[1] = new Point(m_ptMouse[0]);
			m_ptMouse[1].translate(getWidth(), 0);
		} 
		
		// A line no longer than BORDERWIDTH horizontally leaves rgbArray null, which keyReleased
		// treats as nothing to scan.
		if (Math.abs(m_ptMouse[1].x - m_ptMouse[0].x) > BORDERWIDTH) {
			int x0 = (int) ((m_ptMouse[0].x - BORDERWIDTH) / m_scale);
			int x1 = (int) ((m_ptMouse[1].x - BORDERWIDTH) / m_scale);
			int y0 = (int) ((m_ptMouse[0].y - BORDERWIDTH) / m_scale);
			
			
			// define horizontal strip
			// The strip is kept inside the image, so a line at its edge or in the border scans the
			// pixels at that edge.
			int x = Math.max(0, Math.min(Math.min(x0, x1), m_Image.getWidth() - 1));
			// The centre row is clamped so the strip's rows stay inside the image. With scan
			// height 32 and image height 500, y stays in 16 to 484, so the top row stays in 0 to
			// 468.
			int y = Math.max(m_scanHeight / 2, Math.min(y0, m_Image.getHeight() - m_scanHeight + m_scanHeight / 2));
			// Width is cut at the right image edge, measured from the clamped start column.
			int w = Math.min(Math.abs(x1 - x0), m_Image.getWidth() - x);
			int h = m_scanHeight;
			
			// height = scan_height
			rgbArray = new int[w * h];
			// Pixels come out row by row with scansize w, so pixel (col, row) sits at row*w + col,
			// the layout collectWidths walks.
			m_Image.getRGB(x, y - h/2, w, h, rgbArray, 0, w);

			rc.x = x;
			rc.y = y - h/2;
			rc.width = w;
			rc.height = h;
		}
		return rgbArray;
	}

	//----------------------------------------------------------------------------
	private int[] extractVerticalStrip(Rectangle rc) {
		int[] rgbArray = null;

		// Without a drawn line, a line from the pointer down the whole component height is used
		// instead.
		if (m_ptMouse[0] == null) {
			Point pt = getMousePosition();
			if (pt == null) {
				return null;
			}
			m_ptMouse[0] = new Point(pt);
			m_ptMouse[1] = new Point(m_ptMouse[0]);
			m_ptMouse[1].translate(0, getHeight());
		} 
		
		// The strip is built only when the line is longer than BORDERWIDTH vertically.
		if (Math.abs(m_ptMouse[1].y - m_ptMouse[0].y) > BORDERWIDTH) {
			int x = (int) ((m_ptMouse[0].x - BORDERWIDTH) / m_scale);
			int y0 = (int) ((m_ptMouse[0].y - BORDERWIDTH) / m_scale);
			int y1 = (int) ((m_ptMouse[1].y - BORDERWIDTH) / m_scale);
			// The strip is kept inside the image, as for a horizontal scan.
			x = Math.max(m_scanHeight / 2, Math.min(x, m_Image.getWidth() - m_scanHeight + m_scanHeight / 2));
					
			
			// define vertical strip
			int y = Math.max(0, Math.min(Math.min(y0, y1), m_Image.getHeight() - 1));
			int h = Math.min(Math.abs(y1 - y0), m_Image.getHeight() - y);
			int w = m_scanHeight;
	
			// create vertical image
			BufferedImage src = m_Image.getSubimage(x - w/2, y, w, h);
			BufferedImage rgbImage = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
			g2d.translate(0, w);
			g2d.rotate(-Math.PI / 2);
			g2d.drawImage(src, 0, 0, getParent());

			rgbArray = new int[w * h];
			rgbImage.getRGB(0, 0, h, w, rgbArray, 0, h);

			// Stores the strip's image position with width along its length, matching the
			// horizontal case; keyReleased swaps the sides back when it tints.
			rc.x = x - w/2;
			rc.y = y;
			rc.width = h;
			rc.height = w;
		}
		return rgbArray;
	}

	//----------------------------------------------------------------------------
    @Override
	public void parseBuffer(BitArray barcode) {
		// Sends an externally supplied bit sequence through the same byte decoding as a scanned
		// row; the checksum result is discarded.
		processBits(barcode);
	}

	//----------------------------------------------------------------------------
	private int processBits(BitArray barcode) {
		int[] theBytes;
		// Bits 0 and 1 are start bits and the last two are stop bits, so (length - 3) >> 3 bytes
		// fit. With 28 bits, 25 >> 3 = 3 bytes. The loop also reads bit length - 2, but that
		// single leftover bit never completes a byte and is dropped.
		theBytes = new int[(barcode.length - 3) >> 3];

		int idxByte = 0;
		int theByte = 0;
		int idxBit = 0;
		for (int col = 2; col <= barcode.length - 2; col++) {
			// Bits are packed most significant first: 0,1,0,0,0,0,0,1 gives 0x41.
			theByte <<= 1;
			if (barcode.isBitSet(col)) {
				theByte |= 0x01;
			}
			idxBit++;
			if ((idxBit % 8) == 0) {
				debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte) + " = " + ByteTable41.getByteCode(theByte));
				theBytes[idxByte++] = theByte;
				theByte = 0;
				idxBit = 0;
			}
		}
		
		int checkSumError;
		// The handler is chosen by row size: one byte, two bytes, or three and more.
		switch (theBytes.length) {
		case 1:
			checkSumError = handleOneByteCode(theBytes);
			break;
		case 2:
			checkSumError = handleTwoByteCode(theBytes);
			break;
		default:
			checkSumError = handleThreeByteCode(theBytes);
			break;
		}

		return checkSumError;
	}

	//----------------------------------------------------------------------------
	private int collectWidths(int[] rgbArray, Rectangle rc, int[] marks, int[] spaces) {
		// Averages each strip column to one grey value and runs a two-state machine over the
		// columns. A column turns white above 255 - 0x30 and dark below 0x30, and values between
		// keep the current state. It records each mark's width in marks and the space after it in
		// spaces. The return value is the number of marks, and rc.width is trimmed to the
		// barcode's end.
		int idx = -1;
		final int STATE_WHITE = 1;
		final int STATE_BLACK = 0;
		int state = STATE_WHITE;
		int hysteresis = 0x30;

		int w = rc.width;
		int h = rc.height;

		int iEdge = 0;
		int space = 0;

		int[] spc = new int[m_SpaceAvgCount];
		int ispc = 0;
		int n;
		int sum = 0;

		for (int col = 0; col < w; col++) {
			int v = 0;
			for (int row = 0, k = col; row < h; row++) {
				// Each packed RGB pixel is split into channels and their plain average is summed
				// down the column; k steps by w to reach the next row.
				int b = (rgbArray[k] & 0x00FF) & 0xFFFFFF;
				int g = ((rgbArray[k] & 0xFF00) >> 8) & 0xFFFFFF;
				int r = ((rgbArray[k] & 0xFF0000) >> 16) & 0xFFFFFF;
				// Use black white image
				v += (r+g+b)/3;
				k += w;
			}
			v /= h;
			if (v > 0xFF - hysteresis) {
				// state == STATE_WHITE
				if (state == STATE_BLACK) {
					int mark = col - iEdge;
					if (mark > MINWIDTH) {
						// mark
						if (idx < marks.length - 1) {
							idx++;
							marks[idx] = mark;
						} else {
							System.err.println("Error: byte array overflow. Too many bytes per line");
						}

						state = STATE_WHITE;
						iEdge = col;
						// rc.width follows the end of the latest mark, so after the loop it points
						// just past the last bar.
						rc.width = iEdge;
					}
				}
			} else if (v < hysteresis) {
				// state == STATE_BLACK
				if (state == STATE_WHITE) {
					// The first dark run starts the first mark, which is recorded when it ends
					// like every other mark.
					if (idx == -1) {
						// start bit
						state = STATE_BLACK;
						iEdge = col;
					} else {
						// space
						space = col - iEdge;						
						
						
						// check for end of barcode
						if (idx == 0) {
							// The first space fills the whole averaging window: with a window of 4
							// and a space of 6, the slots hold 6,6,6,6 and the sum is 24.
							sum = 0;
							for (n = 0; n < m_SpaceAvgCount; n++) {
								spc[n] = space;
								sum += space;
							}
							ispc = 0;
						} else {
							// A gap more than ten times the preceding mark ends the barcode: after
							// a 5-column mark, a 60-column gap stops the scan. The width is
							// trimmed to where that gap began, and the last space takes the
							// current average.
							if (space > 10 * marks[idx]) {
								rc.width = col - space;
								space = sum / m_SpaceAvgCount;
								break;
							} else {
								// replace oldest element in array
								sum -= spc[ispc];
								sum += space;
								spc[ispc] = space;
								// calculate average spaceing
								space = sum / m_SpaceAvgCount;
								// next index position
								ispc = (ispc + 1) % m_SpaceAvgCount;
							}
						}
						
						if (space > MINWIDTH) {
							if (idx < marks.length) {
								spaces[idx] = space;
							}

							state = STATE_BLACK;
							iEdge = col;
						}
					}
				}
			}
		}
		// The space after the last mark gets the last computed value, averaged when the end gap
		// was found. The strip width is extended by that space.
		spaces[idx] = space;
		rc.width += space;
		
		return idx + 1;
	}
	
	//----------------------------------------------------------------------------
	public void resetChecksum() {
		// Clears the row count, the chained checksum and the program bytes so the next program row
		// is checked as row 1 against a checksum starting at zero.
		m_prevCheckSum = 0;
		m_rowNumber = 0;
		m_programBuffer = null;
		m_idxProgramBuffer = 0;
		if (m_Listener != null) {
			m_Listener.setProgramStatusMessage("Program bytes: " + m_idxProgramBuffer + ".");
		}
	}

	//----------------------------------------------------------------------------
	private int handleOneByteCode(int[] theBytes) {
		int theByte = -1;
		
		// A one-byte row verifies itself: its high nibble must be the low nibble with the bit
		// order reversed. For 0x81, the low nibble 0001 matches the high nibble 1000 read
		// backwards, giving A = 1 and code 17. Values 13 to 15 select one of the two fixed names.
		// A mismatch returns -1.
		int A = theBytes[0] & 0x0F;
		int B = ((theBytes[0] & 0x80) >> 7) | ((theBytes[0] & 0x40) >> 5) | ((theBytes[0] & 0x20) >> 3) | ((theBytes[0] & 0x10) >> 1);
		if (A == B) {
			if (A > 12) {
				String[] s = new String[] {"DEL ", "R/S"};
				theByte = Math.min(A - 13, 1);
				if (m_Listener != null) {
					m_Listener.appendProgramData(s[theByte]);
				}
			} else {
				theByte = A + 16;
				if (m_Listener != null) {
					m_Listener.appendProgramData(ByteTable41.getByteCode(theByte));
				}
			}
			debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte) + " -> " + ByteTable41.getByteCode(theByte));
		}
		return theByte;
	}

	//----------------------------------------------------------------------------
	private int handleTwoByteCode(int[] theBytes) {
		int theByte = -1;

		// The high nibble of the first byte holds the checksum, and bit 3 selects the module-call
		// form (B = 1) or the plain form.
		int A = (theBytes[0] & 0xF0) >> 4;
		int B = (theBytes[0] & 0x08) >> 3;
		int C, D;
		int checksum;
		if (B == 1) {
			C = ((theBytes[0] & 0x07) << 2) | ((theBytes[1] & 0xC0) >> 6);
			D = theBytes[1] & 0x3F;
			// The sum is folded to a nibble by adding the carries back twice. For low nibble 9 and
			// second byte 197: 206 becomes 12 + 14 = 26, then 1 + 10 = 11. For every possible sum
			// in either branch the result is 0 to 15, so it can equal A.
			checksum = (theBytes[0] & 0x0F) + theBytes[1];
			checksum = (checksum >> 4) + checksum % 16;
			checksum = (checksum >> 4) + checksum % 16;
		} else {
			C = theBytes[0] & 0x07;
			D = theBytes[1];
			checksum = D + C;
			checksum = (checksum >> 4) + checksum % 16;
			checksum = (checksum >> 4) + checksum % 16;
		}

		debugPrintln("A = " + A);
		debugPrintln("B = " + B);
		debugPrintln("C = " + C);
		debugPrintln("D = " + D);
		debugPrintln("CHK = " + checksum);

		if ((checksum == A) || ignoreChecksum) {
			// On success, the second byte is returned and stands for a passed checksum in
			// keyReleased.
			theByte = theBytes[1];

			debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte)  + " -> " + ByteTable41.getByteCode(theByte));
			if (m_Listener != null) {
				// Module calls print either the name found by checkXROM or the numeric "XROM c,d"
				// form. Annotation adds the other form as a trailing comment when a name exists.
				if (B == 1) {
					String s = checkXROM(C, D);
					if (m_decodeXROM) {
						if (s != null) {
							m_Listener.appendProgramData(s);
							if (m_annotateXROM) {
								m_Listener.appendProgramData(" // XROM " + C + "," + D);
							}
						} else {
							// XROM point
							m_Listener.appendProgramData("XROM " + C + "," + D);
						}
					} else {
						m_Listener.appendProgramData("XROM " + C + "," + D);
						if (m_annotateXROM && (s != null)) {
							m_Listener.appendProgramData(" // ");
							m_Listener.appendProgramData(s);
						}
					}
					m_Listener.appendProgramData("\n");
				} else {
					if (C == 0) {
						m_Listener.appendProgramData(ByteTable41.getByteCode(theByte));
						m_Listener.appendProgramData("\n");
					} else if (C == 1) {
						// Repacks the byte for the character table by shifting the high nibble
						// right one place: 0x25 becomes 0x15. The repacked value is what gets
						// returned.
						theByte = ((theByte & 0xF0) >> 1) | (theByte & 0x0F);
						m_Listener.appendAlpha(CharTable41.getChar(theByte));
					} else {
						// one byte functions
						if ((C == 0x10) && (D == 0x80)) {
							m_Listener.appendProgramData(" IND");
						} else {
							String[] fn = { "CAT", "GTO", "DEL", "COPY", "CLP", "R/S", "SIZE", "BST", "SST", "STAYON", "PACK",	"DELETE", "ALPHA", "PRGM", "USER", "ASN"};
							// Only values below 16 index the 16-name table; larger ones print a
							// placeholder.
							if (theByte < 16) {
								m_Listener.appendProgramData(fn[theByte]);
							} else {
								m_Listener.appendProgramData("-unknown function-");
							}
							m_Listener.appendProgramData("\n");
						}
					}
				}
			}
		} 

		return theByte;
	}

	//----------------------------------------------------------------------------
	private int handleThreeByteCode(int[] theBytes) {
		int theByte = -1;

		// The first byte is the checksum, and the high nibble of the second byte selects the row
		// type handled below.
		int A = theBytes[0];
		int B1 = (theBytes[1] & 0xF0) >> 4;
		switch (B1) {
		case 0x01:
		case 0x02:
			int B2 = theBytes[1] & 0x0F;
			if (B1 == 1) {
				// non PRIVATE PRGM 
				debugPrintln("PRGM non PRIVATE bar code");
			} else {
				// PRIVATE PRGM
				debugPrintln("PRGM PRIVATE bar code");
			}

			int C1 = (theBytes[2] & 0xF0) >> 4;
			int C2 = theBytes[2] & 0x0F;

			debugPrintln("A = " + A + " (checksum)");
			debugPrintln("B1 = " + B1);
			debugPrintln("B2 = " + B2);
			debugPrintln("C1 = " + C1);
			debugPrintln("C2 = " + C2);

			// A wrong sequence nibble is only reported; the row is still checked and appended if
			// its checksum matches.
			if (B2 != m_rowNumber % 16) {
				if (m_Listener != null) {
					m_Listener.addConsoleMessage(MessageFormat.format(Messages.getString("BarcodeReaderApp.45"), m_rowNumber + 1) + " ");
				}
			}

			// The sum of bytes 1 onward plus the previous row's checksum is folded to 8 bits with
			// end-around carry. For example, 600 + 64 = 664 becomes 2 + 152 = 154.
			int checksum = 0;
			for (int i = 1; i < theBytes.length; i++) {
				checksum += theBytes[i];
			}
			checksum += m_prevCheckSum;
			checksum = (checksum >> 8) + checksum % 256;
			checksum = (checksum >> 8) + checksum % 256;

			debugPrintln("CHK = " + checksum + " (re-calculated)");

			if ((checksum == A) || ignoreChecksum) {
				m_rowNumber++;
				m_prevCheckSum = checksum;

				// Bytes 0 to 2 are row header; only bytes 3 onward are program content appended to
				// the buffer.
				m_programBuffer = realloc(m_programBuffer, theBytes.length-3);
				for (int i = 3; i < theBytes.length; i++) {
					theByte = theBytes[i];
					m_programBuffer[m_idxProgramBuffer++] = (byte) theByte;
					debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte) + " -> " + ByteTable41.getByteCode(theByte));
				}

				// The whole buffer is re-parsed after each row so the listener always shows the
				// complete listing so far; parse exceptions are dropped.
				try {parseProgram();} catch (Exception e) {}
				
				if (m_Listener != null) {
					m_Listener.setProgramStatusMessage("Program bytes: " + m_idxProgramBuffer + ".");
					m_Listener.addConsoleMessage(MessageFormat.format(Messages.getString("BarcodeReaderApp.46"), m_rowNumber) + " ");
				}
			}
			break;
		case 0x04:
			// No checksum is compared for this type. The returned value is the last byte's value,
			// so the caller counts it as passed.
			debugPrintln("Direct execution code: not fully implemented: " + B1);
			m_Listener.appendProgramData(ByteTable41.getByteCode(theBytes[2]));
			m_Listener.appendProgramData(" \"");
			for (int i = 3; i < theBytes.length; i++) {
				m_Listener.appendProgramData(CharTable41.getChar(theBytes[i]));
			}
			m_Listener.appendProgramData("\"\n");
			
			for (int i = 2; i < theBytes.length; i++) {		
				theByte = theBytes[i];
				debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte) + " -> " + ByteTable41.getByteCode(theByte));
			}			
			break;
		case 0x06:
			theByte = handleData(theBytes, A, B1);
			break;
		case 0x07:
		case 0x08:
			theByte = handleAlpha(theBytes, A, B1);
			break;
		case 0x09:
			theByte = handleData(theBytes, A, B1);
			break;
		case 0x0A:
		case 0x0B:
			theByte = handleAlpha(theBytes, A, B1);
			break;
		// Unknown types return -1 and are reported as a checksum error.
		default:
			debugPrintln("Unknown type: " + B1);
			break;
		}

		return theByte;
	}

	//----------------------------------------------------------------------------
	private int handleData(int[] theBytes, int A, int B) {
		// Uses the same 8-bit folded checksum as program rows, but without chaining to earlier
		// rows.
		int theByte = -1;
		
		int checksum = 0;
		for (int i = 1; i < theBytes.length; i++) {
			checksum += theBytes[i];
		}
		checksum = (checksum >> 8) + checksum % 256;
		checksum = (checksum >> 8) + checksum % 256;

		debugPrintln("A = " + A + " (checksum)");
		debugPrintln("CHK = " + checksum + " (re-calculated)");
		
		if ((A == checksum) || ignoreChecksum) {
			int numDigits = 0;
			int iStart = 0;
			// Type 6 reads 2*(length - 2) + 1 digits, starting with the low nibble of byte 1 and
			// then the high and low nibbles of each following byte. A 4-byte row gives 5 digits.
			if (B == 0x06) {
				numDigits = 2 * (theBytes.length-2) + 1;
				iStart = 0;
			} else if (B == 0x09) {
				// with sequence number
				numDigits = 2 * (theBytes.length-3);
				int nSequence = ((theBytes[1] & 0x0F) << 4) | theBytes[2];
				if (m_Listener != null) {
					m_Listener.appendProgramData(nSequence + ": ");
				}
				iStart = 1;
			}
			
			// Nibble n maps to this string's character n, except that 10 prints nothing and 15 is
			// rejected as illegal.
			String translate = "0123456789_.+-E";
			for (int i = iStart; i < numDigits+iStart; i++) {
				if (i % 2 == 0) { 
					// low nybble (number)
					theByte = theBytes[1+i/2+iStart] & 0x0F;
				} else {
					// high nybble (number)
					theByte = (theBytes[1+i/2+2-1+iStart] & 0xF0) >> 4;
				}

				if ((theByte >=0) && (theByte <= 14)) {
					if (m_Listener != null) {
						if (theByte != 10) {
							m_Listener.appendProgramData(translate.charAt(theByte));
						}
					}
				} else {
					m_Listener.addConsoleMessage("Illegal character in number: " + theByte + ".");
					theByte = -1;
				}
			}
			// The newline is written only when the last nibble read was legal.
			if (theByte != -1) {
				m_Listener.appendProgramData('\n');
			}
		}
		return theByte;
	}

	//----------------------------------------------------------------------------
	private int handleAlpha(int[] theBytes, int A, int B) {
		// Types 7 and 10 replace the listener's alpha text, while 8 and 11 append to it.
		int theByte = -1;
		
		if (B == 7) {
			debugPrintln("ALPHA replace bar code, B=" + B);
		} else if (B == 8) {
			debugPrintln("ALPHA append bar code, B=" + B);
		}

		int checksum = 0;
		for (int i = 1; i < theBytes.length; i++) {
			checksum += theBytes[i];
		}
		checksum = (checksum >> 8) + checksum % 256;
		checksum = (checksum >> 8) + checksum % 256;

		debugPrintln("A = " + A + " (checksum)");
		debugPrintln("CHK = " + checksum + " (re-calculated)");
		
		if ((checksum == A) || ignoreChecksum) {
			int numChars = 0;
			int iStart = 0;
			// Types 7 and 8 take the character count from the low nibble of byte 1, with
			// characters from byte 2. Types 10 and 11 carry a sequence number, and their
			// characters run from byte 3 to the end.
			if ((B == 7) || (B == 8)) {
				// character count in the low nybble
				numChars = theBytes[1] & 0x0F;
				iStart = 0;
			} else if ((B == 10) || (B == 11)) {
				// with sequence number
				numChars = theBytes.length - 3;
				int nSequence = ((theBytes[1] & 0x0F) << 4) | theBytes[2];
				if (m_Listener != null) {
					m_Listener.appendProgramData(nSequence + ": ");
				}
				iStart = 1;
			}

			String s = "";
			for (int i = 0; i < numChars; i++) {
				theByte = theBytes[2+i+iStart];
				s += CharTable41.getChar(theByte);
				debugPrintln(byteToBinaryString(theByte) + " = " + byteToDecimalString(theByte) + " = " + byteToHexString(theByte) + " = " + CharTable41.getChar(theByte) + " -> " + ByteTable41.getByteCode(theByte));
			}

			if (m_Listener != null) {
				if ((B == 7) || (B == 10)) {
					m_Listener.replaceAlpha(s);
				} else if ((B == 8) || (B == 11)) {
					m_Listener.appendAlpha(s);
				}
			}
		}
		return theByte;
	}

	//----------------------------------------------------------------------------
	private byte[] realloc(byte[] b, int addBytes) {
		// Returns a new array longer by addBytes with the old bytes copied to its front and zeros
		// after them; a null array yields a fresh one of addBytes bytes.
		if (b == null) {
			b = new byte[addBytes];
		} else {
			byte[] bb = new byte[b.length + addBytes];
			System.arraycopy(b, 0, bb, 0, b.length);
			b = bb;
		}
		return b;
	}
	
	//----------------------------------------------------------------------------
    @Override
	public void mouseClicked(MouseEvent e) 
	{
	}

    //----------------------------------------------------------------------------
    @Override
    public void mousePressed(MouseEvent e) {
    	// Starts a zero-length line at the press point. Pressing a scan key without dragging gives
    	// no strip, because neither direction exceeds BORDERWIDTH.
    	m_ptMouse[0] = new Point(e.getX(), e.getY());
    	m_ptMouse[1] = new Point(m_ptMouse[0]);
    	requestFocusInWindow();
    	setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	repaint();
    }

    //----------------------------------------------------------------------------
    @Override
    public void mouseReleased(MouseEvent e) {
    	setCursor(Cursor.getDefaultCursor());
    	repaint();
    }

	//----------------------------------------------------------------------------
    @Override
    public void mouseEntered(MouseEvent e) {
    	// Taking focus on entry lets A and Q reach keyReleased without a click first.
    	requestFocusInWindow();
    }

	//----------------------------------------------------------------------------
    @Override
    public void mouseExited(MouseEvent e) {
    }

    //----------------------------------------------------------------------------
    @Override
    public void mouseDragged(MouseEvent e) {
    	int x = e.getX();
    	int y = e.getY();
    	
    	// Keeps the line strictly horizontal or vertical, whichever the drag favours, and ties go
    	// vertical. From (100,100), dragging to (180,130) gives an end point of (180,100).
    	if (Math.abs(x - m_ptMouse[0].x) > Math.abs(y - m_ptMouse[0].y)) { 
    		m_ptMouse[1].x = x;
    		m_ptMouse[1].y = m_ptMouse[0].y;
    		setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    	} else  {
    		m_ptMouse[1].x = m_ptMouse[0].x;
    		m_ptMouse[1].y = y;
    		setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
    	}
    	
    	// Scrolls so the line's end stays in view while dragging near the viewport edge.
    	Rectangle rc = new Rectangle(m_ptMouse[1].x, m_ptMouse[1].y, 8, 8);
    	scrollRectToVisible(rc);
    	
    	repaint();
    }

    //----------------------------------------------------------------------------
    @Override
    public void mouseMoved(MouseEvent e) {
    }


    //----------------------------------------------------------------------------
    @Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

    //----------------------------------------------------------------------------
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// Scrolls to the next multiple of maxUnitIncrement. At position 37, a step up scrolls 5 to
		// reach 32 and a step down scrolls 11 to reach 48. Already on a multiple, a step up
		// scrolls a full 16.
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL) {
			currentPosition = visibleRect.x;
		} else {
			currentPosition = visibleRect.y;
		}
		if (direction < 0) {
			int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		} else {
			return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
		}
	}

	//----------------------------------------------------------------------------
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// One page minus a unit step, so a strip of the previous view remains visible.
		if (orientation == SwingConstants.HORIZONTAL) {
			return visibleRect.width - maxUnitIncrement;
		} else {
			return visibleRect.height - maxUnitIncrement;
		}
	}

	//----------------------------------------------------------------------------
	@Override
	public boolean getScrollableTracksViewportWidth() {
		// The component keeps its own zoomed size, so the scroll pane shows scrollbars instead of
		// stretching it.
		return false;
	}

	//----------------------------------------------------------------------------
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	//----------------------------------------------------------------------------
	public void setListener(BarcodeListener theListener) {
		m_Listener = theListener;
	}

	//----------------------------------------------------------------------------
	private String byteToBinaryString(int theByte) {
		// Left-pads to eight binary digits with a "b" suffix: 5 becomes 00000101b.
		String s = Integer.toString(theByte, 2);
		int k = 8 - s.length();
		if (k > 0) {
			s = "00000000".substring(0, k)	+ s;
		}
		s += "b";
		return s;
	}

	//----------------------------------------------------------------------------
	private String byteToDecimalString(int theByte) {
		// Pads to three decimal digits with a "d" suffix: 7 becomes 007d and 42 becomes 042d.
		String s = Integer.toString(theByte, 10);
		if (s.length() == 1) {
			s = "00" + s;
		} else if (s.length() == 2) {
			s = "0" + s;
		}
		s+= "d";
		return s;
	}

	//----------------------------------------------------------------------------
	private String byteToHexString(int theByte) {
		// Pads to two lowercase hex digits with an "h" suffix: 10 becomes 0ah.
		String s = Integer.toString(theByte, 16);
		if (s.length() < 2) {
			s = "0" + s;
		}
		s+= "h";
		return s;
	}

	//----------------------------------------------------------------------------
	private String parseProgram() {
		// Walks the program buffer one instruction at a time, reading each instruction's length
		// from its first byte's range, and builds one listing line per instruction. An exception
		// inside the loop ends the listing where it was; the partial text is still sent and
		// returned.
		StringBuilder sb = new StringBuilder();
		m_programLine = new int[m_programBuffer.length];
		m_idxprogramLine = 0;

		try {
			int line = 0;

			for (int idx = 0; idx < m_programBuffer.length; idx++) {

				int b = m_programBuffer[idx] & 0xFF;
				// Records the starting offset of every instruction, zero bytes included, for the
				// printers and exporters.
				m_programLine[m_idxprogramLine++] = idx;

				// ACCOUNT FOR LINE NUMBERS
				if (b == 0) {
					// no line number
				} else if (m_addLineNumber) {
					sb.append(String.format("%03d", ++line));	// Add line numbers
					sb.append(" ");
				}
					
				// instructions with a register or label argument
			    if ( ((b >= 0x90) && (b <= 0x9F)) ||
					 ((b >= 0xA8) && (b < 0xAE)) ||
					 ((b >= 0xCE) && (b <= 0xCF)) )	{
			    	// Overwrites the last character already written with character 0; Math.max
			    	// keeps the range valid when the builder is empty.
			    	if (b == 0xCF) {
						// replace the last character with character 0
						sb.replace(Math.max(0, sb.length()-1), sb.length(), new StringBuilder().append(CharTable41.getChar(0)).toString());
			    	}

			    	sb.append(ByteTable41.getByteCode(b));
					sb.append(" ");	
					idx++;
					b = m_programBuffer[idx] & 0xFF;
					if ((b & 0x80) == 0x80) {
						// indirect
						sb.append("IND");
						sb.append(" ");
						b &= 0x7F;
					}
					
					if ((b >=0x00) && (b <= 0x63)) {
						if (b < 0x0A) {
							sb.append("0");
						}
						sb.append(b);
					} else if ((b >=0x66) && (b <= 0x7F)) {
						String s = "ABCDEFGHIJTZYXLMNOPQ-abcde";
						sb.append(s.charAt(b-0x66));
					}
					sb.append("\n");
			    } else if (b == 0xAE) {					// GTO IND / XEQ IND
					idx++;
					b = m_programBuffer[idx] & 0xFF;
					if ((b & 0x80) == 0x80) {
					    // XEQ IND nn
						sb.append("XEQ IND ");
						b &= 0x7F;
					} else {
						// GTO IND nn
						sb.append("GTO IND ");
					}
					if ((b >=0x00) && (b <= 0x63)) {
						if (b < 0x0A) {
							sb.append("0");
						}
						sb.append(b);
					} else if ((b >=0x66) && (b <= 0x7F)) {
						String s = "ABCDEFGHIJTZYXLMNOPQ-abcde";
						sb.append(s.charAt(b-0x66));
					}
					sb.append("\n");
				} else if ((b >= 0xF0) && (b <= 0xFF)) {			// string
					// The low nibble gives the text length. Any character outside 0x20 to 0x7B,
					// apart from 0x7F, marks the text as synthetic. Synthetic text is followed by
					// " //" and each byte in decimal, so bytes 0x41 0x0A add " // 65 10".
					int k = b & 0x0F;
					sb.append("\"");
					
					byte b1 = m_programBuffer[idx+1];
					boolean synthetic = false;
					for (int n = 0; n < k; n++) {
						idx++;
						b = m_programBuffer[idx] & 0xFF;
						if ((b != 0x7F) && ((b > 0x7B) || (b < 0x20))) {
							synthetic = true;
						}
						sb.append(CharTable41.getChar(b));
					}
					sb.append("\"");

					if (synthetic) {
						sb.append(" //");
						idx -= k;
						for (int n = 0; n < k; n++) {
							idx++;
							b = m_programBuffer[idx] & 0xFF;
							sb.append(' ');
							sb.append(b);
						}
					}
					sb.append("\n");
				} else if ((b >= 0xC0) && (b <= 0xCD)) {
					idx++;
					int jmp = m_programBuffer[idx] & 0xFF;
					idx++;
					b = m_programBuffer[idx] & 0xFF;
					if ((b >= 0xF0) && (b <= 0xFE)) {
						// string
						sb.replace(Math.max(0, sb.length()-1), sb.length(), new StringBuilder().append(CharTable41.getChar(0)).toString());
						sb.append("LBL \"");
						idx++;
						int asn = m_programBuffer[idx] & 0xFF;
						int k = b & 0x0F;
						for (int n = 1; n < k; n++) {
							idx++;
							b = m_programBuffer[idx] & 0xFF;
							sb.append(CharTable41.getChar(b));
						}
						sb.append("\"");
						sb.append("\n");
					} else {
						// END
						sb.append("END");
						sb.append("\n");
						m_programLine[m_idxprogramLine++] = idx + 1;
					}
				} else if ((b >= 0x1D) && (b <= 0x1E)) {
					sb.append(ByteTable41.getByteCode(b));
					idx++;
					int k = m_programBuffer[idx] & 0xFF & 0x0F;
					sb.append(" \"");
					for (int n = 0; n < k; n++) {
						idx++;
						b = m_programBuffer[idx] & 0xFF;
						sb.append(CharTable41.getChar(b));
					}
					sb.append("\"");
					sb.append("\n");
				} else if ((b >= 0xD0) && (b <= 0xEF)) {
					sb.append(ByteTable41.getByteCode(b));	// [pre]

					idx++;
					int c = m_programBuffer[idx] & 0xFF;	// [OP]
					idx++;
					int d = m_programBuffer[idx] & 0xFF;	// [data]

					sb.append(" ");
					sb.append(d & 0x7F);
					sb.append("\n");
				} else if ((b >= 0xA0) && (b <= 0xA7)) {
					idx++;
					int c = m_programBuffer[idx] & 0xFF;

					// The module number takes the low nibble of the first byte as its upper bits
					// and the top two bits of the second byte. The function number is the second
					// byte's low six bits. A2 85 gives XROM 10,5.
					int x = ((b & 0x0F) << 2) | ((c & 0xC0) >> 6);
					int y = c & 0x3F;
					String s = checkXROM(x, y);
					if (m_decodeXROM) {
						if (s != null) {
							sb.append(s);
							if (m_annotateXROM) {
								sb.append(" // XROM " + x + "," + y);
							}
						} else {
							// XROM point
							sb.append("XROM " + x + "," + y);
						}
					} else {
						sb.append("XROM " + x + "," + y);
						if (m_annotateXROM && (s != null)) {
							sb.append(" // ");
							sb.append(s);
						}
					}
					sb.append("\n");
				} else {
					if (b != 0) {
						// The lookahead loop leaves idx on the last byte of the run, so the outer
						// increment continues after it.
						if ((b >= 0x10) && (b <= 0x1C)) {
							// consecutive bytes in this range are joined on one line
							sb.append(ByteTable41.getByteCode(b));
							b = m_programBuffer[idx+1] & 0xFF;
							
							while ((b >= 0x10) && (b <= 0x1C)) {
								sb.append(ByteTable41.getByteCode(b));
								idx++;
								b = m_programBuffer[idx+1] & 0xFF;
							}
							sb.append("\n");
						} else {
							if ((b > 0x00) && (b < 0x10)) {
								// replace the last character with character 0
								sb.replace(Math.max(0, sb.length()-1), sb.length(), new StringBuilder().append(CharTable41.getChar(0)).toString());
							}
							// single byte functions
							sb.append(ByteTable41.getByteCode(b));
							sb.append("\n");
						}
					}
				    // Skips operand bytes so the next step lands on an instruction: one byte after
				    // 0xB1 to 0xBF, two after 0xD0 to 0xDF.
				    if ( (b >= 0xB1) && (b <= 0xBF) ) {
				    	// skip one parameter
				    	idx++;
				    } else if ( (b >= 0xD0) && (b <= 0xDF) ) {
				    	// skip two parameters
				    	idx++;
				    	idx++;
				    }
				}
			}
		} catch (Exception e) {
		}

		// The complete listing replaces the listener's program text each time rather than being
		// appended.
		if (m_Listener != null) {
			m_Listener.replaceProgramData(sb.toString());
		}
		
		return sb.toString();
	}

	//----------------------------------------------------------------------------
	private String checkXROM(int id, int fnid) {
		String s = null;
		
		// The table is rebuilt on every call. Each entry pairs a module number with its names, and
		// checkXROM returns the first non-null result of get, or null when no entry knows the
		// pair.
		XROM[] allROMS = new XROM[] {
				new XROM(0x01, new String[] { "-MATRIX", "SIMEQ", "VCOL", "VMAT", "PVT", "DET",
												"INV", "EDIT", "SOLVE", "SOL", "POLY", "ROOTS",
												"INTG", "DIFEQ", "FOUR", "C+", "C-", "C*", "C/",
												"MAGZ", "CINV", "Z^N", "Z^1/N", "E^Z", "LNZ",
												"A^Z", "LOGZ", "Z^W", "Z^1/W", "SINZ", "COSZ",
												"TANZ", "SINH", "COSH", "TANH", "ASINH", "ACOSH",
												"ATANH", "SSS", "ASA", "SAA", "SAS", "SSA",
												"TRANS", "*FN" }),
				new XROM(0x04, new String[] { "-FINANCE 1C", "MONEY", "IRR", "MIRR", "NPV", "AMORT",
												"SL", "DB", "SOYD", "BOND", "DAYS", "*N", "*I", "*PV",
												"*PMT", "*FV", "*IRR", "MIRR", "*NPY", "*AMORT", "*SL",
												"*DB", "*SOYD", "*PRC", "*YLD", "*DAYS", "*BGN", "*SIZE",
												"*DATA", "*DATAl", "*OUT", "*TGL", "*TGL1", "*Y/N", "$ENG" }),
				new XROM(0x05, new String[] {"-ZENROM 3B", "CLMM", "CLXM", "CODE", "DECODE", "LASTP", "MCED",
												"NOP", "NRCLM", "NRCLX", "NSTOM", "RAMED", "TOGF" }),
				new XROM(0x11, new String[] { "-PLOTTER 1A", "CLIPUU", "CSIZE", "CSIZEO", "DGSIZE", "DRAW",	"FRAME", "GCLEAR", "IDRAW", "IMOVE", "IPLOT",
												"LABEL", "LDIR", "LIMIT", "LOCATD", "LOCATE", "LORG", "LTYPE", "LTYPEO", "LXAXIS", "LYAXIS",
												"MOVE", "PEN", "PENDN", "PENUP", "PINIT", "PLOT", "PLREGX", "RATIO", "RPLOT", "SCALE",
												"SETGU", "SETUU", "TICLEN", "UNCLIP", "WHERE", "XAXIS", "XAXISO", "YAXIS", "YAXISO"	}),
				new XROM(0x12, new String[] { "-PLOTTER 2A", "PCLBUF", "PDIR", "PRCL", "NEWPLOT", "REPLOT", "PLINIT", "PLTUXY", "PLANOT",
												"Y?", "X?", "BC", "BCA", "BCM", "BCCKSM", "BCO", "BCP", "BCREGX", "BCSIZE", "BCX", "BCXS" }),
				new XROM(0x0A, new String[] { "C PPC 1981",	"MK", "1K", "+K", "F?", "LF",
								"CK", "VA", "UD", "PK", "A?", "DC", "ML", "RF", "\u2211?", "S?",
								"C?", "DT", "AD", "XE", "HD", "\u2211C", "LB", "L-", "-8", "XD", "VM",
								"EX", "MT", "DS", "VS", "EP", "TN", "CX", "CU", "CD", "VK", "AL",
								"NC", "SU", "NH", "HN", "BL", "FL", "BI", "IP", "PS", "T1", "MS",
								"IF", "CB", "RT", "PD", "DP", "QR", "2D",
								"SX", "RX", "OM", "PA", "GE", "Ab", "E?", "FI" }),
				new XROM(0x16, new String[] { "-HP-IL_DEV", "A-BUF", "A=BUF?", "A=BUFX?", "AAD", "AAU",
												"AIPT", "BSIZE?", "BSIZEX", "BUF-AX", "BUF-RGX", "BUF-XA", "BUF-XB", "CF33",
												"CMD", "DDL", "DDT", "FRAV?", "FRNS?", "GET", "GTL", "IDY", "IFCR",
												"IFC", "INBIN", "INBUFX", "LAD", "LPD", "MIPT", "MONITOR", "NRD", "NRE",
												"ORAV?", "OUTBIN", "OUTBINY", "OUTBUFX", "PT=", "PT?", "PRBYTES", "PRFRMS",
												"REN", "RFRM", "RG-BUFX", "RG=BUF?", "RREG", "SAI", "SCOPE", "SDA", "SDC",
												"SDI", "SF33", "SRQR?", "SST", "TAD", "TCT", "UNL", "UNT", "WFRM",
												"WREG", "X-BUF", "X=BUF?", "X<>FLAG"}),
				new XROM(0x17, new String[] {"-X_MASS 1A", "COPYFL", "DIRX", "FLLENG", "FLTYPE", "MCOPY", "MCOPYPV",
												"MVERIFY", "-X_EXT_FCN", "ALENGIO", "ANUMDEL", "ATOXL", "ATOXR", "ATOXX", "XTOAL",
												"XTOAR", "X<>FIO", "YTOAX", "-X_CTRL_FNS", "AID", "CLRDEV", "CLRLOOP", "DEVL", "DEVT",
												"FINDAID", "ID", "INAC", "INACL", "INAE", "INAN", "INXB", "INP", "LOCK", "NLOOP",
												"NOTREM", "OUTAC", "OUTACL", "OUTAE", "OUTAN", "OUTAX", "OUTP", "POLL", "POLLD",
												"POLLE", "POLLUNC", "RECSEL", "SRQ?", "STAT", "XFER", "XFERC", "XFERCL", "XFERE",
												"XFERN", "-ADV_CTL_FN", "ADROFF", "ADRON", "DDL", "DDT", "LAD", "SEND", "TAD",
												"UNL", "UNT"}),
				new XROM(0x18, new String[] {"-IL_DEV 2", "AND", "ASIZE?", "A-XL", "A-XR", "A-XX", "BININ", "BINVIEW",
												"BIT?", "HEXIN", "HEXVIEW", "NOT", "OR", "OCTIN", "OCTVIEW", "ROMCHKX",	"ROTXY",
												"XOR", "X-AL", "X-AR", "Y-AX" }),
				new XROM(0x19, new String[] {"-EXT_FCN 1B", "ALENG", "ANUM", "APPCHR", "APPREC", "ARCLREC", "AROT", "ATOX", "CLFL",
												"CLKEYS", "CRFLAGS", "CRFLD", "DELCHR", "DELREC", "EMDIR", "FLSIZE", "GETAS", "GETKEY",
												"GETP", "GETR", "GETREC", "GETRX", "GETSUB", "GETX", "INSCHR", "INSREC", "PASN", "PCLPS",
												"POSA", "POSFL", "PSIZE", "PURFL", "RCFLAG", "RCLPT", "RCLPTA", "REGMOVE", "REGSWAP",
												"SAVEAS", "SAVEP", "SAVER", "SAVERX", "SAVEX", "SEEKPT", "SEEKPTA", "SIZE?", "STOFLAG",
												"X<>F", "XTOA", "-", "ASROOM", "CLRGX", "ED", "EMDIRX", "EMROOM", "GETKEYX", "RESZFL",
												"EREG?", "X=NN", "XNN?", "X<NN?", "X<=NN?", "X>NN?", "X>=NN?"}),
				new XROM(0x1A, new String[] {"-TIME C", "ADATE", "ALMCAT", "ALMNOW", "ATIME", "ATIME24", "CLK12", "CLK24", "CLKT",
												"CLKTD", "CLOCK", "CORRECT", "DATE", "DATE+", "DDAYS", "DMY", "DOW", "MDY", "RCLAF",
												"RCLSW", "RUNSW", "SETAF", "SETDATE", "SETIME", "SETSW", "STOPSW", "SW", "T+X", "TIME",
												"XYZALM", "--", "CLALMA", "CLALMX", "CLRALMS", "RCLALM", "SWPT" }),
				new XROM(0x1B, new String[] { "-WAND 1E", "WNDDTA", "WNDDTX", "WNDLNK", "WNDSUB", "WNDSCN", "WNDTST" }),
				new XROM(0x1C, new String[] {"-MASS_ST 1H", "CREATE", "DIR", "NEWM", "PURGE", "READA", "READK", "READP", "READR", "READRX",
												"READS", "READSUB", "RENAME", "SEC", "SEEKR", "UNSEC", "VERIFY", "WRTA", "WRTK", "WRTP", "WRTPV",
												"WRTR", "WRTRX", "WRTS", "ZERO", "--", "-CTRL_FNS", "AUTOIO", "FINDID", "INA", "IND", "INSTAT",
												"LISTEN", "LOCAL", "MANIO", "OUTA", "PWRDN", "PWRUP", "REMOTE", "SELECT", "STOPIO", "TRIGGER" }),
				new XROM(0x1D, new String[] {"-PRINTER 3B", "ACA", "ACCHR", "ACCOL", "ACSPEC", "ACX", "BLDSPEC", "LIST", "PRA", "PRAXIS", "PRBUF",
												"PRFLAGS", "PRKEYS", "PRP", "PRPLOT", "PRPLOTP", "PRREG", "PRREGX", "PR\u2211", "PRSTK", "PRX", "REGPLOT",
												"SKPCHR", "SKPCOL", "STKPLOT", "FMT", "--", "DELAY", "MSN", "MAPOFF", "MAPON", "NORM", "PRTOFF", "PRTON",
												"RESETP", "STARTU", "STOPU", "TESTP", "TRACE" }),
				new XROM(0x1E, new String[] {"-CARD_RDR 1E", "MRG", "RDTA", "RDTAX", "RSUB", "VER", "WALL", "WDTA", "WDTAX", "WPRV", "WSTS", "7CLREG",
												"7DSP0", "7DSP1", "7DSP2", "7DSP3", "7DSP4", "7DSP5", "7DSP6", "7DSP7", "7DSP8", "7DSP9", "7DSPI",
												"7DSZ", "7DSZI", "7ENG", "7FIX", "7GSBI", "7GTOI", "7ISZ", "7ISZI", "7P<>S", "7PRREG", "7PRSTK", "7PRTX",
												"7RCL\u2211", "7SCI" })
				};

		
		for (XROM theROM: allROMS) {
			s = theROM.get(id, fnid);
			if (s != null) {
				// found the ROM and the function
				break;
			}
		}
		return s;
	}

	//----------------------------------------------------------------------------
	public boolean isProgramAvailable() {
		// A null buffer or an empty one both count as no program, and every export and print
		// method below checks this first.
		if ((m_programBuffer != null) && (m_programBuffer.length > 0)) {
			return true;
		}
		return false;
	}
		
	//----------------------------------------------------------------------------
	public void printBarcode(String description) {
		if (isProgramAvailable()) {
			// m_programLine comes from the last parseProgram run, which follows every buffer
			// change through handleThreeByteCode or setProgramBinary.
			BarcodePrinter bp = new BarcodePrinter();
			bp.setBarHeight(m_barcodeHeight);
			bp.setRowsPerPage(m_rowsPerPage);
			bp.process(description, m_programBuffer, m_programLine);
		}
	}
	
	//----------------------------------------------------------------------------
	public void exportBarcodeImage(String description, String basePath, String sExtension) {
		if (isProgramAvailable()) {
			BarcodeImager bp = new BarcodeImager();
			bp.setBarHeight(m_barcodeHeight);
			bp.setRowsPerPage(m_rowsPerPage);
			bp.setBasePath(basePath);
			bp.setExtension(sExtension);
			bp.process(description, m_programBuffer, m_programLine);
		}
	}

	//----------------------------------------------------------------------------
	public void printProgram(String description) {
		if (isProgramAvailable()) {
			final String t = description;
			// The listing text is built now on the calling thread. Printing runs later on the
			// event thread and reads m_columns and m_Spacing when it executes.
			final String s = getProgramText();			
			try {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ProgramPrinter pp = new ProgramPrinter(t);
						pp.setColumnCount(m_columns);
						pp.setLineHeight(m_Spacing);
						pp.printProgram(s);
					}
				}
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//----------------------------------------------------------------------------
	public String getProgramText() {
		// Re-parses the buffer, which also pushes the listing to the listener again.
		return parseProgram();
	}

	//----------------------------------------------------------------------------
	public String getProgramPS(String name) {
		String s = null;
		if (isProgramAvailable()) {
			ExportPS ps = new ExportPS();
			ps.setBarHeight(m_barcodeHeight);
			ps.setRowsPerPage(m_rowsPerPage);
			ps.process(name, m_programBuffer, m_programLine);
			s = ps.toPostscript();
		}
		return s;
	}

	//----------------------------------------------------------------------------
	public byte[] getProgramBinary() {
		// Returns the internal array itself, so changes by the caller alter the stored program.
		return m_programBuffer;
	}

	//----------------------------------------------------------------------------
	public void setProgramBinary(byte[] program) {
		// Takes the given array as the buffer and re-parses it. The row count and chained checksum
		// are left as they are.
		m_programBuffer = program;
		m_idxProgramBuffer = m_programBuffer.length;
		parseProgram();
		if (m_Listener != null) {
			m_Listener.setProgramStatusMessage("Program bytes: " + m_idxProgramBuffer + ".");
		}
	}
	
	//----------------------------------------------------------------------------
	public String getProgramDat() {
		// Text form: four hex digits of length, two per byte, then two digits holding the low byte
		// of the sum of the length's two bytes and all data bytes. {0x01, 0xFF} gives 000201FF02,
		// since 2 + 1 + 255 = 258 and 258 & 0xFF = 0x02. Formatter writes a negative byte as its
		// unsigned two digits.
		String s = null;
		if (isProgramAvailable()) {
			StringBuilder sb = new StringBuilder();
			int chk = 0;
			sb.append(String.format("%04X", m_programBuffer.length));
			chk += m_programBuffer.length & 0xFF;
			chk += (m_programBuffer.length >> 8) & 0xFF;
			
			for (int i = 0; i < m_programBuffer.length; i++) {
				sb.append(String.format("%02X", m_programBuffer[i]));
				chk += m_programBuffer[i] & 0xFF;
			}
			sb.append(String.format("%02X", chk & 0xFF));
			s = sb.toString();
		}
		return s;
	}
	
	//----------------------------------------------------------------------------
	public boolean setProgramDat(String program) {
		boolean success = false;
		// Reads the four-digit hex length first; a string shorter than four characters or with
		// non-hex digits throws to the caller.
		int length = Integer.parseInt((String) program.subSequence(0, 4), 16);
		// 4 length digits, 2 digits per byte, 2 checksum digits
		if (program.length() >= length * 2 + 6) {
			// Recomputes the checksum the way getProgramDat builds it; characters after the
			// checksum are ignored.
			int chk = 0;
			chk += length & 0xFF;
			chk += (length >> 8) & 0xFF;
			byte[] b = new byte[length];
			int idx = 0;
			
			for (int i = 4; i < 2*length+4; i+=2) {
				String s = program.substring(i, i+2);
				byte bb = (byte) (Integer.parseInt(s, 16) & 0xFF);
				b[idx++] = bb;
				chk += bb & 0xFF;
			}
			
			String s = program.substring(2*length+4, 2*length+4+2);
			int chk2 = Integer.parseInt(s, 16);
			// The program is replaced only when the checksum matches; otherwise the current buffer
			// stays and false is returned.
			if ((chk & 0xFF) == (chk2 & 0xFF)) {
				setProgramBinary(b);
				success = true;
			}
		}
		return success;
	}

	//----------------------------------------------------------------------------
	private void debugPrint(String s) {
		// All diagnostic output goes to standard output unconditionally.
		System.out.print(s);
	}

	//----------------------------------------------------------------------------
	private void debugPrintln(String s) {
		debugPrint(s);
		debugPrint("\n");
	}

	//----------------------------------------------------------------------------
	public void setSpaceAvgCount(int n) {
		m_SpaceAvgCount = n;
	}

	//----------------------------------------------------------------------------
	public int getSpaceAvgCount() {
		return m_SpaceAvgCount;
	}

	//----------------------------------------------------------------------------
	public void setBarcodeHeight(int barcodeHeight) {
		// Bar height and rows per page are passed to the barcode printer, image exporter and
		// PostScript exporter.
		m_barcodeHeight = barcodeHeight;
	}

	//----------------------------------------------------------------------------
	public int getBarcodeHeight() {
		return m_barcodeHeight;
	}

	//----------------------------------------------------------------------------
	public void setBarcodeRowsPerPage(int rowsPerPage) {
		m_rowsPerPage = rowsPerPage;
	}

	//----------------------------------------------------------------------------
	public int getBarcodeRowsPerPage() {
		return m_rowsPerPage;
	}

	//----------------------------------------------------------------------------
	public void setProgramLineHeight(int spacing) {
		m_Spacing = spacing;
	}

	//----------------------------------------------------------------------------
	public int getProgramLineHeight() {
		return m_Spacing;
	}

	//----------------------------------------------------------------------------
	public void setProgramColumnCount(int columns) {
		m_columns = columns;
	}

	//----------------------------------------------------------------------------
	public int getProgramColumnCount() {
		return m_columns;
	}

	//----------------------------------------------------------------------------
	public void setContrast(float contrast) {
		// Takes effect on the next setImage call; the image already shown is not rescaled.
		m_contrast = contrast;
	}

	//----------------------------------------------------------------------------
	public float getContrast() {
		return m_contrast;
	}

	//----------------------------------------------------------------------------
	public void setEdgeFilter(boolean filter) {
		// Sets the static flag, which changes the next setImage of every ImagePanel instance.
		m_filter = filter;
	}

	//----------------------------------------------------------------------------
	public boolean getEdgeFilter() {
		return m_filter;
	}

	//----------------------------------------------------------------------------
	public void setRotation(boolean rotate) {
		// Applies only when the next image is loaded; rotate() turns the current one.
		m_rotate = rotate;
	}

	//----------------------------------------------------------------------------
	public boolean getRotation() {
		return m_rotate;
	}

	//----------------------------------------------------------------------------
	public void rotate() {
		// Requires a loaded image. It turns the current image a quarter turn with the same mapping
		// as setImage, swapping width and height.
		int h = m_Image.getHeight();
		int w = m_Image.getWidth();		
		BufferedImage rgbImage = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
		g2d.translate(0, w);
		g2d.rotate(-Math.PI / 2);
		g2d.drawImage(m_Image, 0, 0, getParent());
		m_Image = rgbImage;
		repaint();
	}

}
