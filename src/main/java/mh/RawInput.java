/*
 * Collects a barcode row typed as 0 and 1 characters and turns it into a BitArray for the same
 * interpreter that handles scanned rows. The constructor builds the text area, status label and
 * buttons. setInterpreter connects the decoder. Decode validates the text, sets one bit per typed
 * 1, hands the array to the interpreter and reports the byte count in the status label.
 */
package mh;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to type a wand bit stream as 0 and 1 in the order a barcode row reads: start bits 00,
 * each byte most significant bit first, stop bits 10. The stream is decoded like a scanned row.
 */
@SuppressWarnings("serial")
public class RawInput extends JDialog {

	private JTextArea txtBits;
	private JLabel lblStatus;
	/**
	 * This stays null until setInterpreter is called, and decoding then only validates the input
	 * and reports the count.
	 */
	private BitstreamInterpreter m_Interpreter = null;

	/**
	 * Create the dialog.
	 */
	public RawInput() {
		setTitle("Raw Input");
		setBounds(100, 100, 480, 240);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel(new BorderLayout(0, 5));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(new JLabel("Bits of one barcode row (start 00, bytes, stop 10):"), BorderLayout.NORTH);
		txtBits = new JTextArea();
		txtBits.setLineWrap(true);
		contentPanel.add(new JScrollPane(txtBits), BorderLayout.CENTER);
		lblStatus = new JLabel(" ");
		contentPanel.add(lblStatus, BorderLayout.SOUTH);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton decodeButton = new JButton("Decode");
				decodeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						decode();
					}
				});
				buttonPane.add(decodeButton);
				getRootPane().setDefaultButton(decodeButton);
			}
			{
				JButton closeButton = new JButton("Close");
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The dialog is hidden rather than disposed, so the typed bits and the
						// interpreter remain when it is shown again.
						setVisible(false);
					}
				});
				buttonPane.add(closeButton);
			}
		}
	}

	public void setInterpreter(BitstreamInterpreter theInterpreter) {
		m_Interpreter = theInterpreter;
	}

	/**
	 * Bit i of the BitArray is the i-th digit typed; white space is skipped.
	 */
	private void decode() {
		// All white space is removed first, so bits may be grouped by spaces or split over lines.
		String s = txtBits.getText().replaceAll("\\s", "");
		if (!s.matches("[01]*")) {
			lblStatus.setText("Only 0 and 1 are allowed.");
			return;
		}
		// 2 start bits and 2 stop bits around whole bytes, as the scanner requires.
		if (s.length() < 12 || (s.length() - 4) % 8 != 0) {
			// For example, 13 bits are refused, 12 give one byte and 20 give two bytes.
			lblStatus.setText("Found " + s.length() + " bits; 4 plus a multiple of 8 are needed.");
			return;
		}
		// Only the positions typed as 1 are set, so the array index matches the typed digit order,
		// start bits first.
		BitArray barcode = new BitArray(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '1') {
				barcode.setBit(i);
			}
		}
		if (m_Interpreter != null) {
			m_Interpreter.parseBuffer(barcode);
		}
		// The count is computed from the input length, so it is reported even when no interpreter
		// is set.
		lblStatus.setText("Decoded " + (s.length() - 4) / 8 + " bytes.");
	}
}
