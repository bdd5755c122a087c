/*
 * Builds the Swing main window and connects every user action to an ImagePanel, which receives the
 * decoding settings and the program data. initialize creates the menus, the toolbar, the nested
 * split panes (console, alpha field, program text) and the scrollable image panel, and registers
 * this object as the panel's listener and as the frame's drop target. The public replace/append
 * methods write text into the window's components. Import/export directories and the last-used
 * file extensions live in static fields that file dialogs read and update. These values and the
 * widget and panel options are written to Preferences on closing or Exit, and restored by the
 * constructor after initialize has created the components they are written into.
 */
package mh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window for Barcode Reader.
 */
public class BarcodeReaderApp implements BarcodeListener, DropTargetListener {

    /** Program version */
    static final String VERSION = "Beta 0.9 - 7 February 2015";

    /**
     * Application name to identify the preferences tree.
     */
    static final String APPNAME = "BarcodeReader";

    /** main window title */
    private static final String TITLE = "HP 41 BarcodeReader";

    /** File extensions */
    private static final String EXT_GIF = ".gif", EXT_JPG = ".jpg", EXT_BMP = ".bmp", EXT_P41 = ".p41", EXT_LIF = ".lif",
            EXT_PS = ".ps", EXT_DAT = ".dat", EXT_RAW = ".raw", EXT_TXT = ".txt", EXT_PNG = ".png";

    /**
     * Label shared by both copy buttons in the output panel.
     */
    private static final String COPY = Messages.getString("BarcodeReaderApp.13");

    /**
     * Status text shown in the status label at startup and again when the start button is toggled
     * back out of recording.
     */
    private static final String READY = Messages.getString("BarcodeReaderApp.14");

    /**
     * Text placed on the start button while it is in its red, recording state.
     */
    private static final String RECORDING = Messages.getString("BarcodeReaderApp.20");

    /**
     * Relative starting directory for both file dialogs until a preference or a successful
     * open/save supplies a real path; it is resolved against the process working directory.
     */
    private static final String DOT_SLASH = "./";

    /** No program warning */
    private static final String MSG_NO_PROGRAM = Messages.getString("BarcodeReaderApp.15");

    /** Warning title */
    private static final String WARNING = Messages.getString("BarcodeReaderApp.16");

    /** Overwrite file message */
    private static final String MSG_FILE_OVERWRITE = Messages.getString("BarcodeReaderApp.17"); //$NON-NLS-1$

    /** 'File not found' message */
    private static final String MSG_FILE_NOT_FOUND = Messages.getString("BarcodeReaderApp.19"); //$NON-NLS-1$

    /** Error title */
    private static final String ERROR = Messages.getString("BarcodeReaderApp.21"); //$NON-NLS-1$

    /** Error message when file cannot be read */
    private static final String ERR_FORMAT = Messages.getString("BarcodeReaderApp.11"); //$NON-NLS-1$

    /** Default import path */
    static String importPath = DOT_SLASH;

    /** Default bitmap file extension to save */
    static String extBitmap = EXT_PNG;

    /** Default export path */
    static String exportPath = DOT_SLASH;

    /** Default code export file extension */
    static String extCode = EXT_TXT;

    /**
     * Chooses which font setUseUnicode applies to the alpha field and program text: true picks the
     * console font, false the printer font. The settings dialog carries it inverted in params[8]
     * (0 means true), and savePreferences stores it as a boolean.
     */
    static boolean m_useUnicodeFont = false;

    /**
     * Printer-style font read from a bundled TrueType resource in initialize; it stays null if
     * loading throws, and setUseUnicode then cannot derive a size from it.
     */
    static Font m_PrinterFont;
    /**
     * Monospaced console font, also from a bundled resource; the console text area and the Unicode
     * display mode both derive their sizes from it, so it has to load before the console is built.
     */
    static Font m_ConsoleFont;

    /** indicates if DragGuesture should accept an image or a program file */
    static final int DRAG_NONE = 0, DRAG_IMAGE = 1, DRAG_PRGM = 2;

    /**
     * Drag state shared by the drop-target callbacks: dragEnter sets it from the first dragged
     * file's extension, dragOver and drop read it, and dragExit and the end of drop put it back to
     * DRAG_NONE.
     */
    private int m_dragAccept = DRAG_NONE;

    /** swing components etc. */
    private JFrame m_frame;
    /**
     * Horizontal split between the text panes on the left and the image scroll pane on the right;
     * its divider position is persisted as "split.center".
     */
    private JSplitPane m_mainSplitPane;
    /**
     * Vertical split with the console on top and the alpha/program-data output panel below;
     * divider persisted as "split.left".
     */
    private JSplitPane m_leftSplitPane;
    /**
     * Receiver of almost every setting and command in this window. It is created late in
     * initialize, after the toolbar, which is why the scale slider's listener checks for null.
     */
    private ImagePanel m_imagePanel;
    /**
     * Console output area; the start button clears it when recording begins, and addConsoleMessage
     * appends to it.
     */
    private JTextArea m_txtConsole;
    /**
     * Single-line alpha field written by replaceAlpha/appendAlpha and copied or cleared by its two
     * buttons.
     */
    private JTextField m_txtAlpha;
    /**
     * Program listing area written by replaceProgramData/appendProgramData; its font is set by
     * setUseUnicode.
     */
    private JTextArea m_txtProgramData;
    /**
     * Status label beside the start button, updated through setProgramStatusMessage.
     */
    private JLabel m_lblProgramStatus;
    /**
     * Zoom in percent; the panel receives value/100, clamped below at 0.05.
     */
    private JSlider m_scaleSlider;
    /**
     * Bar threshold in percent; the panel receives value/100, e.g. 180 gives 1.8.
     */
    private JSpinner m_BarThreshold;
    /**
     * Scan height passed unchanged as an int to the panel; the model allows 1 to 150.
     */
    private JSpinner m_scanHeight;

    // menus
    private JCheckBoxMenuItem m_mnuShowStatistics;
    /**
     * Check item for line numbers in the listing; its state is forwarded to the panel and
     * persisted.
     */
    private JCheckBoxMenuItem m_mnuShowLineNumbers;
    /**
     * Check item for the panel's XROM decoding flag; persisted as "DecodeXROMs".
     */
    private JCheckBoxMenuItem m_mnuDecodeXROMFunctions;
    /**
     * Check item for the panel's XROM annotation flag; persisted as "AnnotateXROMs".
     */
    private JCheckBoxMenuItem m_mnuAnnotateXROMFunctions;
    /**
     * Raw-bit input dialog, created on first use and then only shown again, so it keeps its
     * position and contents between uses.
     */
    private RawInput m_RawInputDialog = null;
    /**
     * Program name passed to print, barcode export and PostScript output; a successful program
     * load overwrites it with the file name.
     */
    private JTextField m_txtProgramName;
    /**
     * A fresh settings dialog is created each time the menu item runs; the field lets the dialog's
     * OK listener read the edited options back and dispose it.
     */
    SettingsDialog m_settingsDialog;

    /**
     * Run the application.
     */
    public static void main(String[] args) {

        // All window construction is posted to the event dispatch thread, so Swing components are
        // only built and shown there.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Uses the Nimbus look and feel when installed; if it is missing or setting it
                    // fails, the default one stays.
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Swing will pick up the default...
                }

