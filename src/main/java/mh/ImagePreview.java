/*
 * Shows a thumbnail of the file a JFileChooser currently has selected, as an accessory component.
 * The constructor subscribes to the chooser's selected-file property. Each change decodes the file
 * with ImageIO, scales it, and stores the result in the one shared thumbnail field. paintComponent
 * draws that field centred, or draws nothing while it is null.
 */
package mh;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of a file chooser that shows the selected image scaled into a box about 100 pixels
 * wide.
 */
@SuppressWarnings("serial")
public class ImagePreview extends JComponent implements PropertyChangeListener {

	private static final int WIDTH = 100;

	private Image m_thumbnail = null;

	public ImagePreview(JFileChooser theFileChooser) {
		setPreferredSize(new Dimension(WIDTH, WIDTH));
		theFileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		File f = (File) e.getNewValue();
		// The old thumbnail is cleared first, so a directory, a failed read or an unreadable
		// format leaves an empty box instead of the previous image.
		m_thumbnail = null;
		// Nothing is shown for a directory or a file that is no image.
		if (f != null && f.isFile()) {
			try {
				BufferedImage bi = ImageIO.read(f);
				if (bi != null) {
					// fits the image into the box, keeping its aspect ratio
					double scale = (WIDTH - 10.0) / Math.max(bi.getWidth(), bi.getHeight());
					// With a 400x200 image, scale is 90/400 = 0.225, giving 90x45. The max(1, ...)
					// keeps a very thin image at least one pixel in each direction.
					int w = Math.max(1, (int) (bi.getWidth() * scale));
					int h = Math.max(1, (int) (bi.getHeight() * scale));
					m_thumbnail = bi.getScaledInstance(w, h, Image.SCALE_SMOOTH);
				}
			} catch (IOException ex) {
			}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (m_thumbnail != null) {
			// The offset centres the thumbnail, and max(0, ...) pins it to the top-left corner
			// when the component is smaller than the image.
			int x = Math.max(0, (getWidth() - m_thumbnail.getWidth(null)) / 2);
			int y = Math.max(0, (getHeight() - m_thumbnail.getHeight(null)) / 2);
			g.drawImage(m_thumbnail, x, y, this);
		}
	}
}
