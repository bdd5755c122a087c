package mh;

/**
 * Splits a program into barcode rows, each of at most 13 program bytes plus a 3-byte header, and
 * hands them to subclass hooks in order.
 */
public abstract class BarcodeExporter {
    /**
     * Allow subclass to initialize.
     * 
     * @param name
     *            program name
     * @param programBuffer
     *            program bytes
     * @param programLine
     *            program line addresses lookup
     */
    protected abstract void initialize(String name, byte[] programBuffer, int[] programLine);

    /**
     * Subclass handles one barcode line here. The subclass has to do something
     * with the byte[]; copy it or immediate processing.
     * 
     * @param barcodeBuffer
     *            complete barcode line
     */
    protected abstract void handleLine(byte[] barcodeBuffer);

    /**
     * Allow subclass to cleanup.
     */
    protected abstract void terminate();

    /**
     * Initiate the sequence.
     * 
     * @param name
     *            Program name
     * @param programBuffer
     *            Program data
     * @param programLine
     *            Start offsets of the program lines.
     */
    public void process(String name, byte[] programBuffer, int[] programLine) {

        initialize(name, programBuffer, programLine);
        // Rounds up: 30 bytes give 3 rows, the last holding 4 bytes.
        int nLines = (programBuffer.length + 12) / 13;
        int idxFirst = 0;
        int idxProg = 0;
        int prevCheckSum = 0;
        int prevOverflow = 0;
        for (int line = 0; line < nLines; line++) {
            int idxLast = Math.min(idxFirst + 12, programBuffer.length - 1);
            // Header bytes: 0 is the checksum, 1 the row type and number, 2 the overflow and
            // partial counts.
            byte[] b = new byte[idxLast - idxFirst + 1 + 3];
            // find the first program line starting after this barcode row
            for (; programLine[idxProg] <= idxLast; idxProg++) {
            }
            int partial = 0;
            // Bytes of a program line that spill into the next row. Example: a row ends at 12 and
            // the next line starts at 15, so overflow is 2; if that line began at 10, partial is
            // 3.
            int overflow = programLine[idxProg] - idxLast - 1;
            if (overflow > 0) {
                partial = (idxLast + 1) - programLine[idxProg - 1];
            } else {
                overflow = 0;
            }
            b[1] = (byte) (0x10 | (line % 16) & 0x0F);
            // The high nibble repeats the previous row's overflow, the low nibble this row's
            // partial count. Both are cut to 4 bits.
            b[2] = (byte) ((prevOverflow & 0x0F) << 4 | (partial & 0x0F));
            prevOverflow = overflow;
            for (int i = idxFirst; i <= idxLast; i++) {
                b[i - idxFirst + 3] = programBuffer[i];
            }
            // running checksum with end-around carry
            int checksum = 0;
            for (int i = 1; i < b.length; i++) {
                checksum += b[i] & 0xFF;
            }
            // Chains the checksum across rows, so row order matters.
            checksum += prevCheckSum;
            // Folding twice keeps the value within 8 bits. Example: 0x2FE becomes 2+0xFE = 0x100,
            // then 1+0 = 1.
            checksum = (checksum >> 8) + checksum % 256;
            checksum = (checksum >> 8) + checksum % 256;
            b[0] = (byte) (checksum & 0xFF);
            prevCheckSum = checksum;
            idxFirst += 13;
            // A new array is built for each row, so a subclass may keep it.
            handleLine(b);
        }
        terminate();
    }
}