                try {
                    // The constructor has already restored bounds and options from preferences, so
                    // the frame appears with its saved layout.
                    BarcodeReaderApp window = new BarcodeReaderApp();
                    window.m_frame.setVisible(true);
                } catch (Exception e) {
                    // A construction failure is only printed; the frame is then never shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Splits a built-in program listing into lines and tokenizes each line with a three-state
     * scanner, printing the tokens and, for quoted strings, the decimal code of each enclosed
     * character to standard output.
     */
    private static void testParser() {
        // Sample listing: labels, register operations, numbers and quoted strings. One quoted
        // string contains a non-ASCII character and is followed by text directly after its closing
        // quote, which the scanner emits as a separate token.
        String prog = "  LBL  \"AIRDUCT\"\n" +
                "ADV\n" +
                "0\n" +
                "STO  00\n" +
                "\"T,F\"\n" +
                "XEQ  \"IN\"\n" +
                "\"INHG\"\n" +
                "XEQ  \"IN\"\n" +
                "RCL  01\n" +
                "460\n" +
                "+\n" +
                "STO  10\n" +
                "RCL  X\n" +
                "1.5\n" +
                "Y^X\n" +
                "1.101E-6\n" +
                "*\n" +
                "RCL  Y\n" +
                "200\n" +
                "+\n" +
                "/\n" +
                "STO  16\n" +
                "RCL  02\n" +
                "29.92\n" +
                "/\n" +
                "530\n" +
                "RCL  10\n" +
                "/\n" +
                "*\n" +
                "1.201\n" +
                "*\n" +
                "STO  17\n" +
                "762E-7\n" +
                "\"\u22A2-\"3\n" +
                "STO  00\n" +
                "\"L,FT\"\n" +
                ".3048\n" +
                "ST/  04\n" +
                "XEQ IND 02\n" +
                ".3048\n" +
                "ST*  04\n" +
                "1\n" +
                "ST+  00\n" +
                "\"~K\"\n" +
                "XEQ  \"IN\"\n" +
                "LBL  15\n" +
                "4\n" +
                "STO  00\n" +
                "\"D,IN\"\n" +
                ".0254\n" +
                "ST/  05\n" +
                "XEQ  \"IN\"\n" +
                ".0254\n" +
                "ST*  05\n" +
                "SF   27\n" +
                "\"SELECT KEY:\"\n" +
                "CF   21\n" +
                "AVIEW\n" +
                "SF   21\n" +
                "PSE\n" +
                "LBL  01\n" +
                "\"dP V Q\"\n" +
                "PROMPT\n"
                + "END\n";

        // Splitting on newline only; StringTokenizer returns no empty tokens, so blank lines would
        // be skipped.
        StringTokenizer st = new StringTokenizer(prog, "\n");
        while (st.hasMoreElements()) {
            // The appended space lets STATE_FN store the last word of a line, because a word is
            // stored only when a space ends it. Example: "ADV" becomes "ADV ", and the space at
            // index 3 stores cmd[0]="ADV"; without it nothing would be stored.
            String s = st.nextToken().trim() + " ";
            char[] c = s.toCharArray();
            // Room for five tokens per line; a sixth token would overflow the array.
            String[] cmd = new String[5];

            // STATE_FN collects a word up to a space, STATE_WS skips a run of spaces, STATE_ALPHA
            // collects a quoted string including both quote marks.
            final int STATE_FN = 0;
            final int STATE_WS = 1;
            final int STATE_ALPHA = 2;
            int state = STATE_FN;
            int idx = 0;
            int iStart = 0, iEnd;

            for (int i = 0; i < c.length; i++) {
                switch (state) {
                // Trace of "STO  00 ": the space at 3 stores "STO"; spaces 4 and 5... are skipped
                // in WS, '0' at 5 sets iStart and returns to FN, and the space at 7 stores "00".
                case STATE_FN:
                    if (c[i] == ' ') {
                        iEnd = i;
                        String f = String.copyValueOf(c, iStart, iEnd - iStart);
                        cmd[idx++] = f;
                        state = STATE_WS;
                    } else if (c[i] == '"') {
                        iStart = i;
                        state = STATE_ALPHA;
                    }
                    break;
                // Spaces after a token are skipped until the next non-space, which becomes the
                // start of the next token.
                case STATE_WS:
                    if (c[i] != ' ') {
                        iStart = i;
                        // put back the character that ends the whitespace
                        // sequence
                        i--;
                        state = STATE_FN;
                    }
                    break;
                // Inside a string, spaces do not end the token; only the closing quote does.
                case STATE_ALPHA:
                    if (c[i] == '"') {
                        // iEnd is one past the closing quote, so "\"T,F\"" is stored with both
                        // quotes.
                        iEnd = i + 1;
                        String alpha = String.copyValueOf(c, iStart, iEnd - iStart);
                        cmd[idx++] = alpha;
                        state = STATE_WS;
                    } else {
                        state = STATE_ALPHA;
                    }
                }
            }
            System.out.print("  ==> ");
            // Each token is printed with its index; continuation tokens are indented under the
            // first.
            for (int j = 0; j < idx; j++) {
                if (j > 0)
                    System.out.print("      ");
                System.out.print("[" + j + "]=" + cmd[j] + "   =>   ");
                // is this alpha string? if so, examine characters
                if (cmd[j].charAt(0) == '"') {
                    // The length excludes the two quotes, e.g. "\"IN\"" prints TEXT2; the loop
                    // then prints the code of each inner character only.
                    System.out.print("TEXT" + (cmd[j].length() - 2) + ":");
                    for (int k = 1; k < cmd[j].length() - 1; k++) {
                        System.out.print(" " + ((int) cmd[j].charAt(k)));
                    }
                }
                System.out.println();
            }
        }
    }

    /**
     * Create the application.
     */
    public BarcodeReaderApp() {
        // The order matters: initialize creates the slider, spinners, menu items and panel that
        // loadPreferences writes into.
        initialize();
        loadPreferences();
        // open a demo image
        try {
            // Tries to show a demo image at startup from a fixed location; any failure is caught
            // below and the panel simply starts without an image.
            File f = new File("D:/Users/jdoe/workspace/BarcodeReader/HP-Wand-Keyboard-barcodes.png");
            BufferedImage bi = ImageIO.read(f);
            m_imagePanel.setImage(bi);
        } catch (Exception e) {
            // ignore and do not open a default demo image
        }
    }

    /**
     * Writes every persisted setting to the user preference node named APPNAME; called from
     * windowClosing and from the Exit menu item.
     */
    private void savePreferences() {
        Preferences p = Preferences.userRoot().node(APPNAME);
        try {
            // Clearing first removes keys no longer written; if clear throws
            // BackingStoreException, the remaining puts in this try block are skipped and only the
            // stack trace is printed.
            p.clear();
            p.put("ImportPath", importPath);
            p.put("ExportPath", exportPath);
            p.put("BitmapExtension", extBitmap);
            p.put("CodeExtension", extCode);
            p.putInt("ZoomFactor", m_scaleSlider.getValue());
            // The spinners use SpinnerNumberModel built from ints, so their values are Integers
            // and the casts hold.
            p.putInt("Threshold", (Integer) m_BarThreshold.getValue());
            p.putInt("ScanHeight", (Integer) m_scanHeight.getValue());
            p.putBoolean("DecodeXROMs", m_mnuDecodeXROMFunctions.isSelected());
            p.putBoolean("AnnotateXROMs", m_mnuAnnotateXROMFunctions.isSelected());
            p.putBoolean("LineNumbers", m_mnuShowLineNumbers.isSelected());
            p.putBoolean("ShowStatistics", m_mnuShowStatistics.isSelected());
            // save window position etc.
            Rectangle rc = m_frame.getBounds();
            p.putInt("x", rc.x);
            p.putInt("y", rc.y);
            p.putInt("w", rc.width);
            p.putInt("h", rc.height);
            p.putInt("split.center", m_mainSplitPane.getDividerLocation());
            p.putInt("split.left", m_leftSplitPane.getDividerLocation());
            // The options below come from the image panel, since the settings dialog applies them
            // there rather than to fields of this class.
            p.putInt("option.prog.linespacing", m_imagePanel.getProgramLineHeight());
            p.putInt("option.prog.numcols", m_imagePanel.getProgramColumnCount());
            p.putInt("option.bc.height", m_imagePanel.getBarcodeHeight());
            p.putInt("option.bc.rows", m_imagePanel.getBarcodeRowsPerPage());
            p.putInt("option.bc.avgCount", m_imagePanel.getSpaceAvgCount());
            p.putBoolean("option.edgefilter", m_imagePanel.getEdgeFilter());
            p.putFloat("option.contrast", m_imagePanel.getContrast());
            p.putBoolean("option.rotate", m_imagePanel.getRotation());
            p.putBoolean("option.82143font", m_useUnicodeFont);

        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each key with a fallback default, sets the widgets and menu items, then pushes the
     * resulting values to the image panel explicitly.
     */
    private void loadPreferences() {
        Preferences p = Preferences.userRoot().node(APPNAME);
        // Static fields, so the file dialogs of this window start in these directories and
        // preselect these extensions.
        importPath = p.get("ImportPath", DOT_SLASH);
        exportPath = p.get("ExportPath", DOT_SLASH);
        extBitmap = p.get("BitmapExtension", EXT_PNG);
        extCode = p.get("CodeExtension", EXT_TXT);
        // Setting the slider fires its change listener, which already updates the panel's scale;
        // the explicit setScale further down applies the same value again.
        m_scaleSlider.setValue(p.getInt("ZoomFactor", 100));
        // The fallback here is 100, not the spinner model's initial 180, so with no saved
        // preference the threshold starts at 1.0.
        m_BarThreshold.setValue(p.getInt("Threshold", 100));
        // Fallback 16 replaces the model's initial 9 when no preference exists.
        m_scanHeight.setValue(p.getInt("ScanHeight", 16));
        m_mnuDecodeXROMFunctions.setSelected(p.getBoolean("DecodeXROMs", false));
        m_mnuAnnotateXROMFunctions.setSelected(p.getBoolean("AnnotateXROMs", false));
        m_mnuShowLineNumbers.setSelected(p.getBoolean("LineNumbers", false));
        m_mnuShowStatistics.setSelected(p.getBoolean("ShowStatistics", false));

        // restore window position etc.
        Rectangle rc = new Rectangle();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        rc.width = 1200;
        rc.height = 800;
        rc.x = (d.width - rc.width) / 2;
        rc.y = (d.height - rc.height) / 2;
        rc.x = p.getInt("x", rc.x);
        rc.y = p.getInt("y", rc.y);
        rc.width = p.getInt("w", rc.width);
        rc.height = p.getInt("h", rc.height);
        m_frame.setBounds(rc);
        // Divider fallbacks are 200 and 320 pixels.
        m_mainSplitPane.setDividerLocation(p.getInt("split.center", 200));
        m_leftSplitPane.setDividerLocation(p.getInt("split.left", 320));
        // Panel option fallbacks: line height 13, 3 columns, barcode height 26, 13 rows per page,
        // 4 averaged spaces, edge filter off, contrast 1.0, no rotation.
        int programLineHeight = p.getInt("option.prog.linespacing", 13);
        int programColumnCount = p.getInt("option.prog.numcols", 3);
        int barcodeHeight = p.getInt("option.bc.height", 26);
        int barcodeRowsPerPage = p.getInt("option.bc.rows", 13);
        int averagingSpaceCount = p.getInt("option.bc.avgCount", 4);
        boolean edgeFilter = p.getBoolean("option.edgefilter", false);
        float contrast = p.getFloat("option.contrast", 1.0f);
        boolean rotate = p.getBoolean("option.rotate", false);
        // Needs the fonts and both text components already created by initialize.
        setUseUnicode( p.getBoolean("option.82143font", false));
        
        
        // The 0.05 floor keeps the scale positive: a slider value of 0 or 3 gives 0.05, while 150
        // gives 1.5.
        m_imagePanel.setScale(Math.max(0.05d, m_scaleSlider.getValue() / 100d));
        // Percent to fraction, e.g. 180 becomes 1.8.
        m_imagePanel.setThreshold(((Integer) m_BarThreshold.getValue()) / 100d);
        m_imagePanel.setScanHeight((Integer) m_scanHeight.getValue());
        m_imagePanel.setDecodeXROMFns(m_mnuDecodeXROMFunctions.isSelected());
        m_imagePanel.setAnnotateXROMFns(m_mnuAnnotateXROMFunctions.isSelected());
        m_imagePanel.setLineNumbers(m_mnuShowLineNumbers.isSelected());
        m_imagePanel.setShowStatistics(m_mnuShowStatistics.isSelected());
        m_imagePanel.setSpaceAvgCount(averagingSpaceCount);
        m_imagePanel.setBarcodeHeight(barcodeHeight);
        m_imagePanel.setBarcodeRowsPerPage(barcodeRowsPerPage);
        m_imagePanel.setProgramLineHeight(programLineHeight);
        m_imagePanel.setProgramColumnCount(programColumnCount);
        m_imagePanel.setEdgeFilter(edgeFilter);
        m_imagePanel.setContrast(contrast);
        m_imagePanel.setRotation(rotate);
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // The fonts are loaded first because the console text area created later in this method
        // derives its font from m_ConsoleFont.
        try {
            // load the fonts used for console and printer output
            m_ConsoleFont = Font.createFont(Font.TRUETYPE_FONT,
                    BarcodeReaderApp.class.getResourceAsStream("/resources/DejaVuSansMono_MH.ttf"));
            m_PrinterFont = Font.createFont(Font.TRUETYPE_FONT,
                    BarcodeReaderApp.class.getResourceAsStream("/resources/char82143.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // create the main frame
        m_frame = new JFrame();
        // Minimum 800x600 keeps the toolbar and panes usable; the preferred size is overridden by
        // the bounds set in centerFrame and loadPreferences.
        m_frame.setMinimumSize(new Dimension(800, 600));
        m_frame.setPreferredSize(new Dimension(1024, 800));
        m_frame.setIconImage(Toolkit.getDefaultToolkit().getImage(
                BarcodeReaderApp.class.getResource("/resources/bcicon.png")));

        // Saves preferences when the window is closing; the listener runs before the frame's
        // EXIT_ON_CLOSE default operation ends the process.
        m_frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                BarcodeReaderApp.this.savePreferences();
            }

        });
        m_frame.setTitle(TITLE);
        // Sets provisional bounds and the exit-on-close operation; loadPreferences replaces the
        // bounds later.
        centerFrame(m_frame);

        /**
         * create menu bar
         */
        {
            // Menu bar with File, Edit, Options and Help menus, added in that order.
            JMenuBar menuBar = new JMenuBar();
            {
                // build the File menu
                {
                    JMenu mnFile = new JMenu("File");
                    {
                        mnFile.setMnemonic(KeyEvent.VK_F);
                        menuBar.add(mnFile);
                        // Open Image shows a wait cursor around loadBitmap; the chooser is modal,
                        // so the default cursor returns only after the dialog and image load
                        // finish.
                        JMenuItem mntmOpen = new JMenuItem("Open Image...");
                        mntmOpen.setMnemonic(KeyEvent.VK_O);
                        mntmOpen.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                loadBitmap();
                                m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        });
                        mnFile.add(mntmOpen);
                    }
                    JSeparator separator_1 = new JSeparator();
                    mnFile.add(separator_1);
                    // Reads a program file through loadProgram, which picks the format from the
                    // chosen filter.
                    JMenuItem mntmReadProgram = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmReadProgram.text"));
                    mntmReadProgram.setMnemonic(KeyEvent.VK_R);
                    mntmReadProgram.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            loadProgram();
                        }
                    });
                    mnFile.add(mntmReadProgram);
                    JMenuItem mntmSaveProgram = new JMenuItem("Save Program...");
                    mntmSaveProgram.setMnemonic(KeyEvent.VK_S);
                    mntmSaveProgram.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            saveProgram();
                        }
                    });
                    mnFile.add(mntmSaveProgram);
                    JMenuItem mntmPrintProgram = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmPrintProgram.text"));
                    // Printing needs a decoded program; otherwise an error dialog appears and
                    // nothing is printed.
                    mntmPrintProgram.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (m_imagePanel.isProgramAvailable())
                                m_imagePanel.printProgram(m_txtProgramName.getText());
                            else
                                JOptionPane.showMessageDialog(m_frame, MSG_NO_PROGRAM, ERROR, JOptionPane.ERROR_MESSAGE);

                        }
                    });
                    mntmPrintProgram.setMnemonic(KeyEvent.VK_P);
                    mnFile.add(mntmPrintProgram);
                    JSeparator separator_3 = new JSeparator();
                    mnFile.add(separator_3);
                    JMenuItem mntmPrintBarcode = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmPrintBarcode.text"));
                    mntmPrintBarcode.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (m_imagePanel.isProgramAvailable())
                                m_imagePanel.printBarcode(m_txtProgramName.getText());
                            else
                                JOptionPane.showMessageDialog(m_frame, MSG_NO_PROGRAM, ERROR, JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    mntmPrintBarcode.setMnemonic(KeyEvent.VK_B);
                    mnFile.add(mntmPrintBarcode);
                    // Exports the program as barcode images: the chosen absolute path is split at
                    // its last dot into base path and extension (without the dot). Example:
                    // "/out/prog.png" gives base "/out/prog" and extension "png". A path with no
                    // dot is silently ignored.
                    JMenuItem mntmExportBarcodeImage = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmExportBarcode.text"));
                    mntmExportBarcodeImage.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (m_imagePanel.isProgramAvailable()) {
                                String description[] = {
                                        Messages.getString("BarcodeReaderApp.32"), EXT_BMP, //$NON-NLS-1$
                                        Messages.getString("BarcodeReaderApp.36"), EXT_GIF, //$NON-NLS-1$
                                        Messages.getString("BarcodeReaderApp.37"), EXT_PNG //$NON-NLS-1$
                                        };
                                JFileChooser theFileChooser = new JFileChooser();
                                for (int i = 0; i < description.length; i = i + 2) {
                                    JFileFilter theFilter = new JFileFilter(description[i], description[i + 1]);
                                    theFileChooser.addChoosableFileFilter(theFilter);
                                    // Preselects the filter whose extension equals the last-used
                                    // bitmap extension; export itself does not update extBitmap.
                                    if (description[i + 1].equals(extBitmap)) {
                                        theFileChooser.setFileFilter(theFilter);
                                    }
                                }
                                theFileChooser.setCurrentDirectory(new File(exportPath));
                                if (theFileChooser.showSaveDialog(m_frame) == JFileChooser.APPROVE_OPTION) {
                                    File f = theFileChooser.getSelectedFile();
                                    String s = f.getAbsolutePath();
                                    int i = s.lastIndexOf('.');
                                    if (i > 0) {
                                        String basePath = s.substring(0, i);
                                        String extension = s.substring(i + 1);
                                        m_imagePanel.exportBarcodeImage(m_txtProgramName.getText(), basePath, extension);
                                    }
                                }
                            }  else
                                JOptionPane.showMessageDialog(m_frame, MSG_NO_PROGRAM, ERROR, JOptionPane.ERROR_MESSAGE);
                        }

                    });
                    mntmExportBarcodeImage.setMnemonic(KeyEvent.VK_I);
                    mnFile.add(mntmExportBarcodeImage);
                    JSeparator separator = new JSeparator();
                    mnFile.add(separator);
                    {
                        JMenuItem mntmExit = new JMenuItem("Exit");
                        mntmExit.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Exit saves explicitly, because System.exit does not deliver
                                // windowClosing to the listener above.
                                savePreferences();
                                System.exit(0);
                            }
                        });
                        mntmExit.setMnemonic(KeyEvent.VK_X);
                        mnFile.add(mntmExit);
                    }
                }

                /**
                 * Build the Edit menu
                 */
                {
                    JMenu mnEdit = new JMenu(Messages.getString("BarcodeReaderApp.mnEdit.text"));
                    mnEdit.setMnemonic(KeyEvent.VK_E);
                    menuBar.add(mnEdit);
                    {
                        JMenuItem mntmPasteImage = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmPasteImage.text"));
                        mntmPasteImage.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Paste Image accepts the clipboard contents only when their class
                                // is exactly BufferedImage; any other class, or a clipboard
                                // without an image flavor, leaves the panel unchanged without a
                                // message.
                                Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                try {
                                    Object o = theClipboard.getData(DataFlavor.imageFlavor);
                                    if (o.getClass().equals(BufferedImage.class)) {
                                        m_imagePanel.setImage((BufferedImage) o);
                                    }
                                } catch (UnsupportedFlavorException | IOException e1) {
                                }
                            }
                        });
                        mntmPasteImage.setMnemonic(KeyEvent.VK_I);

                        mnEdit.add(mntmPasteImage);
                    }
                    {
                        JMenuItem mntmPasteText = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmPasteText.text"));
                        mntmPasteText.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Paste Text accepts only uppercase hex digits and whitespace.
                                // Digits are gathered without whitespace, and any other character,
                                // including lowercase a-f, marks the text as wrong. For example
                                // "01 2A\n3F 4B" gives "012A3F4B". More than six hex digits are
                                // required; setProgramDat returning false shows a separate error
                                // from the format error.
                                boolean incorrectFormat = true;
                                Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                try {
                                    Object o = theClipboard.getData(DataFlavor.stringFlavor);
                                    // If the clipboard text is not a String instance,
                                    // incorrectFormat stays true and the format error is shown.
                                    if (o.getClass().equals(String.class)) {
                                        StringBuffer sb = new StringBuffer();
                                        String s = (String) o;
                                        incorrectFormat = false;
                                        for (int i = 0; i < s.length(); i++) {
                                            // skip other characters than
                                            // digits and tabs or white space;
                                            // if there are others, it's
                                            // probably a rich text or text
                                            char c = s.charAt(i);
                                            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F'))
                                                sb.append(c);
                                            else if (c == '\t' || c == ' ' || c == '\r' || c == '\n') {
                                                // acceptable whitespace
                                            } else {
                                                incorrectFormat = true;
                                                break;
                                            }
                                        }
                                        if (!incorrectFormat && sb.length() > 6) {
                                            if (!m_imagePanel.setProgramDat(sb.toString()))
                                                JOptionPane.showMessageDialog(m_frame, Messages.getString("BarcodeReaderApp.44"), ERROR, JOptionPane.ERROR_MESSAGE);
                                        } else {
                                            incorrectFormat = true;
                                        }
                                    }
                                } catch (UnsupportedFlavorException | IOException e1) {
                                }
                                if (incorrectFormat)
                                    JOptionPane.showMessageDialog(m_frame, Messages.getString("BarcodeReaderApp.43"), ERROR, JOptionPane.ERROR_MESSAGE);
                            }
                        });
                        mntmPasteText.setMnemonic(KeyEvent.VK_T);
                        // Underlines the character at index 6 of the label rather than the first
                        // matching letter.
                        mntmPasteText.setDisplayedMnemonicIndex(6);
                        mnEdit.add(mntmPasteText);
                    }
                }

                /**
                 * Build the Options menu
                 */
                {
                    JMenu mnOptions = new JMenu(Messages.getString("BarcodeReaderApp.mnOptions.text"));
                    mnOptions.setMnemonic(KeyEvent.VK_O);
                    menuBar.add(mnOptions);
                    {
                        // Each Options check item forwards its new state straight to the panel;
                        // the same state is persisted by savePreferences and restored by
                        // loadPreferences.
                        m_mnuShowLineNumbers = new JCheckBoxMenuItem(Messages.getString("BarcodeReaderApp.chckbxmntmShowLineNumbers.text"));
                        m_mnuShowLineNumbers.setMnemonic(KeyEvent.VK_L);
                        m_mnuShowLineNumbers.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getSource();
                                m_imagePanel.setLineNumbers(c.isSelected());
                            }
                        });

                        mnOptions.add(m_mnuShowLineNumbers);
                    }
                    {
                        m_mnuShowStatistics = new JCheckBoxMenuItem(Messages.getString("BarcodeReaderApp.chckbxmntmShowStatistics.text"));
                        m_mnuShowStatistics.setMnemonic(KeyEvent.VK_S);
                        m_mnuShowStatistics.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getSource();
                                m_imagePanel.setShowStatistics(c.isSelected());
                            }
                        });

                        mnOptions.add(m_mnuShowStatistics);
                    }
                    {
                        m_mnuDecodeXROMFunctions = new JCheckBoxMenuItem(Messages.getString("BarcodeReaderApp.chckbxmntmDecodeXromFunctions.text"));
                        m_mnuDecodeXROMFunctions.setMnemonic(KeyEvent.VK_D);
                        m_mnuDecodeXROMFunctions.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getSource();
                                m_imagePanel.setDecodeXROMFns(c.isSelected());
                            }
                        });
                        mnOptions.add(m_mnuDecodeXROMFunctions);
                    }
                    {
                        m_mnuAnnotateXROMFunctions = new JCheckBoxMenuItem(Messages.getString("BarcodeReaderApp.chckbxmntmAnnotateXromFunctions.text"));
                        m_mnuAnnotateXROMFunctions.setMnemonic(KeyEvent.VK_A);
                        m_mnuAnnotateXROMFunctions.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getSource();
                                m_imagePanel.setAnnotateXROMFns(c.isSelected());
                            }
                        });
                        mnOptions.add(m_mnuAnnotateXROMFunctions);
                    }
                    {
                        JMenuItem mntmEnterRawBits = new JMenuItem(Messages.getString("BarcodeReaderApp.mntmShowlinenumbers.text")); //$NON-NLS-1$
                        mntmEnterRawBits.setMnemonic(KeyEvent.VK_E);
                        mntmEnterRawBits.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The raw-input dialog is built once, bound to the image panel,
                                // and placed 100 pixels right and down from the frame's corner;
                                // later uses just show it again where it was left.
                                if (m_RawInputDialog == null) {
                                    m_RawInputDialog = new RawInput();
                                    m_RawInputDialog.setInterpreter(m_imagePanel);
                                    Rectangle rc = m_frame.getBounds();
                                    Point pt = new Point(rc.x, rc.y);
                                    pt.translate(100, 100);
                                    m_RawInputDialog.setLocation(pt);
                                    m_RawInputDialog.setVisible(true);
                                } else
                                    m_RawInputDialog.setVisible(true);
                            }
                        });
                        JSeparator separator_2 = new JSeparator();
                        mnOptions.add(separator_2);
                        mnOptions.add(mntmEnterRawBits);
                    }

                    {
                        JMenuItem mnuSettings = new JMenuItem(Messages.getString("BarcodeReaderApp.47")); //$NON-NLS-1$
                        mnuSettings.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The dialog exchanges options as an int array: 0 line height, 1
                                // column count, 2 space average count, 3 barcode height, 4 rows
                                // per page, 5 edge filter (>0 on), 6 contrast times 100, 7
                                // rotation (>0 on), 8 font flag (0 for the Unicode font). Both the
                                // filling code below and this OK listener depend on that order.
                                m_settingsDialog = new SettingsDialog();
                                m_settingsDialog.setListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        // transfer settings from dialog to
                                        // image
                                        // panel
                                        int[] params = m_settingsDialog.getOptions();
                                        m_imagePanel.setProgramLineHeight(params[0]);
                                        m_imagePanel.setProgramColumnCount(params[1]);
                                        m_imagePanel.setSpaceAvgCount(params[2]);
                                        m_imagePanel.setBarcodeHeight(params[3]);
                                        m_imagePanel.setBarcodeRowsPerPage(params[4]);
                                        m_imagePanel.setEdgeFilter(params[5] > 0);
                                        // Percent back to a factor, e.g. 125 becomes 1.25.
                                        m_imagePanel.setContrast(params[6] / 100f);
                                        m_imagePanel.setRotation(params[7] > 0);
                                        // A font flag of 0 or less selects the Unicode (console)
                                        // font; setUseUnicode then refreshes both text components.
                                        m_useUnicodeFont = (params[8]<=0);
                                        setUseUnicode(m_useUnicodeFont);
                                        // The dialog is disposed only after its values have been
                                        // applied; cancelling leaves the panel unchanged.
                                        m_settingsDialog.dispose();
                                    }
                                });
                            
                                // collect settings from imagePanel and transfer them to the dialog for editing
                                int[] params = new int[9];
                                params[0] = m_imagePanel.getProgramLineHeight();
                                params[1] = m_imagePanel.getProgramColumnCount();
                                params[2] = m_imagePanel.getSpaceAvgCount();
                                params[3] = m_imagePanel.getBarcodeHeight();
                                params[4] = m_imagePanel.getBarcodeRowsPerPage();
                                params[5] = m_imagePanel.getEdgeFilter() ? 1 : 0;
                                // The cast truncates, e.g. a contrast of 1.257 becomes 125 and
                                // returns as 1.25 if the dialog is confirmed.
                                params[6] = (int) (m_imagePanel.getContrast() * 100f);
                                params[7] = m_imagePanel.getRotation() ? 1 : 0;
                                params[8] = (m_useUnicodeFont) ? 0 : 1;
                                m_settingsDialog.setOptions(params);
                            
                                // position dialog to the frames current location
                                Rectangle rc = m_frame.getBounds();
                                Point pt = new Point(rc.x, rc.y);
                                pt.translate(100, 100);
                                m_settingsDialog.setLocation(pt);
                                m_settingsDialog.setVisible(true);
                            }
                        });
                        mnuSettings.setMnemonic(KeyEvent.VK_O);
                        mnOptions.add(mnuSettings);
                    }

                }
                /**
                 * Build the Help/About menu
                 */
                {
                    JMenu mnHelp = new JMenu("Help");
                    mnHelp.setMnemonic(KeyEvent.VK_H);
                    menuBar.add(mnHelp);
                    JMenuItem mntmAbout = new JMenuItem(Messages.getString("BarcodeReaderApp.12"));
                    mntmAbout.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // About box built from the application name, the version constant and
                            // several message strings.
                            JOptionPane.showMessageDialog(m_frame,
                                    APPNAME + " " + VERSION + Messages.getString("BarcodeReaderApp.0") + Messages.getString("BarcodeReaderApp.1") //$NON-NLS-1$ //$NON-NLS-2$
                                            + Messages.getString("BarcodeReaderApp.10") + Messages.getString("BarcodeReaderApp.9") + Messages.getString("BarcodeReaderApp.7"), //$NON-NLS-1$ //$NON-NLS-2$
                                    Messages.getString("BarcodeReaderApp.6"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                        }
                    });
                    mntmAbout.setMnemonic(KeyEvent.VK_A);
                    mnHelp.add(mntmAbout);
                }
                m_frame.setJMenuBar(menuBar);
            }
        }

        /** 
         * toolbar and toolbar elements
         */
        {
            // Toolbar along the top edge of the content pane.
            JToolBar toolBar = new JToolBar();
            m_frame.getContentPane().add(toolBar, BorderLayout.NORTH);
            // derive size of toolbar elements from font metrics of toolbar
            int textHeight = 2 * toolBar.getFontMetrics(toolBar.getFont()).getHeight();
            {
                // program scanning start button
                {
                    JButton btnStartProgram = new JButton(Messages.getString("BarcodeReaderApp.22"));
                    btnStartProgram.setBorder(UIManager.getBorder("Button.border"));
                    btnStartProgram.setFont(new Font("SansSerif", Font.BOLD, 11));
                    btnStartProgram.setMargin(new Insets(8, 8, 8, 8));
                    btnStartProgram.setFocusPainted(false);
                    btnStartProgram.setForeground(Color.BLACK);
                    // The button's foreground colour is its state: black means idle. Clicking when
                    // idle resets the panel checksum, clears the console, updates the status and
                    // turns the button red with the recording label; clicking again restores the
                    // black idle state and READY. The == comparison works because only the Color
                    // constants are ever assigned.
                    btnStartProgram.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            JButton btnStartProgram = (JButton) e.getSource();
                            if (btnStartProgram.getForeground() == Color.BLACK) {
                                btnStartProgram.setForeground(Color.RED);
                                m_imagePanel.resetChecksum();
                                m_txtConsole.setText("");
                                setProgramStatusMessage(Messages.getString("BarcodeReaderApp.23"));
                                btnStartProgram.setText(RECORDING);
                            } else {
                                btnStartProgram.setForeground(Color.BLACK);
                                btnStartProgram.setText(Messages.getString("BarcodeReaderApp.22"));
                                setProgramStatusMessage(READY);
                            }

                        }
                    });

                    toolBar.add(btnStartProgram);
                    {
                        Component horizontalStrut = Box.createHorizontalStrut(20);
                        toolBar.add(horizontalStrut);
                    }
                }

                // label for status display: ready/recording
                {
                    // Status starts at READY, matching the idle black start button.
                    m_lblProgramStatus = new JLabel(READY);
                    toolBar.add(m_lblProgramStatus);
                    {
                        Component horizontalStrut = Box.createHorizontalStrut(32);
                        toolBar.add(horizontalStrut);
                    }
                }
                {
                    JLabel lblScale = new JLabel(Messages.getString("BarcodeReaderApp.25")); //$NON-NLS-1$
                    toolBar.add(lblScale);
                    // scaling slider
                    {
                        // Zoom slider from 0 to 250 percent with ticks every 10 and labels every
                        // 50.
                        m_scaleSlider = new JSlider();
                        m_scaleSlider.setMinimumSize(new Dimension(36, 30));
                        m_scaleSlider.setPreferredSize(new Dimension(200, 40));
                        m_scaleSlider.setPaintLabels(true);
                        m_scaleSlider.setOpaque(false);
                        {
                            m_scaleSlider.addChangeListener(new ChangeListener() {
                                public void stateChanged(ChangeEvent e) {
                                    // The null check is needed because the panel is created later
                                    // in initialize, and changing the slider's maximum below
                                    // already fires this listener.
                                    if (m_imagePanel != null) {
                                        // The tooltip shows the raw slider percentage, e.g.
                                        // "150%".
                                        m_imagePanel.setScale(Math.max(0.05, m_scaleSlider.getValue() / 100d));
                                        m_scaleSlider.setToolTipText(m_scaleSlider.getValue() + "%");
                                    }
                                }
                            });

                            {
                                m_scaleSlider.setPaintTicks(true);
                                m_scaleSlider.setMajorTickSpacing(50);
                                m_scaleSlider.setMinorTickSpacing(10);
                                m_scaleSlider.setMinimum(0);
                                m_scaleSlider.setMaximum(250);
                                toolBar.add(m_scaleSlider);
                            }
                        }
                    }
                }

                // button to rotate the image
                {
                    // Icon-only button that asks the panel to rotate its image.
                    JButton btnRotate = new JButton((String) null);
                    btnRotate.setMinimumSize(new Dimension(48, 48));
                    btnRotate.setToolTipText(Messages.getString("BarcodeReaderApp.btnRotate.toolTipText"));
                    btnRotate.setPreferredSize(new Dimension(48, 48));
                    btnRotate.setIcon(new ImageIcon(BarcodeReaderApp.class.getResource("/resources/rotate.png")));
                    btnRotate.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            m_imagePanel.rotate();
                        }
                    });
                    {
                        // A strut before the rotate button; its minimum width of 8 lets the
                        // toolbar shrink the gap.
                        Component horizontalStrut_5 = Box.createHorizontalStrut(20);
                        horizontalStrut_5.setMinimumSize(new Dimension(8, 0));
                        toolBar.add(horizontalStrut_5);
                    }
                    toolBar.add(btnRotate);
                    Component horizontalStrut_2 = Box.createHorizontalStrut(32);
                    toolBar.add(horizontalStrut_2);
                }

                // spinner to select the bar threshold
                {
                    JLabel lblBarThreshold = new JLabel(Messages.getString("BarcodeReaderApp.24"));
                    toolBar.add(lblBarThreshold);
                    m_BarThreshold = new JSpinner();
                    m_BarThreshold.setToolTipText(Messages.getString("BarcodeReaderApp.m_BarThreshold.toolTipText")); //$NON-NLS-1$
                    // Every spinner change goes to the panel as a fraction: value/100.
                    m_BarThreshold.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {

                            m_imagePanel.setThreshold(((Integer) m_BarThreshold.getValue()) / 100d);
                        }
                    });
                    m_BarThreshold.setMinimumSize(new Dimension(50, textHeight));
                    m_BarThreshold.setMaximumSize(new Dimension(320, textHeight));

                    // Model starting at 180 with a range of 100 to 250 in steps of 1, i.e.
                    // thresholds from 1.0 to 2.5.
                    m_BarThreshold.setModel(new SpinnerNumberModel(180, 100, 250, 1));
                    toolBar.add(m_BarThreshold);

                }
                {
                    Component horizontalStrut = Box.createHorizontalStrut(20);
                    toolBar.add(horizontalStrut);
                }

                // spinner to select the scan (=search) height for the edges of the bars
                {
                    JLabel lblScanHeight = new JLabel(Messages.getString("BarcodeReaderApp.27"));
                    toolBar.add(lblScanHeight);
                    m_scanHeight = new JSpinner();
                    m_scanHeight.setToolTipText(Messages.getString("BarcodeReaderApp.m_scanHeight.toolTipText")); //$NON-NLS-1$
                    // Scan height model: initial 9, range 1 to 150, step 1; the spinner's listener
                    // passes the integer unchanged.
                    m_scanHeight.setModel(new SpinnerNumberModel(9, 1, 150, 1));
                    m_scanHeight.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            m_imagePanel.setScanHeight((Integer) m_scanHeight.getValue());
                        }
                    });
                    m_scanHeight.setMinimumSize(new Dimension(50, textHeight));
                    m_scanHeight.setMaximumSize(new Dimension(320, textHeight));
                    toolBar.add(m_scanHeight);
                }
                {
                    Component horizontalStrut = Box.createHorizontalStrut(32);
                    toolBar.add(horizontalStrut);
                }

                // edit field for the program name
                {
                    JLabel lblProgramName = new JLabel(Messages.getString("BarcodeReaderApp.lblProgramName.text"));
                    toolBar.add(lblProgramName);
                    lblProgramName.setHorizontalAlignment(SwingConstants.RIGHT);
                    {
                        Component horizontalStrut_6 = Box.createHorizontalStrut(20);
                        horizontalStrut_6.setPreferredSize(new Dimension(4, 0));
                        toolBar.add(horizontalStrut_6);
                    }
                    {
                        // Program name field, limited to 240 pixels wide and given the computed
                        // text height.
                        m_txtProgramName = new JTextField();
                        m_txtProgramName.setMaximumSize(new Dimension(240, textHeight));
                        toolBar.add(m_txtProgramName);
                        m_txtProgramName.setPreferredSize(new Dimension(200, textHeight));
                        m_txtProgramName.setText(Messages.getString("BarcodeReaderApp.txtHpProgram.text"));
                        m_txtProgramName.setColumns(10);
                    }
                }
                {
                    // Glue absorbs the remaining toolbar width so the components above stay packed
                    // at the left.
                    Component horizontalGlue = Box.createHorizontalGlue();
                    horizontalGlue.setPreferredSize(new Dimension(32, 0));
                    toolBar.add(horizontalGlue);
                }

            }
        }

        {
            // Central area: the main split pane holds the text panes on the left and the image
            // scroll pane on the right.
            m_mainSplitPane = new JSplitPane();
            m_frame.getContentPane().add(m_mainSplitPane, BorderLayout.CENTER);
            {
                m_leftSplitPane = new JSplitPane();
                m_mainSplitPane.setLeftComponent(m_leftSplitPane);
                // In a vertical split the left component is the top one, so the console sits above
                // the output panel.
                m_leftSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                // the console
                {
                    JPanel consolePanel = new JPanel();
                    {
                        // Console panel grid: the label in row 0, and the scroll pane in row 1,
                        // which fills all remaining space.
                        GridBagLayout gridBagLayout1 = new GridBagLayout();
                        gridBagLayout1.columnWidths = new int[] { 0 };
                        gridBagLayout1.rowHeights = new int[] { 0, 0 };
                        gridBagLayout1.columnWeights = new double[] { 1.0 };
                        gridBagLayout1.rowWeights = new double[] { 0.0 };
                        consolePanel.setLayout(gridBagLayout1);
                        JLabel lblConsole = new JLabel(Messages.getString("BarcodeReaderApp.31"));
                        lblConsole.setFont(new Font("SansSerif", Font.PLAIN, 11));
                        GridBagConstraints gbc_lblConsole = new GridBagConstraints();
                        gbc_lblConsole.anchor = GridBagConstraints.NORTHWEST;
                        gbc_lblConsole.insets = new Insets(8, 8, 8, 4);
                        gbc_lblConsole.gridx = 0;
                        gbc_lblConsole.gridy = 0;
                        consolePanel.add(lblConsole, gbc_lblConsole);
                        {
                            JScrollPane consolePane = new JScrollPane();
                            {
                                // Green-on-black console using the console font at 14 points; it
                                // depends on m_ConsoleFont having loaded above.
                                m_txtConsole = new JTextArea();
                                m_txtConsole.setBackground(Color.BLACK);
                                m_txtConsole.setForeground(Color.GREEN);
                                m_txtConsole.setRows(10);
                                m_txtConsole.setColumns(25);
                                m_txtConsole.setFont(getConsoleFont().deriveFont(14f));
                                {
                                    GridBagConstraints gbc_scrollPane1 = new GridBagConstraints();
                                    gbc_scrollPane1.gridheight = 5;
                                    gbc_scrollPane1.weighty = 1.0;
                                    gbc_scrollPane1.anchor = GridBagConstraints.NORTHWEST;
                                    gbc_scrollPane1.insets = new Insets(0, 5, 0, 5);
                                    gbc_lblConsole.anchor = GridBagConstraints.NORTHWEST;
                                    gbc_scrollPane1.fill = GridBagConstraints.BOTH;
                                    gbc_scrollPane1.gridx = 0;
                                    gbc_scrollPane1.gridy = 1;
                                    consolePanel.add(consolePane, gbc_scrollPane1);
                                }
                            }
                            consolePane.setViewportView(m_txtConsole);
                        }
                    }
                    m_leftSplitPane.setLeftComponent(consolePanel);
                }
                //
                // combined output panel for program data, keyboard text
                // annotations, area for print preview
                {
                    JPanel outputPanel = new JPanel();
                    {
                        // Output panel grid of three columns: a label in column 0 with clear and
                        // copy buttons in columns 1 and 2, and full-width fields below. Row 3
                        // (program data) is the only row with vertical weight, so it takes the
                        // extra height.
                        GridBagLayout gridBagLayout2 = new GridBagLayout();
                        gridBagLayout2.columnWidths = new int[] { 0, 0, 0 };
                        gridBagLayout2.rowHeights = new int[] { 0, 0, 0, 0, 0 };
                        gridBagLayout2.columnWeights = new double[] { 1.0, 0.0, 0.0 };
                        gridBagLayout2.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
                        outputPanel.setLayout(gridBagLayout2);
                        {
                            JLabel lblAlpha = new JLabel(Messages.getString("BarcodeReaderApp.35"));
                            GridBagConstraints gbc_lblAlpha = new GridBagConstraints();
                            gbc_lblAlpha.anchor = GridBagConstraints.NORTHWEST;
                            gbc_lblAlpha.insets = new Insets(8, 8, 8, 5);
                            gbc_lblAlpha.gridx = 0;
                            gbc_lblAlpha.gridy = 0;
                            outputPanel.add(lblAlpha, gbc_lblAlpha);
                        }
                        {
                            JButton btnCopyAlpha = new JButton(COPY);
                            btnCopyAlpha.setFont(new Font("SansSerif", Font.PLAIN, 11));
                            btnCopyAlpha.setToolTipText(Messages.getString("BarcodeReaderApp.btnCopyAlpha.toolTipText"));
                            btnCopyAlpha.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Copies the alpha text to the system clipboard; no clipboard
                                    // owner is registered.
                                    Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                    theClipboard.setContents(new StringSelection(m_txtAlpha.getText()), null);
                                }
                            });
                            {
                                // Icon-only button that empties the alpha field.
                                JButton btnClear = new JButton("");
                                btnClear.setPreferredSize(new Dimension(28, 28));
                                btnClear.setMinimumSize(new Dimension(28, 28));
                                btnClear.setToolTipText(Messages.getString("BarcodeReaderApp.btnClear.toolTipText"));
                                btnClear.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        m_txtAlpha.setText("");
                                    }
                                });
                                btnClear.setIcon(new ImageIcon(BarcodeReaderApp.class.getResource("/resources/clear.png")));
                                GridBagConstraints gbc_btnClear = new GridBagConstraints();
                                gbc_btnClear.insets = new Insets(0, 0, 5, 5);
                                gbc_btnClear.gridx = 1;
                                gbc_btnClear.gridy = 0;
                                outputPanel.add(btnClear, gbc_btnClear);
                            }
                            GridBagConstraints gbc_btnCopyAlpha = new GridBagConstraints();
                            gbc_btnCopyAlpha.insets = new Insets(0, 0, 5, 5);
                            gbc_btnCopyAlpha.gridx = 2;
                            gbc_btnCopyAlpha.gridy = 0;
                            outputPanel.add(btnCopyAlpha, gbc_btnCopyAlpha);
                        }
                        {
                            // Alpha field spanning all three columns of row 1, stretched
                            // horizontally.
                            m_txtAlpha = new JTextField();
                            GridBagConstraints gbc_txtAlpha = new GridBagConstraints();
                            gbc_txtAlpha.gridwidth = 3;
                            gbc_txtAlpha.anchor = GridBagConstraints.NORTH;
                            gbc_txtAlpha.insets = new Insets(0, 5, 5, 5);
                            gbc_txtAlpha.fill = GridBagConstraints.HORIZONTAL;
                            gbc_txtAlpha.gridx = 0;
                            gbc_txtAlpha.gridy = 1;
                            outputPanel.add(m_txtAlpha, gbc_txtAlpha);

                        }
                        {
                            // Label for the program data area in row 2.
                            JLabel lblProgramData = new JLabel(Messages.getString("BarcodeReaderApp.34"));
                            GridBagConstraints gbc_lblProgramData = new GridBagConstraints();
                            gbc_lblProgramData.insets = new Insets(8, 8, 8, 5);
                            gbc_lblProgramData.anchor = GridBagConstraints.NORTHWEST;
                            gbc_lblProgramData.gridx = 0;
                            gbc_lblProgramData.gridy = 2;
                            outputPanel.add(lblProgramData, gbc_lblProgramData);
                        }
                        {
                            JButton btnCopyProgramData = new JButton(COPY);
                            btnCopyProgramData.setToolTipText(Messages.getString("BarcodeReaderApp.btnCopyProgramData.toolTipText"));
                            btnCopyProgramData.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Copies the whole program listing to the system clipboard.
                                    Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                    theClipboard.setContents(new StringSelection(m_txtProgramData.getText()), null);
                                }
                            });
                            {
                                // Icon-only button that empties the program listing.
                                JButton btnClearProgramData = new JButton("");
                                btnClearProgramData.setMinimumSize(new Dimension(28, 28));
                                btnClearProgramData.setToolTipText(Messages.getString("BarcodeReaderApp.button.toolTipText"));
                                btnClearProgramData.setPreferredSize(new Dimension(28, 28));
                                btnClearProgramData.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        m_txtProgramData.setText("");
                                    }
                                });
                                btnClearProgramData.setIcon(new ImageIcon(BarcodeReaderApp.class.getResource("/resources/clear.png")));
                                GridBagConstraints gbc_btnClearProgramData = new GridBagConstraints();
                                gbc_btnClearProgramData.insets = new Insets(0, 0, 5, 5);
                                gbc_btnClearProgramData.gridx = 1;
                                gbc_btnClearProgramData.gridy = 2;
                                outputPanel.add(btnClearProgramData, gbc_btnClearProgramData);
                            }
                            GridBagConstraints gbc_btnCopyProgramData = new GridBagConstraints();
                            gbc_btnCopyProgramData.insets = new Insets(0, 0, 5, 5);
                            gbc_btnCopyProgramData.gridx = 2;
                            gbc_btnCopyProgramData.gridy = 2;
                            outputPanel.add(btnCopyProgramData, gbc_btnCopyProgramData);
                        }
                        {
                            // Program listing area; its font is assigned later by setUseUnicode
                            // during loadPreferences.
                            m_txtProgramData = new JTextArea();
                            m_txtProgramData.setColumns(25);
                            {
                                JScrollPane scrollPane = new JScrollPane();
                                {
                                    GridBagConstraints gbc_scrollPane2 = new GridBagConstraints();
                                    // The scroll pane spans all three columns of row 3 and fills
                                    // in both directions.
                                    gbc_scrollPane2.gridwidth = 3;
                                    gbc_scrollPane2.insets = new Insets(0, 5, 0, 5);
                                    gbc_scrollPane2.fill = GridBagConstraints.BOTH;
                                    gbc_scrollPane2.gridx = 0;
                                    gbc_scrollPane2.gridy = 3;
                                    outputPanel.add(scrollPane, gbc_scrollPane2);
                                }
                                scrollPane.setViewportView(m_txtProgramData);
                            }
                        }
                    }
                    m_leftSplitPane.setRightComponent(outputPanel);
                }
            }

            // the workspace for the barcode image
            {
                // Right side of the main split: a scroll pane whose viewport holds the image
                // panel.
                JScrollPane imageScrollPane = new JScrollPane();
                m_mainSplitPane.setRightComponent(imageScrollPane);
                imageScrollPane.setViewportBorder(UIManager.getBorder("EditorPane.border"));

                {
                    // Key releases on the scroll pane are forwarded to the panel's own keyReleased
                    // handler.
                    imageScrollPane.addKeyListener(new KeyAdapter() {
                        public void keyReleased(KeyEvent e) {
                            m_imagePanel.keyReleased(e);
                        }
                    });
                    imageScrollPane.setFocusable(true);
                    {
                        // The panel gets this window as its listener and becomes the scroll pane's
                        // view.
                        m_imagePanel = new ImagePanel();
                        m_imagePanel.setFocusable(true);
                        m_imagePanel.setListener(this);
                        imageScrollPane.setViewportView(m_imagePanel);
                    }
                }
            }
        }
        // Drop target on the whole frame with this object as its single listener; a second
        // listener would raise TooManyListenersException.
        DropTarget dt = new DropTarget();
        try {
            dt.addDropTargetListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
        m_frame.setDropTarget(dt);
    }

    /**
     * Places the frame from the screen centre using a 1200x800 box (origin (360,140) on 1920x1080)
     * and makes closing the window exit the process.
     */
    private void centerFrame(JFrame theFrame) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int w = 1200;
        int h = 800;
        theFrame.setBounds((d.width - w) / 2, (d.height - h) / 2, 899, 600);
        theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * load an image
     */
    private void loadBitmap() {
        // Label/extension pairs: even indexes hold the filter description, odd indexes the
        // extension.
        String description[] = {
                Messages.getString("BarcodeReaderApp.33"), EXT_JPG, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.32"), EXT_BMP, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.36"), EXT_GIF, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.37"), EXT_PNG //$NON-NLS-1$
                };
        JFileChooser theFileChooser = new JFileChooser();
        for (int i = 0; i < description.length; i = i + 2) {
            JFileFilter theFilter = new JFileFilter(description[i], description[i + 1]);
            theFileChooser.addChoosableFileFilter(theFilter);
            // Preselects the filter matching the last-used bitmap extension.
            if (description[i + 1].equals(extBitmap)) {
                theFileChooser.setFileFilter(theFilter);
            }
        }
        // Adds a preview accessory to the chooser.
        theFileChooser.setAccessory(new ImagePreview(theFileChooser));
        theFileChooser.setCurrentDirectory(new File(importPath));
        if (theFileChooser.showOpenDialog(m_frame) == JFileChooser.APPROVE_OPTION) {
            File f = theFileChooser.getSelectedFile();
            // mustExist is true, so a missing file shows an error dialog and nothing is loaded.
            if (checkFile(f, false, true)) {
                importPath = f.getParentFile().getAbsolutePath();
                // Remembers the extension whose text appears in the selected filter's description;
                // if none appears, extBitmap keeps its value.
                String s = theFileChooser.getFileFilter().getDescription();
                for (int i = 1; i < description.length; i += 2) {
                    if (s.contains(description[i])) {
                        extBitmap = description[i];
                    }
                }
                try {
                    // I/O errors are swallowed here; the title changes to show the file name only
                    // after setImage returns.
                    BufferedImage bi = ImageIO.read(f);
                    m_imagePanel.setImage(bi);
                    m_frame.setTitle(TITLE + " - " + f.getName());
                } catch (IOException e) {
                }

            }
        }
    }

    /**
     * check if a file exists etc.
     * 
     * @param f
     *            file to check
     * @param checkOverwrite
     *            if true, will display Yes/No dialog if file exists
     * @param mustExist
     *            the file must exist, otherwise an error dialog is shown
     * @return true, if the file can be created (overwritten) or if it exists
     */
    private boolean checkFile(File f, boolean checkOverwrite, boolean mustExist) {
        // Result by case: an existing file with checkOverwrite asks Yes/No, and only an explicit
        // No returns false; closing that dialog counts as yes. A missing file with mustExist shows
        // an error whose answer is ignored and returns false. Any other case returns true.
        boolean bFileOkay = true;
        if (f.exists()) {
            if (checkOverwrite) {
                if (JOptionPane.showConfirmDialog(m_frame, MessageFormat.format(MSG_FILE_OVERWRITE, f.getName()),
                        WARNING, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    bFileOkay = false;
                }
            }
        } else if (mustExist) {
            JOptionPane.showConfirmDialog(m_frame, MessageFormat.format(MSG_FILE_NOT_FOUND, f.getName()), ERROR,
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            bFileOkay = false;
        }
        return bFileOkay;
    }

    /**
     * save a program to a file, prompting the user for a filename
     */
    private void saveProgram() {
        // Saving requires a decoded program; otherwise the no-program error appears.
        if (m_imagePanel.isProgramAvailable()) {
            // Five pairs whose order gives the filter index used by the switch below: 0 text, 1
            // raw, 2 p41, 3 dat, 4 PostScript. The raw and p41 filters share one description
            // string.
            String description[] = {
                    Messages.getString("BarcodeReaderApp.38"), EXT_TXT, //$NON-NLS-1$
                    Messages.getString("BarcodeReaderApp.39"), EXT_RAW, //$NON-NLS-1$
                    Messages.getString("BarcodeReaderApp.39"), EXT_P41, //$NON-NLS-1$
                    Messages.getString("BarcodeReaderApp.40"), EXT_DAT, //$NON-NLS-1$
                    Messages.getString("BarcodeReaderApp.41"), EXT_PS //$NON-NLS-1$
                    };
            JFileFilter theFilter[] = new JFileFilter[description.length];
            JFileChooser theFileChooser = new JFileChooser();
            // The format is taken from the chosen filter, so there is no "All Files" filter.
            theFileChooser.setAcceptAllFileFilterUsed(false);
            for (int i = 0, j = 0; i < description.length; i = i + 2, j++) {
                theFilter[j] = new JFileFilter(description[i], description[i + 1]);
                theFileChooser.addChoosableFileFilter(theFilter[j]);
                // Preselects the filter matching the last-used code extension.
                if (description[i + 1].equals(extCode)) {
                    theFileChooser.setFileFilter(theFilter[j]);
                }
            }

            theFileChooser.setCurrentDirectory(new File(exportPath));
            if (theFileChooser.showSaveDialog(m_frame) == JFileChooser.APPROVE_OPTION) {
                File f = theFileChooser.getSelectedFile();
                if (checkFile(f, true, false)) {
                    // The export directory and extension are remembered before writing, even if
                    // the write then fails.
                    exportPath = f.getParentFile().getAbsolutePath();
                    String ff = theFileChooser.getFileFilter().getDescription();
                    JFileFilter selectedFilter = (JFileFilter) theFileChooser.getFileFilter();
                    extCode = selectedFilter.getExtension();
                    // find matching extension
                    int iFilter = -1;
                    for (int i = 0; i < theFilter.length; i++) {
                        if (selectedFilter.getExtension().equals(theFilter[i].getExtension())) {
                            iFilter = i;
                            break;
                        }
                    }
                    m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // The data goes to the exact chosen path; no extension is appended here.
                    switch (iFilter) {
                    case 0:
                        // write program text
                        String s = m_imagePanel.getProgramText();
                        // Writes the program listing text as returned by the panel.
                        try {
                            PrintWriter pw = new PrintWriter(f);
                            pw.write(s);
                            pw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // A LIF directory entry is written first, and the data padded to whole
                    // 256-byte blocks, only when the selected filter's description contains the
                    // .p41 extension (description[5]). Example: 300 bytes gives (300+255)/256 = 2
                    // blocks and 512-300 = 212 zero bytes of padding.
                    case 1: // .raw
                    case 2: { // .p41
                        byte[] b = m_imagePanel.getProgramBinary();
                        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
                            if (ff.contains(description[5])) {
                                byte[] lifDir = getLIFDirEntry(b);
                                os.write(lifDir);
                            }
                            os.write(b);
                            if (ff.contains(description[5])) {
                                int len = (b.length + 255) / 256;
                                byte[] filler = new byte[len * 256 - b.length];
                                os.write(filler);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                        break;
                    // Writes the panel's dat representation as text.
                    case 3: { // .DAT
                        String s1 = m_imagePanel.getProgramDat();
                        try {
                            PrintWriter pw = new PrintWriter(f);
                            pw.write(s1);
                            pw.close();
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                        break;
                    }
                    // Writes PostScript, passing the program name from the toolbar field.
                    case 4: { // .ps
                        String s2 = m_imagePanel.getProgramPS(m_txtProgramName.getText());
                        try {
                            PrintWriter pw = new PrintWriter(f);
                            pw.write(s2);
                            pw.close();
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                    }
                        break;
                    }
                    // Restores the default cursor after the write attempt; write errors are only
                    // printed.
                    m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        } else {
            JOptionPane.showMessageDialog(m_frame, MSG_NO_PROGRAM, ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * build a LIF directory entry for the given program data
     * 
     * @param b
     *            byte array with program data
     * @return 32 bytes long LIF directory entry
     */
    private byte[] getLIFDirEntry(byte[] b) {
        // Builds a 32-byte directory entry: fixed 10-byte name, two type bytes, four zero bytes,
        // the block count as a big-endian int in bytes 16 to 19, creation time in bytes 20 to 25,
        // and the byte length in bytes 28 and 29.
        byte[] lifDir = new byte[32];
        // copy filename
        System.arraycopy("HP-41-PRGM".getBytes(), 0, lifDir, 0, 10);
        // set filetype to 0xE080
        lifDir[10] = (byte) 0xE0;
        lifDir[11] = (byte) 0x80;
        // bytes 12..15 are zero
        lifDir[12] = 0x00;
        lifDir[13] = 0x00;
        lifDir[14] = 0x00;
        lifDir[15] = 0x00;
        // sectors
        int len = (b.length + 255) / 256;
        lifDir[16] = (byte) ((len & 0xFF000000) >> 24);
        lifDir[17] = (byte) ((len & 0x00FF0000) >> 16);
        lifDir[18] = (byte) ((len & 0x0000FF00) >> 8);
        lifDir[19] = (byte) (len & 0x000000FF);
        // set creation date/time
        Calendar c = Calendar.getInstance();
        // Time fields are stored as plain binary values: year minus 1900, month 1 to 12, day,
        // hour, minute and second.
        lifDir[20] = (byte) (c.get(Calendar.YEAR) - 1900);
        lifDir[21] = (byte) (c.get(Calendar.MONTH) + 1);
        lifDir[22] = (byte) c.get(Calendar.DAY_OF_MONTH);
        lifDir[23] = (byte) c.get(Calendar.HOUR_OF_DAY);
        lifDir[24] = (byte) c.get(Calendar.MINUTE);
        lifDir[25] = (byte) c.get(Calendar.SECOND);
        // file size
        len = b.length;
        lifDir[26] = 0;
        lifDir[27] = 0;
        // Only the low 16 bits of the length are stored: 300 = 0x012C gives byte 28 = 0x01 and
        // byte 29 = 0x2C; anything above 65535 loses its upper bits.
        lifDir[28] = (byte) ((len & 0x0000FF00) >> 8);
        lifDir[29] = (byte) (len & 0x000000FF);
        lifDir[30] = 0;
        lifDir[31] = 0;
        return lifDir;
    }

    /**
     * replace contents of the alpha register
     * 
     */
    public void replaceAlpha(String s) {
        // Overwrites the alpha field with the given text.
        m_txtAlpha.setText(s);
    }

    /**
     * replace contents of the alpha register
     * 
     */
    public void replaceAlpha(char c) {
        // Overwrites the alpha field with a single character.
        m_txtAlpha.setText(Character.toString(c));
    }

    /**
     * append text to the alpha register
     */
    public void appendAlpha(String s) {
        // Appends by reading the current text and setting the concatenation, so the whole field is
        // replaced each time.
        m_txtAlpha.setText(m_txtAlpha.getText() + s);
    }

    /**
     * append character to the alpha register
     */
    public void appendAlpha(char c) {
        // Converts the character to a string and appends it through appendAlpha.
        appendAlpha(Character.toString(c));
    }

    /**
     * replace the program data
     */
    public void replaceProgramData(String s) {
        // Replaces the listing and moves the caret to 0 so the view scrolls back to the first
        // line.
        m_txtProgramData.setText(s);
        m_txtProgramData.setCaretPosition(0);
    }

    /**
     * append text to the program data
     */
    public void appendProgramData(String s) {
        // Appends at the end of the listing without moving the caret.
        m_txtProgramData.append(s);
    }

    /**
     * append character to program data
     */
    public void appendProgramData(char c) {
        // Converts the character to a string and appends it through appendProgramData.
        appendProgramData(Character.toString(c));
    }

    /**
     * append text message to console output
     */
    public void addConsoleMessage(String s) {
        // No newline is added; callers supply their own line breaks.
        m_txtConsole.append(s);
    }

    /**
     * set text to status line
     * 
     * @param s
     *            text to display
     */
    public void setProgramStatusMessage(String s) {
        // Used by the start button and available to the panel's listener calls.
        m_lblProgramStatus.setText(s);
    }

    /**
     * load a program file and display it, prompting the user to select the filename
     */
    private void loadProgram() {
        // Readable formats: raw, dat, p41 and LIF volumes; text and PostScript cannot be read
        // back.
        String description[] = {
                Messages.getString("BarcodeReaderApp.39"), EXT_RAW, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.40"), EXT_DAT, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.39"), EXT_P41, //$NON-NLS-1$
                Messages.getString("BarcodeReaderApp.42"), EXT_LIF //$NON-NLS-1$
                };
        JFileChooser theFileChooser = new JFileChooser();

        // The format is taken from the chosen filter, so there is no "All Files" filter.
        theFileChooser.setAcceptAllFileFilterUsed(false);
        for (int i = 0; i < description.length; i = i + 2) {
            JFileFilter theFilter = new JFileFilter(description[i], description[i + 1]);
            theFileChooser.addChoosableFileFilter(theFilter);
            // Preselects the filter of the last code extension; if that is .txt or .ps, no filter
            // here matches.
            if (description[i + 1].equals(extCode)) {
                theFileChooser.setFileFilter(theFilter);
            }
        }

        theFileChooser.setCurrentDirectory(new File(importPath));
        if (theFileChooser.showOpenDialog(m_frame) == JFileChooser.APPROVE_OPTION) {
            File f = theFileChooser.getSelectedFile();
            // The selected filter's description, not the file's own extension, decides how
            // readProgramFile parses the file.
            String ff = theFileChooser.getFileFilter().getDescription();
            readProgramFile(f, ff);
        }
    }

    /**
     * read a program from a given file
     * 
     * @param f
     * @param ff
     */
    private void readProgramFile(File f, String ff) {
        // Nothing happens after checkFile rejects a missing file, and in that case the wait cursor
        // is never set.
        if (checkFile(f, false, true)) {
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            importPath = f.getParentFile().getAbsolutePath();

            // LIF volume: a modal dialog lists the volume's entries and blocks until closed. An
            // entry is read only when its length is positive and its type is the program type; it
            // is read from startRecordNo*256, e.g. record 2 starts at byte 512. The program name
            // becomes the volume's file name.
            if (ff.contains(EXT_LIF)) {
                // open a .lif files, list the directory contents and handle
                // selection of a file
                extCode = EXT_LIF;
                try {
                    LIFVolume theFileSystem = new LIFVolume(f);
                    LIFFileView dialog = new LIFFileView();
                    Rectangle rc = m_frame.getBounds();
                    Dimension d = dialog.getSize();
                    // center the modal dialog over the main frame
                    dialog.setLocation(rc.x + ((rc.width - d.width) / 2), rc.y + ((rc.height - d.height) / 2));
                    dialog.setModal(true);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.setLIFVolume(theFileSystem);
                    dialog.setVisible(true);
                    // wait for selection of a row...
                    int row = dialog.getSelectedRow();
                    dialog.dispose();
                    // A negative row means no entry was chosen, and nothing is loaded.
                    if (row >= 0) {
                        LIFDirEntry theEntry = theFileSystem.getEntry(row);
                        if ((theEntry.fileLength > 0) && (theEntry.fileType == LIFDirEntry.TYPE_PGM41)) {
                            byte[] b = new byte[theEntry.fileLength];
                            try (FileInputStream fis = new FileInputStream(f)) {
                                fis.skip(theEntry.startRecordNo * 256);
                                fis.read(b);
                            }
                            m_imagePanel.setProgramBinary(b);
                            // set the program filename to the
                            // LIFs filename
                            m_txtProgramName.setText(f.getName());
                        } else {
                            JOptionPane.showMessageDialog(m_frame, MessageFormat.format(ERR_FORMAT, f.getName()),
                                    ERROR, JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (ff.contains(EXT_RAW) || ff.contains(EXT_P41)) {
                // read .raw or .p41 (has LIF header) files
                extCode = (ff.contains(EXT_RAW)) ? EXT_RAW : EXT_P41;
                try (FileInputStream fis = new FileInputStream(f)) {
                    int len = (int) f.length();
                    // skip LIF header?
                    if (ff.contains(EXT_P41)) {
                        len = len - 32;
                        byte lifDir[] = new byte[32];
                        fis.read(lifDir);
                        // directory empty? then file length 0 will cause
                        // warning
                        if ((lifDir[0] == (byte) 0x80) && (lifDir[1] == 0x00)) {
                            len = 0;
                            // directory not empty, check file type
                        } else {
                            LIFDirEntry theEntry = new LIFDirEntry();
                            theEntry.read(lifDir, 0);
                            // Prints the parsed directory entry to standard output.
                            theEntry.dump(System.out, f);
                            // correct file type set?
                            if (theEntry.fileType == LIFDirEntry.TYPE_PGM41) {
                                len = theEntry.fileLength;
                            } else {
                                len = 0;
                            }
                        }
                    }
                    // Only a positive length loads data; the program name is updated only on
                    // success.
                    if (len > 0) {
                        byte[] b = new byte[len];
                        fis.read(b);
                        m_imagePanel.setProgramBinary(b);
                        // set the program filename to the opened
                        // filename
                        m_txtProgramName.setText(f.getName());
                    } else {
                        JOptionPane.showMessageDialog(m_frame, MessageFormat.format(ERR_FORMAT, f.getName()), ERROR,
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ff.contains(EXT_DAT)) {
                // open a .dat file
                extCode = EXT_DAT;
                // Only the first line of a dat file is passed to the panel.
                try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                    String s = br.readLine();
                    try {
                        // A NumberFormatException from parsing, or a checksum error, is reported as
                        // a format error, and the program name is then kept.
                        if (!m_imagePanel.setProgramDat(s))
                            throw new NumberFormatException();
                        // set the program filename to the opened filename
                        m_txtProgramName.setText(f.getName());
                    } catch (NumberFormatException ex) {
                        // Both a parse failure and a false result from setProgramDat end here, so
                        // the format error is shown and the program name is not changed.
                        JOptionPane.showMessageDialog(m_frame, MessageFormat.format(ERR_FORMAT, f.getName()), ERROR,
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Restores the default cursor once any format branch has finished.
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    //
    // handling drag'n'drop onto the main window
    //
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Only the first dragged file is examined. Lowercase .bmp/.gif/.jpg/.png mean an image and
        // lowercase .dat/.p41/.raw a program; other names, including uppercase extensions and
        // .lif, leave DRAG_NONE, so the drag is rejected. A drag without a file list throws, the
        // exception is printed, and the state stays unchanged.
        try {
            // Get the object as a list
            List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // check first file
            File f = files.get(0);
            String fileName = f.getAbsolutePath();
            if (fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(".jpg")
                    || fileName.endsWith(".png")) {
                m_dragAccept = DRAG_IMAGE;
            } else if (fileName.endsWith(".dat") || fileName.endsWith(".p41") || fileName.endsWith(".raw")) {
                m_dragAccept = DRAG_PRGM;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Accepts or rejects immediately from the state just computed.
        dragOver(dtde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // Only copy drops are accepted, and only when dragEnter recognised the first file.
        if (m_dragAccept != DRAG_NONE)
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        else
            dtde.rejectDrag();
    }

    /**
     * The chosen drop action does not affect acceptance, so nothing is done here.
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // Leaving the frame clears the state, so a later drag is judged again in dragEnter.
        m_dragAccept = DRAG_NONE;
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {

        // Re-reads the first file and loads it according to the state set in dragEnter. For
        // programs the lowercased file name is passed as the filter description, so its extension
        // selects the reader in readProgramFile.
        if (m_dragAccept != DRAG_NONE) {
            // Accept copy drops
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            try {
                // Get the object as a list
                List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                File f = files.get(0);
                if (m_dragAccept == DRAG_IMAGE) {
                    // try to open the file as an image
                    BufferedImage bi = ImageIO.read(f);
                    m_imagePanel.setImage(bi);
                } else if (m_dragAccept == DRAG_PRGM) {
                    String ff = f.getName().toLowerCase();
                    readProgramFile(f, ff);
                }

            } catch (Exception ex) {
                // Load failures are only printed; the drop was already accepted.
                ex.printStackTrace();
            }
        }
        // Reset after every drop, accepted or not.
        m_dragAccept = DRAG_NONE;
    }

    /**
     * Use a Unicode font for alternative symbols instead of characters from HP's 82143A Printer
     * 
     * @param useUnicode use the default Unicode font
     */
    private void setUseUnicode(boolean useUnicode) {
        // true uses the console font at 14 points, false the printer font at 20 points. Both text
        // components get the derived font, and the flag is stored for the settings dialog and
        // preferences. The chosen font must have loaded, otherwise deriveFont has no font to work
        // on.
        Font baseFont = null;
        int fontSize;
        if (useUnicode) {
            baseFont = m_ConsoleFont;
            fontSize = 14;
        } else {
            baseFont = m_PrinterFont;
            fontSize = 20;
        }
        Font theFont = baseFont.deriveFont((float) fontSize);
        m_txtAlpha.setFont(theFont);
        m_txtProgramData.setFont(theFont);
        m_useUnicodeFont = useUnicode;
    }

    /**
     * Static accessor for the printer font; it returns null if the resource failed to load.
     */
    public static Font getPrinterFont() {
        return m_PrinterFont;
    }

    /**
     * Static accessor for the console font, also used when the console area is built; it returns
     * null if loading failed.
     */
    public static Font getConsoleFont() {
        return m_ConsoleFont;
    }

}
