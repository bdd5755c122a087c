/*
 * Builds a Swing settings dialog whose nine options live in text fields and check boxes, grouped
 * in titled panels stacked down the window. setOptions loads the controls from an int array, and
 * getOptions reads them back into a fresh array with the same index layout, with contrast stored
 * as hundredths. The OK button only forwards a null event to the listener given through
 * setListener; it neither reads, checks nor closes anything, so that listener is where getOptions
 * and dispose have to be called. Cancel disposes the dialog and leaves the stored values
 * untouched.
 */
package mh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = -2226629615682552406L;
	/**
	 * Holds all option groups; the constructor gives it a vertical BoxLayout, so groups appear top
	 * to bottom in the order they are added, not the order they are built.
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * Index 0 of the options array; like the other integer fields, its text must parse as an int,
	 * or getOptions throws.
	 */
	private JTextField txtProgramSpacing;
	private JTextField txtBarcodeHeight;
	/**
	 * Index 1 of the options array.
	 */
	private JTextField txtNumberOfColumns;
	/**
	 * Stays null until setListener is called; while null, pressing OK has no effect at all.
	 */
	private ActionListener m_listener = null;
	/**
	 * Index 2 of the options array.
	 */
	private JTextField txtScanAverage;
	/**
	 * Index 4 of the options array, while txtBarcodeHeight holds index 3.
	 */
	private JTextField txtRowsPerPage;
	/**
	 * Index 6, shown as a decimal but exchanged as an int scaled by 100, so 150 appears here as
	 * "1.5".
	 */
	private JTextField txtContrast;
	/**
	 * Indexes 5, 7 and 8 in declaration order; each maps to 1 when selected and 0 otherwise.
	 */
	private JCheckBox cbApplyEdgeFilter;
	private JCheckBox cbRotateImage;
	private JCheckBox cbUsePrinterFont;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Shows the dialog on its own with the default field texts; no listener is set, so OK does
		// nothing and only Cancel or the window close button ends it.
		try {
			SettingsDialog dialog = new SettingsDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			// Any failure while building or showing the dialog is only printed, so main returns
			// normally.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns the OK button back into a no-op.
	 */
	public void setListener(ActionListener theListener) {
		m_listener = theListener;
	}
	/**
	 * Create the dialog.
	 */
	public SettingsDialog() {
		// Closing the window disposes it just as Cancel does, without notifying the listener.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("SettingsDialog.48")); //$NON-NLS-1$
		// Places the window 100 pixels from the screen's top left and sizes it 520 by 480.
		setBounds(100, 100, 520, 480);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel pnlProgramPrintout = new JPanel();
			pnlProgramPrintout.setFont(new Font("Tahoma", Font.BOLD, 11)); //$NON-NLS-1$
			// A null font lets the look and feel choose the title font, while the title text is
			// drawn in dark blue (0, 0, 128); the other groups repeat this border.
			pnlProgramPrintout.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Messages.getString("SettingsDialog.3"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128))); //$NON-NLS-1$ //$NON-NLS-2$
			GridBagLayout gbl_pnlProgramPrintout = new GridBagLayout();
			// Three grid columns of label, field and unit label; these are minimum widths, and
			// equal weights share any extra width evenly among them.
			gbl_pnlProgramPrintout.columnWidths = new int[]{132, 64, 132};
			gbl_pnlProgramPrintout.rowHeights = new int[]{30, 30};
			gbl_pnlProgramPrintout.columnWeights = new double[]{1.0, 1.0, 1.0};
			// Zero row weights keep both rows at their natural height, so extra vertical space
			// goes to the glue between groups instead.
			gbl_pnlProgramPrintout.rowWeights = new double[]{0.0, 0.0};
			pnlProgramPrintout.setLayout(gbl_pnlProgramPrintout);
			{
				JLabel lblLineHeight = new JLabel(Messages.getString("SettingsDialog.4")); //$NON-NLS-1$
				lblLineHeight.setHorizontalAlignment(SwingConstants.RIGHT);
				GridBagConstraints gbc_lblLineHeight = new GridBagConstraints();
				gbc_lblLineHeight.anchor = GridBagConstraints.EAST;
				gbc_lblLineHeight.insets = new Insets(0, 0, 5, 5);
				gbc_lblLineHeight.gridx = 0;
				gbc_lblLineHeight.gridy = 0;
				pnlProgramPrintout.add(lblLineHeight, gbc_lblLineHeight);
			}
			{
				txtProgramSpacing = new JTextField();
				txtProgramSpacing.setColumns(8);
				txtProgramSpacing.setAlignmentX(0.0f);
				txtProgramSpacing.setMinimumSize(new Dimension(32, 24));
				txtProgramSpacing.setPreferredSize(new Dimension(64, 24));
				// Default shown until setOptions overwrites it.
				txtProgramSpacing.setText("24"); //$NON-NLS-1$
				GridBagConstraints gbc_txtProgramSpacing = new GridBagConstraints();
				gbc_txtProgramSpacing.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtProgramSpacing.insets = new Insets(0, 0, 5, 5);
				gbc_txtProgramSpacing.gridx = 1;
				gbc_txtProgramSpacing.gridy = 0;
				pnlProgramPrintout.add(txtProgramSpacing, gbc_txtProgramSpacing);
			}
			{
				JLabel lblPoints = new JLabel(Messages.getString("SettingsDialog.6")); //$NON-NLS-1$
				GridBagConstraints gbc_lblPoints = new GridBagConstraints();
				gbc_lblPoints.insets = new Insets(0, 0, 5, 0);
				gbc_lblPoints.anchor = GridBagConstraints.WEST;
				gbc_lblPoints.gridx = 2;
				gbc_lblPoints.gridy = 0;
				pnlProgramPrintout.add(lblPoints, gbc_lblPoints);
			}
			// BoxLayout must be given the same container it lays out; it is set before anything is
			// added to contentPanel.
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			{
				Component verticalGlue_3 = Box.createVerticalGlue();
				// Glue starts with a zero preferred size; giving it 16 makes a 16 pixel gap at
				// preferred size that still grows when the window is taller.
				verticalGlue_3.setPreferredSize(new Dimension(0, 16));
				contentPanel.add(verticalGlue_3);
			}
			{
				// Although built after pnlProgramPrintout, this group is added first, so it is the
				// topmost group in the window.
				JPanel pnlImage = new JPanel();
				pnlImage.setFont(new Font("Tahoma", Font.BOLD, 11)); //$NON-NLS-1$
				pnlImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Messages.getString("SettingsDialog.9"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128))); //$NON-NLS-1$ //$NON-NLS-2$
				contentPanel.add(pnlImage);
				GridBagLayout gbl_pnlImage = new GridBagLayout();
				gbl_pnlImage.columnWidths = new int[]{132, 64, 132};
				gbl_pnlImage.rowHeights = new int[]{30, 30};
				gbl_pnlImage.columnWeights = new double[]{1.0, 1.0, 1.0};
				gbl_pnlImage.rowWeights = new double[]{0.0, 0.0};
				pnlImage.setLayout(gbl_pnlImage);
				{
					cbApplyEdgeFilter = new JCheckBox(Messages.getString("SettingsDialog.10")); //$NON-NLS-1$
					GridBagConstraints gbc_cbApplyEdgeFilter = new GridBagConstraints();
					gbc_cbApplyEdgeFilter.anchor = GridBagConstraints.WEST;
					gbc_cbApplyEdgeFilter.insets = new Insets(0, 0, 5, 5);
					gbc_cbApplyEdgeFilter.gridx = 0;
					gbc_cbApplyEdgeFilter.gridy = 0;
					pnlImage.add(cbApplyEdgeFilter, gbc_cbApplyEdgeFilter);
				}
				{
					cbRotateImage = new JCheckBox(Messages.getString("SettingsDialog.11")); //$NON-NLS-1$
					GridBagConstraints gbc_cbRotateImage = new GridBagConstraints();
					gbc_cbRotateImage.anchor = GridBagConstraints.WEST;
					// Spans columns 1 and 2, so the check box text can run past the narrow 64
					// pixel field column.
					gbc_cbRotateImage.gridwidth = 2;
					gbc_cbRotateImage.insets = new Insets(0, 0, 5, 0);
					gbc_cbRotateImage.gridx = 1;
					gbc_cbRotateImage.gridy = 0;
					pnlImage.add(cbRotateImage, gbc_cbRotateImage);
				}
				{
					JLabel lblIncreaseContrast = new JLabel(Messages.getString("SettingsDialog.12")); //$NON-NLS-1$
					lblIncreaseContrast.setHorizontalAlignment(SwingConstants.RIGHT);
					GridBagConstraints gbc_lblIncreaseContrast = new GridBagConstraints();
					gbc_lblIncreaseContrast.anchor = GridBagConstraints.EAST;
					gbc_lblIncreaseContrast.insets = new Insets(0, 0, 5, 5);
					gbc_lblIncreaseContrast.gridx = 0;
					gbc_lblIncreaseContrast.gridy = 1;
					pnlImage.add(lblIncreaseContrast, gbc_lblIncreaseContrast);
				}
				{
					txtContrast = new JTextField();
					// "1.0" corresponds to the stored value 100 in options index 6.
					txtContrast.setText("1.0"); //$NON-NLS-1$
					txtContrast.setPreferredSize(new Dimension(64, 24));
					txtContrast.setMinimumSize(new Dimension(32, 24));
					txtContrast.setColumns(8);
					txtContrast.setAlignmentX(0.0f);
					GridBagConstraints gbc_txtContrast = new GridBagConstraints();
					gbc_txtContrast.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtContrast.insets = new Insets(0, 0, 5, 5);
					gbc_txtContrast.gridx = 1;
					gbc_txtContrast.gridy = 1;
					pnlImage.add(txtContrast, gbc_txtContrast);
				}
				{
					JLabel lblValuesOf = new JLabel(Messages.getString("SettingsDialog.14")); //$NON-NLS-1$
					GridBagConstraints gbc_lblValuesOf = new GridBagConstraints();
					gbc_lblValuesOf.insets = new Insets(0, 0, 5, 0);
					gbc_lblValuesOf.anchor = GridBagConstraints.WEST;
					gbc_lblValuesOf.gridx = 2;
					gbc_lblValuesOf.gridy = 1;
					pnlImage.add(lblValuesOf, gbc_lblValuesOf);
				}
			}
			{
				Component verticalGlue_1 = Box.createVerticalGlue();
				verticalGlue_1.setPreferredSize(new Dimension(0, 16));
				contentPanel.add(verticalGlue_1);
			}
			// Added only here, after the image group and its gap, which fixes its place as the
			// second group; its second row is still added below, since GridBagLayout places by
			// constraints, not by add order.
			contentPanel.add(pnlProgramPrintout);
			{
				JLabel lblNumberOfColumns = new JLabel(Messages.getString("SettingsDialog.15")); //$NON-NLS-1$
				lblNumberOfColumns.setHorizontalAlignment(SwingConstants.RIGHT);
				GridBagConstraints gbc_lblNumberOfColumns = new GridBagConstraints();
				gbc_lblNumberOfColumns.anchor = GridBagConstraints.EAST;
				// A zero bottom inset on this last row avoids extra space under the group, unlike
				// the first row's 5.
				gbc_lblNumberOfColumns.insets = new Insets(0, 0, 0, 5);
				gbc_lblNumberOfColumns.gridx = 0;
				gbc_lblNumberOfColumns.gridy = 1;
				pnlProgramPrintout.add(lblNumberOfColumns, gbc_lblNumberOfColumns);
			}
			{
				txtNumberOfColumns = new JTextField();
				txtNumberOfColumns.setText("24"); //$NON-NLS-1$
				txtNumberOfColumns.setPreferredSize(new Dimension(64, 24));
				txtNumberOfColumns.setMinimumSize(new Dimension(32, 24));
				txtNumberOfColumns.setColumns(8);
				txtNumberOfColumns.setAlignmentX(0.0f);
				GridBagConstraints gbc_txtNumberOfColumns = new GridBagConstraints();
				gbc_txtNumberOfColumns.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNumberOfColumns.insets = new Insets(0, 0, 0, 5);
				gbc_txtNumberOfColumns.gridx = 1;
				gbc_txtNumberOfColumns.gridy = 1;
				pnlProgramPrintout.add(txtNumberOfColumns, gbc_txtNumberOfColumns);
			}
			{
				JLabel lblColumnsPerPage = new JLabel(Messages.getString("SettingsDialog.17")); //$NON-NLS-1$
				GridBagConstraints gbc_lblColumnsPerPage = new GridBagConstraints();
				gbc_lblColumnsPerPage.anchor = GridBagConstraints.WEST;
				gbc_lblColumnsPerPage.gridx = 2;
				gbc_lblColumnsPerPage.gridy = 1;
				pnlProgramPrintout.add(lblColumnsPerPage, gbc_lblColumnsPerPage);
			}
			{
				Component verticalGlue = Box.createVerticalGlue();
				verticalGlue.setPreferredSize(new Dimension(0, 16));
				contentPanel.add(verticalGlue);
			}
			{
				JPanel pnlBarcodePrintout = new JPanel();
				pnlBarcodePrintout.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Messages.getString("SettingsDialog.19"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128))); //$NON-NLS-1$ //$NON-NLS-2$
				contentPanel.add(pnlBarcodePrintout);
				GridBagLayout gbl_pnlBarcodePrintout = new GridBagLayout();
				gbl_pnlBarcodePrintout.columnWidths = new int[]{132, 64, 132};
				// The second row has no minimum height, so it takes just the height of its own
				// components.
				gbl_pnlBarcodePrintout.rowHeights = new int[]{30, 0};
				gbl_pnlBarcodePrintout.columnWeights = new double[]{1.0, 1.0, 1.0};
				gbl_pnlBarcodePrintout.rowWeights = new double[]{0.0, 0.0};
				pnlBarcodePrintout.setLayout(gbl_pnlBarcodePrintout);
				{
					JLabel lblBarHeight = new JLabel(Messages.getString("SettingsDialog.20")); //$NON-NLS-1$
					lblBarHeight.setHorizontalAlignment(SwingConstants.RIGHT);
					lblBarHeight.setHorizontalTextPosition(SwingConstants.RIGHT);
					lblBarHeight.setAlignmentX(Component.RIGHT_ALIGNMENT);
					GridBagConstraints gbc_lblBarHeight = new GridBagConstraints();
					gbc_lblBarHeight.anchor = GridBagConstraints.EAST;
					gbc_lblBarHeight.insets = new Insets(0, 0, 5, 5);
					gbc_lblBarHeight.gridx = 0;
					gbc_lblBarHeight.gridy = 0;
					pnlBarcodePrintout.add(lblBarHeight, gbc_lblBarHeight);
				}
				{
					txtBarcodeHeight = new JTextField();
					txtBarcodeHeight.setMinimumSize(new Dimension(32, 24));
					txtBarcodeHeight.setPreferredSize(new Dimension(64, 24));
					txtBarcodeHeight.setAlignmentX(0.0f);
					txtBarcodeHeight.setText("24"); //$NON-NLS-1$
					txtBarcodeHeight.setColumns(8);
					GridBagConstraints gbc_txtBarcodeHeight = new GridBagConstraints();
					gbc_txtBarcodeHeight.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtBarcodeHeight.insets = new Insets(0, 0, 5, 5);
					gbc_txtBarcodeHeight.gridx = 1;
					gbc_txtBarcodeHeight.gridy = 0;
					pnlBarcodePrintout.add(txtBarcodeHeight, gbc_txtBarcodeHeight);
				}
				{
					// Reuses the same message key as the unit label in the program group.
					JLabel lblPointsInch = new JLabel(Messages.getString("SettingsDialog.6")); //$NON-NLS-1$
					GridBagConstraints gbc_lblPointsInch = new GridBagConstraints();
					gbc_lblPointsInch.insets = new Insets(0, 0, 5, 0);
					gbc_lblPointsInch.anchor = GridBagConstraints.WEST;
					gbc_lblPointsInch.gridx = 2;
					gbc_lblPointsInch.gridy = 0;
					pnlBarcodePrintout.add(lblPointsInch, gbc_lblPointsInch);
				}
				{
					JLabel lblNumberOfRows = new JLabel(Messages.getString("SettingsDialog.23")); //$NON-NLS-1$
					lblNumberOfRows.setHorizontalTextPosition(SwingConstants.RIGHT);
					lblNumberOfRows.setHorizontalAlignment(SwingConstants.RIGHT);
					lblNumberOfRows.setAlignmentX(Component.RIGHT_ALIGNMENT);
					GridBagConstraints gbc_lblNumberOfRows = new GridBagConstraints();
					gbc_lblNumberOfRows.anchor = GridBagConstraints.EAST;
					gbc_lblNumberOfRows.insets = new Insets(0, 0, 0, 5);
					gbc_lblNumberOfRows.gridx = 0;
					gbc_lblNumberOfRows.gridy = 1;
					pnlBarcodePrintout.add(lblNumberOfRows, gbc_lblNumberOfRows);
				}
				{
					txtRowsPerPage = new JTextField();
					// Default rows per page; the other integer fields here default to 24.
					txtRowsPerPage.setText("13"); //$NON-NLS-1$
					txtRowsPerPage.setPreferredSize(new Dimension(64, 24));
					txtRowsPerPage.setMinimumSize(new Dimension(32, 24));
					txtRowsPerPage.setColumns(8);
					txtRowsPerPage.setAlignmentX(0.0f);
					GridBagConstraints gbc_txtRowsPerPage = new GridBagConstraints();
					gbc_txtRowsPerPage.insets = new Insets(0, 0, 0, 5);
					gbc_txtRowsPerPage.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtRowsPerPage.gridx = 1;
					gbc_txtRowsPerPage.gridy = 1;
					pnlBarcodePrintout.add(txtRowsPerPage, gbc_txtRowsPerPage);
				}
				{
					JLabel lblRowsPerPage = new JLabel(Messages.getString("SettingsDialog.25")); //$NON-NLS-1$
					GridBagConstraints gbc_lblRowsPerPage = new GridBagConstraints();
					gbc_lblRowsPerPage.anchor = GridBagConstraints.WEST;
					gbc_lblRowsPerPage.gridx = 2;
					gbc_lblRowsPerPage.gridy = 1;
					pnlBarcodePrintout.add(lblRowsPerPage, gbc_lblRowsPerPage);
				}
			}
			{
				Component verticalGlue_2 = Box.createVerticalGlue();
				verticalGlue_2.setPreferredSize(new Dimension(0, 16));
				contentPanel.add(verticalGlue_2);
			}
			{
				JPanel pnlScanning = new JPanel();
				pnlScanning.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Messages.getString("SettingsDialog.27"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128))); //$NON-NLS-1$ //$NON-NLS-2$
				contentPanel.add(pnlScanning);
				GridBagLayout gbl_pnlScanning = new GridBagLayout();
				// The fourth entry adds a column that no component occupies, with zero minimum
				// width and near-zero weight, so it takes almost none of the extra width.
				gbl_pnlScanning.columnWidths = new int[]{132, 64, 132, 0};
				gbl_pnlScanning.rowHeights = new int[]{30, 0};
				gbl_pnlScanning.columnWeights = new double[]{1.0, 1.0, 1.0, Double.MIN_VALUE};
				gbl_pnlScanning.rowWeights = new double[]{0.0, Double.MIN_VALUE};
				pnlScanning.setLayout(gbl_pnlScanning);
				{
					JLabel lblSlidingAverage = new JLabel(Messages.getString("SettingsDialog.28")); //$NON-NLS-1$
					lblSlidingAverage.setHorizontalTextPosition(SwingConstants.RIGHT);
					lblSlidingAverage.setHorizontalAlignment(SwingConstants.RIGHT);
					lblSlidingAverage.setAlignmentX(Component.RIGHT_ALIGNMENT);
					GridBagConstraints gbc_lblSlidingAverage = new GridBagConstraints();
					gbc_lblSlidingAverage.anchor = GridBagConstraints.EAST;
					gbc_lblSlidingAverage.insets = new Insets(0, 0, 0, 5);
					gbc_lblSlidingAverage.gridx = 0;
					gbc_lblSlidingAverage.gridy = 0;
					pnlScanning.add(lblSlidingAverage, gbc_lblSlidingAverage);
				}
				{
					txtScanAverage = new JTextField();
					// Default for options index 2.
					txtScanAverage.setText("3"); //$NON-NLS-1$
					txtScanAverage.setPreferredSize(new Dimension(64, 24));
					txtScanAverage.setMinimumSize(new Dimension(32, 24));
					txtScanAverage.setColumns(8);
					txtScanAverage.setAlignmentX(0.0f);
					GridBagConstraints gbc_txtScanAverage = new GridBagConstraints();
					gbc_txtScanAverage.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtScanAverage.insets = new Insets(0, 0, 0, 5);
					gbc_txtScanAverage.gridx = 1;
					gbc_txtScanAverage.gridy = 0;
					pnlScanning.add(txtScanAverage, gbc_txtScanAverage);
				}
				{
					JLabel lblWhiteSpaces = new JLabel(Messages.getString("SettingsDialog.30")); //$NON-NLS-1$
					GridBagConstraints gbc_lblWhiteSpaces = new GridBagConstraints();
					// Unlike its row neighbours this label keeps a 5 pixel bottom inset; with only
					// one row it adds a little space below the group.
					gbc_lblWhiteSpaces.insets = new Insets(0, 0, 5, 0);
					gbc_lblWhiteSpaces.anchor = GridBagConstraints.WEST;
					gbc_lblWhiteSpaces.gridx = 2;
					gbc_lblWhiteSpaces.gridy = 0;
					pnlScanning.add(lblWhiteSpaces, gbc_lblWhiteSpaces);
				}
			}
			{
				// Its only control sits in columns 1 and 2, leaving column 0 empty so the check
				// box lines up under the fields of the groups above.
				JPanel pnlGeneral = new JPanel();
				pnlGeneral.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "General Options", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128)));
				contentPanel.add(pnlGeneral);
				GridBagLayout gbl_pnlGeneral = new GridBagLayout();
				gbl_pnlGeneral.columnWidths = new int[]{132, 64, 132, 0};
				gbl_pnlGeneral.rowHeights = new int[]{30, 0};
				gbl_pnlGeneral.columnWeights = new double[]{1.0, 1.0, 1.0, Double.MIN_VALUE};
				gbl_pnlGeneral.rowWeights = new double[]{0.0, Double.MIN_VALUE};
				pnlGeneral.setLayout(gbl_pnlGeneral);
				{
					// Index 8 of the options array.
					cbUsePrinterFont = new JCheckBox(Messages.getString("SettingsDialog.chckbxNewCheckBox.text")); //$NON-NLS-1$
					GridBagConstraints gbc_cbUsePrinterFont = new GridBagConstraints();
					gbc_cbUsePrinterFont.anchor = GridBagConstraints.WEST;
					gbc_cbUsePrinterFont.gridwidth = 2;
					gbc_cbUsePrinterFont.insets = new Insets(0, 0, 0, 5);
					gbc_cbUsePrinterFont.gridx = 1;
					gbc_cbUsePrinterFont.gridy = 0;
					pnlGeneral.add(cbUsePrinterFont, gbc_cbUsePrinterFont);
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			// Right-aligned flow keeps OK and Cancel together at the bottom right, outside
			// contentPanel.
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Messages.getString("button.0")); //$NON-NLS-1$
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The listener receives null instead of the real event, so it cannot read
						// the source or the action command set below; it must reach back to this
						// dialog, for example through getOptions.
						if(m_listener != null){
							// pass null as the event object
							m_listener.actionPerformed(null); 
						}
					}
				});
				// Set on the button, but never delivered to m_listener, because the event passed
				// on is null.
				okButton.setActionCommand(Messages.getString("SettingsDialog.2")); //$NON-NLS-1$
				buttonPane.add(okButton);
				// Pressing Enter in the dialog fires OK, which has the same effect as clicking it.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Messages.getString("button.2")); //$NON-NLS-1$
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Releases the window without reading the fields or calling the listener,
						// so edits made before Cancel are not reported anywhere.
						dispose();
					}
				});
				cancelButton.setActionCommand(Messages.getString("SettingsDialog.33")); //$NON-NLS-1$
				buttonPane.add(cancelButton);
			}
		}
	}
	/**
	 * @param options - order of all update options must match the order of getOptions
	 */
	public void setOptions(int[] options) {
		// Needs a non-null array of at least nine entries, or this throws before any later control
		// is updated; indexes match getOptions one to one.
		txtProgramSpacing.setText(Integer.toString(options[0]));
		txtNumberOfColumns.setText(Integer.toString(options[1]));
		txtScanAverage.setText(Integer.toString(options[2]));
		txtBarcodeHeight.setText(Integer.toString(options[3]));
		txtRowsPerPage.setText(Integer.toString(options[4]));
		// Any positive value selects the box, while zero or a negative value clears it, so 5 here
		// comes back as 1 from getOptions.
		cbApplyEdgeFilter.setSelected(options[5] > 0);
		// Divides by 100 to show the stored hundredths as a decimal, for example 150 becomes "1.5"
		// and 133 becomes "1.33".
		txtContrast.setText(Float.toString(options[6] / 100.0f));
		cbRotateImage.setSelected(options[7] > 0);
		cbUsePrinterFont.setSelected(options[8] > 0);
	}
	public int[] getOptions()
	{
		// A new array is built on each call; nothing is kept between calls.
		int[] ret = new int[9];
		// Integer.parseInt throws NumberFormatException for empty text, surrounding spaces, a
		// decimal point or a value outside the int range, and then no array is returned at all.
		ret[0] = Integer.parseInt(txtProgramSpacing.getText());
		ret[1] = Integer.parseInt(txtNumberOfColumns.getText());
		ret[2] = Integer.parseInt(txtScanAverage.getText());
		ret[3] = Integer.parseInt(txtBarcodeHeight.getText());
		ret[4] = Integer.parseInt(txtRowsPerPage.getText());
		ret[5] = cbApplyEdgeFilter.isSelected() ? 1 : 0;
		// Multiplies by 100 and the cast drops the fraction toward zero, so "1.5" gives 150 and
		// "0.333" gives 33; non-numeric text throws NumberFormatException, and very large values
		// stop at Integer.MAX_VALUE.
		ret[6] = (int)(100.0f * Float.parseFloat(txtContrast.getText()));
		ret[7] = cbRotateImage.isSelected() ? 1 : 0;
		ret[8] = cbUsePrinterFont.isSelected() ? 1 : 0;
		return ret;
	}
}
