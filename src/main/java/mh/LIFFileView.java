/*
 * Shows a LIF volume's header and its directory in a dialog table and records which file row the
 * user confirms. The caller passes a LIFVolume to setLIFVolume, which fills the header text,
 * appends one table row per directory entry in list order and selects the first row. Table row
 * numbers therefore equal indices into the volume's directory list, and valueChanged relies on
 * this to show the chosen file's name and description and to dump that entry to standard output.
 * OK stores the selected row and hides the dialog; Cancel only hides it, so getSelectedRow keeps
 * -1 unless OK was pressed.
 */
package mh;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class LIFFileView extends JDialog implements ListSelectionListener {

	private final JPanel contentPanel = new JPanel();
	private JTable fileTable;
	/**
	 * Row confirmed with OK, or -1; JTable.getSelectedRow also gives -1 when OK is pressed with
	 * nothing selected.
	 */
	private int m_selectedRow;
	private JTextArea txtVolumeInfo;
	private JLabel lblComment;
	/**
	 * Set in setLIFVolume before any rows are added; valueChanged looks up the selected row in its
	 * directory.
	 */
	private LIFVolume m_FileSystem;
	
	/**
	 * Create the dialog.
	 */
	public LIFFileView() {
		this.setTitle("LIF Volume");
		this.setSize(480, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			txtVolumeInfo = new JTextArea();
			// Panel background, no opacity and no editing make the text area look like a
			// multi-line label.
			txtVolumeInfo.setBackground(UIManager.getColor("Panel.background"));
			txtVolumeInfo.setOpaque(false);
			txtVolumeInfo.setEditable(false);
			txtVolumeInfo.setFont(UIManager.getFont("EditorPane.font"));
			txtVolumeInfo.setRows(3);
			txtVolumeInfo.setText("Volume Info");
			contentPanel.add(txtVolumeInfo, BorderLayout.NORTH);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			contentPanel.add(scrollPane, BorderLayout.CENTER);
			{
				fileTable = new JTable();
				// With single selection, valueChanged's minimum selection index is the one chosen
				// row.
				fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				fileTable.setModel(new DefaultTableModel(
					null,
					new String[] {
						"No.", "File Name", "File Type", "Date/Serial", "Size"
					}
				) {
					// The column classes pick JTable's renderers, so the number columns are drawn
					// right-aligned.
					Class[] columnTypes = 
						new Class[] {
						Integer.class, String.class, String.class, String.class, Long.class
					};
					public Class getColumnClass(int columnIndex) {
						return columnTypes[columnIndex];
					}
					// Every cell is read-only; the table only serves for selection.
					boolean[] columnEditables = new boolean[] {
						false, false, false, false, false
					};
					public boolean isCellEditable(int row, int column) {
						return columnEditables[column];
					}
				});
				fileTable.getSelectionModel().addListSelectionListener(this);
				scrollPane.setViewportView(fileTable);
			}
		}
		{
			lblComment = new JLabel("Select the desired PGM41 file and press OK.");
			contentPanel.add(lblComment, BorderLayout.SOUTH);
		}
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The selection is read before hiding, so a caller that checks
						// getSelectedRow after the dialog closes sees the confirmed row.
						m_selectedRow = fileTable.getSelectedRow();
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		m_selectedRow = -1;
	}
	
	public int getSelectedRow(){
		return m_selectedRow;
	}
	
	/**
	 * The table is not cleared here, so it expects an empty table: the numbering in addFile and
	 * the lookup in valueChanged both assume table row i is directory entry i.
	 */
	public void setLIFVolume(LIFVolume theFileSystem) {
		m_FileSystem = theFileSystem;
		StringBuilder sb = new StringBuilder();
		sb.append("Volume Information:\n");
		sb.append("Label: "+theFileSystem.getVolumeLabel());
		sb.append(", LIF version: "+theFileSystem.lifVersion+"\n");
		sb.append("disk heads: "+theFileSystem.headCount);
		sb.append(", sectors: "+theFileSystem.sectorCount);
		sb.append(", tracks: "+theFileSystem.trackCount);
		txtVolumeInfo.setText(sb.toString());
		for (int i = 0; i < theFileSystem.theDirectory.size(); i++) {
			LIFDirEntry theEntry = theFileSystem.theDirectory.get(i);
			addFile(theEntry);
		}
		// Maximum widths come from sample strings measured in the table font, so each column is
		// capped near the widest text it is meant to hold.
		FontMetrics fm = getFontMetrics(fileTable.getFont());
		TableColumnModel cm = fileTable.getColumnModel();
		cm.getColumn(0).setMaxWidth(fm.stringWidth("  No.  "));
		cm.getColumn(1).setMaxWidth(fm.stringWidth(" 012345678901 "));
		cm.getColumn(2).setMaxWidth(fm.stringWidth(" ABCDEFG "));
		cm.getColumn(3).setMaxWidth(fm.stringWidth(" DD.MMMMMMMMM.YYYY HH:MM:SS "));
		cm.getColumn(4).setMaxWidth(fm.stringWidth(" 0000000 "));
		fileTable.getTableHeader().setResizingAllowed(true);
		int row = 0;
		// Selecting the first row fires valueChanged, which fills the label before the user clicks
		// anything. A volume with no entries has no row to select.
		if (fileTable.getRowCount() > 0) {
			fileTable.changeSelection(row, row, false, false);
		}
	}
	
	private void addFile(LIFDirEntry theEntry) {
		DefaultTableModel m = (DefaultTableModel)fileTable.getModel();
		Vector<Comparable> rowData = new Vector<Comparable>();
		// The No. column is 1-based: the first row is added while the row count is 0 and gets 1.
		rowData.add(Integer.valueOf(m.getRowCount()+1));
		rowData.add(theEntry.getFileName());
		rowData.add(theEntry.getFileID());
		rowData.add(theEntry.getTimestamp());
		rowData.add(Integer.valueOf(theEntry.getLength()));
		m.addRow(rowData);
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		// The source is the table's selection model, because that is where the listener is
		// registered.
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			int row = lsm.getMinSelectionIndex();
			LIFDirEntry theEntry = m_FileSystem.theDirectory.get(row);
			lblComment.setText("\""+theEntry.getFileName().trim()+"\": "+theEntry.getFileDescription());
			try {
				System.out.println("\n------------------------------");
				// No image file is passed, so the entry is dumped using only the data already
				// read.
				theEntry.dump(System.out, null);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

}
