/*
 * Shows a dialog with three bar charts stacked one above the other, each filled from an array of
 * widths. The constructor builds the panels and a close button. setData then turns each width
 * array into consecutive bar positions and passes positions, widths and a caption to its chart.
 * The three chart panels are created in the constructor, so setData works on any constructed
 * instance.
 */
package mh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class Statistics extends JDialog {
	
	private static final long serialVersionUID = -7391619421100481513L;
	
	private final JPanel m_contentPanel = new JPanel();
	private BarPanel m_barPanel;
	private BarPanel m_spacePanel;
	private BarPanel m_relWidthPanel;
	
	/**
	 * Create the dialog.
	 */
	public Statistics() {
		
		// icon
		setIconImage(Toolkit.getDefaultToolkit().getImage(Statistics.class.getResource("/resources/sticon.png")));

		// The dialog does not take focus when it is shown.
		setAutoRequestFocus(false);
		setTitle(Messages.getString("Statistics.0")); //$NON-NLS-1$
		setBounds(100, 100, 360, 400);
		getContentPane().setLayout(new BorderLayout());
		m_contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(m_contentPanel, BorderLayout.CENTER);
		// Zero rows with one column lets the grid hold as many rows as panels are added, so the
		// three charts stack vertically at equal height.
		m_contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		// chart bars
		{
			m_barPanel = new BarPanel();
			m_barPanel.setBorder(new MatteBorder(2, 2, 2, 2, Color.WHITE));
			m_contentPanel.add(m_barPanel);
		}
		// chart spaces
		{
			m_spacePanel = new BarPanel();
			m_spacePanel.setBorder(new MatteBorder(2, 2, 2, 2, Color.WHITE));
			m_contentPanel.add(m_spacePanel);
		}
		// chart relative width
		{
			m_relWidthPanel = new BarPanel();
			m_contentPanel.add(m_relWidthPanel);
		}
		
		// buttons: cancel
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Messages.getString("button.0")); //$NON-NLS-1$
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Statistics.this.dispose();
					}
				});
				// Alt+C fires the button, and because it is the root pane's default button, Enter
				// fires it too.
				okButton.setMnemonic('C');
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
	}
	
	/**
	 * set the statistics data to chart
	 */
	public void setData (int minBar, 
			             int maxBar, 
			             int[] markWidth, 
			             int minSpace, 
			             int maxSpace, 
			             int[] spaceWidth, 
			             int relMinBar, 
			             int relMaxBar, 
			             int[] relMarkWidth, 
			             int lo, 
			             int hi) 
	{
		// finished lines to draw
		{
			int[] x = new int[markWidth.length];
			for (int i=0; i<markWidth.length; i++) {
				// Positions start at minBar and step by one, so minBar 3 with four widths gives x
				// values 3, 4, 5 and 6, and markWidth[i] is drawn at minBar+i.
				x[i] = minBar + i;
			}
			m_barPanel.setBars(x, markWidth, Messages.getString("Statistics.3")); //$NON-NLS-1$
		}
		
		// spaces between lines to drawn lines
		{
			int[] x = new int[spaceWidth.length];
			for (int i=0; i<spaceWidth.length; i++) {
				// This uses the same mapping as above, offset by minSpace.
				x[i] = minSpace + i;
			}
			m_spacePanel.setBars(x, spaceWidth, Messages.getString("Statistics.4")); //$NON-NLS-1$
		}

		// finished lines to drawn lines (normalized)
		{
			int[] x = new int[relMarkWidth.length];
			for (int i=0; i<relMarkWidth.length; i++) {
				// This is offset by relMinBar, so the array length alone sets how many bars
				// appear.
				x[i] = relMinBar + i;
			}
			m_relWidthPanel.setBars(x, relMarkWidth, Messages.getString("Statistics.5")); //$NON-NLS-1$
		}		
	}
	
	/**
	 * @param s String to debug print
	 */
	private void debugPrint (String s) {
		System.out.print(s);
	}

	/**
	 * @param s String to debug print
	 */
	private void debugPrintln (String s) {
		// Appends a newline after the text through debugPrint, so both parts go to standard
		// output.
		debugPrint(s);
		debugPrint("\n"); //$NON-NLS-1$
	}

}
