/*
 * Builds a PostScript document that draws program bytes as bar codes, collecting all text in one
 * StringBuilder. initialize writes the prolog, which holds fixed procedure definitions, the font
 * height, bar height and rows-per-page values, and the program's name and size. Each handleLine
 * call appends one row as a PostScript array passed to outrow, and terminate adds the trailer. The
 * prolog must come before every row because outrow, zero and one are only defined there, and
 * toPostscript returns whatever has been appended so far.
 */
package mh;

public class ExportPS extends BarcodeExporter
{
    private int m_fontHeight = 8;

    /**
     * Becomes the PostScript value h, so each row advances 2*h points down the page, which is 52
     * at the default 26.
     */
    private int m_barHeight = 26;

    /**
     * Becomes nrows; outrow calls showpage and setup when the row counter is a multiple of it,
     * e.g. before rows 0, 13, 26.
     */
    private int m_rowsPerPage = 13;

    // @formatter:off
    static final String prologue_1 = 
    "%!PS-Adobe-3.0\n"+
    "%%Title: HP-41 Bar Codes\n"+
    "%%Creator: BarcodeScanner\n"+
    "%%For: Jane Doe\n"+
    "%%Copyright: Jane Doe\n"+
    "%% Pages: (atend)\n"+
    "%% Prolog\n"+
    "/setup {\n"+
    "   /Helvetica findfont fh scalefont setfont\n"+
    "   300 30 moveto (Page ) show p 10 string cvs show\n"+
    "   70 700 translate\n"+
    "   /Helvetica findfont fh 1.5 mul scalefont setfont\n"+
    "   0 50 moveto name show\n"+
    "   /Helvetica findfont fh scalefont setfont\n"+
    "   10 0 rmoveto size show\n"+
    "   /x 0 def /y 0 def /p p 1 add def\n"+
    "} def";

    static final String prologue_2 = 
        "\n% space\n"+
        "/s 1.6 def\n" + 
        "% narrow bar\n"+
        "/n 1.3 def\n" +
        "% wide bar\n"+
        "/w 2.7 def\n"+
        "/p 1 def % page number\n"+
        "% narrow bar has same width as space, to next bar is therefore 1 + 1 = 2 * w\n"+
        "/zero {\n"+
        "   newpath x y moveto n 0 rlineto 0 h rlineto n neg 0 rlineto 0 h neg rlineto closepath\n"+
        "   0 setgray fill /x x n add s add def\n"+
        "} def\n"+
        "% wide bar is 1.6 times as wide as space, spacing to next bar is therefore 1.6 + 1 = 2.6 * w\n"+
        "/one  {\n"+
        "   newpath x y moveto w 0 rlineto 0 h rlineto w neg 0 rlineto 0 h neg rlineto closepath\n"+
        "   0 setgray fill /x x w add s add def\n" +
        "} def\n"+
        "/outbyte { % requires one byte on the stack\n" +
        "   /val exch def \n" +
        "   % starting point of underbracket\n"+
        "   x y 7 sub\n"+
        "   x fh add y fh sub moveto val 10 string cvs show\n"+
        "   7 -1 0 {1 exch bitshift val exch and 0 eq {zero} {one} ifelse} for\n" +
        "   0.5 setlinewidth\n"+
        "   newpath moveto 0 6 rlineto x w sub y 1 sub lineto 0 -6 rlineto stroke\n"+
        "} def\n"+
        "/outrow { % requires an array of bytes on the stack\n"+
        "   %% nrows rows per page, if necessary start a new page\n"+
        "   row nrows mod 0 eq {row 0 ne {showpage} if setup} if\n"+
        "   % row header\n"+
        "   /Helvetica findfont fh scalefont setfont\n"+
        "   x y h 1.1 mul add moveto (Row ) show row 1 add 10 string cvs show\n"+
        "   % prepare for smaller byte annotation\n"+
        "   /Helvetica findfont fh 0.7 mul scalefont setfont\n"+
        "   % start bits\n"+
        "   zero zero\n"+
        "   % data\n"+
        "   {outbyte} forall\n"+
        "   % stop bits\n"+
        "   one zero\n"+
        "   % prepare for next row\n"+
        "   /x 0 def \n" +
        "   /y y h 2.0 mul sub def\n"+
        "   /row row 1 add def\n"+
        "} def\n"+
        "% starting row number\n"+
        "/row 0 def\n";

    static final String trailer = 
    "\n%%Trailer\n" + 
    "showpage\n" + 
    "%%EOF\n";
    // @formatter:on
    
    private StringBuilder m_sb = null;

    public ExportPS()
    {
        super();
        // Nothing ever clears the buffer, so a second initialize/handleLine/terminate cycle on the
        // same instance appends a second document after the first.
        m_sb = new StringBuilder();
    }

    @Override
    protected void initialize(String name, byte[] programBuffer, int[] programLine)
    {
        // The numeric values must sit between the two prologue parts because prologue_2's
        // procedures read fh, h and nrows when they run.
        m_sb.append(prologue_1);
        m_sb.append("\n% nominal font height\n/fh "+m_fontHeight+" def");
        m_sb.append("\n% bar height and 1/2 of row spacing\n/h "+m_barHeight+" def");
        m_sb.append("\n% number of rows per page\n/nrows "+m_rowsPerPage+" def");
        m_sb.append(prologue_2);
        // Backslashes and parentheses are escaped, so they stay part of the PostScript string.
        m_sb.append("\n/name (HP-41 program: \""+name.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")+"\") def");
        // Registers are 7 bytes and the count rounds up, so 15 bytes gives (15+6)/7 = 3 registers.
        m_sb.append("\n/size (size: "+programBuffer.length+" bytes = "+((programBuffer.length+6)/7)+" registers) def");
        m_sb.append("\n%%EndSetup\n");
    }

    @Override
    protected void terminate()
    {
        m_sb.append(trailer);
    }

    @Override
    protected void handleLine(byte[] b)
    {
        // Writes one PostScript array literal per row, e.g. bytes {1, -2} become "[ 1 254]
        // outrow".
        m_sb.append("[");
        for (int i=0; i<b.length; i++)
        {
            // Masking with 0xff prints the unsigned value 0..255, which outbyte needs to test bits
            // 7 down to 0.
            m_sb.append(" " + (b[i]&0xff));
        }
        m_sb.append("] outrow\n");
    }

    public String toPostscript()
    {
        return m_sb.toString();
    }

    /**
     * Takes effect only if called before initialize, because the height is written into the prolog
     * there.
     */
    public void setBarHeight(int height)
    {
        m_barHeight = height;
    }

    /**
     * Takes effect only if called before initialize, for the same reason as setBarHeight.
     */
    public void setRowsPerPage(int rows)
    {
        m_rowsPerPage = rows;
    }

}
