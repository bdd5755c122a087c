/*
 * Stands in for the main window as the BarcodeListener and keeps everything the decoder sends in
 * public buffers that tests read directly. Tests also share the sample program bytes, its expected
 * listing and a byte-array helper from here.
 */
package mh;

/**
 * Collects what the decoder hands to the main window.
 */
class Recorder implements BarcodeListener {
    final StringBuilder alpha = new StringBuilder();
    final StringBuilder program = new StringBuilder();
    final StringBuilder console = new StringBuilder();
    String status = "";

    /**
     * Replacement clears the buffer first, so each call leaves exactly s.
     */
    public void replaceAlpha(String s) {
        alpha.setLength(0);
        alpha.append(s);
    }

    public void replaceAlpha(char c) {
        replaceAlpha(String.valueOf(c));
    }

    public void appendAlpha(String s) {
        alpha.append(s);
    }

    public void appendAlpha(char c) {
        alpha.append(c);
    }

    public void replaceProgramData(String s) {
        program.setLength(0);
        program.append(s);
    }

    public void appendProgramData(String s) {
        program.append(s);
    }

    public void appendProgramData(char c) {
        program.append(c);
    }

    public void addConsoleMessage(String s) {
        console.append(s);
    }

    public void setProgramStatusMessage(String s) {
        status = s;
    }

    /** The 17-byte program LBL "AB", 12, +, RTN, RCL 00, STO 01, RCL 05, END. */
    static final byte[] PROGRAM = bytes(0xC0, 0x00, 0xF3, 0x00, 0x41, 0x42, 0x11, 0x12, 0x40, 0x85, 0x20, 0x31,
            0x90, 0x05, 0xC0, 0x00, 0x0D);

    static final String LISTING = "\u2666LBL \"AB\"\n12\n+\nRTN\nRCL 00\nSTO 01\nRCL 05\nEND\n";

    /**
     * Each int is narrowed to a byte, so values from 128 to 255 can be written as hex literals and
     * are stored as negative bytes.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
