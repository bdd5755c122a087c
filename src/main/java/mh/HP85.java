/*
 * Prints a tokenized BASIC line to standard output as a diagnostic dump. decode shows the given
 * byte range first in octal, then in hex, and then walks it token by token. Each token byte either
 * selects a name from m_OPcodes or hits a special case that reads the token's operand bytes.
 * Operands that are addresses are looked up in the program memory passed to the constructor, which
 * supplies variable names, types and the line numbers that jumps target. Nothing is returned.
 */
package mh;

public class HP85
{
    /**
     * Indexed directly by the unsigned token byte, so position n holds the name printed for token
     * n.
     */
    String[] m_OPcodes = 
        {
            "ERROR",       "S NUM VAR",       "S ARRAY VAR",        "STRVAR",              "REAL CONST",          "QUOTED STR",      "UNQUOT STR",      "STORE STRING VALUE",
            "STORE SCALAR VALUE",     "1-DIM ADR",       "2-DIM ADR",      "1-DIM VALUE",     "2-DIM VALUE",     "CARRIAGE RTN",    "ENDSTMT",         "DUMMY",
            "DUMMY",       "FETCH ADR OF NUM VAR",       "FETCH ADR OF ARRAY VAR",    "SAVE STR",        "MULTI STO",        "MULTI STO$",   "FUNCTION CL",     "STR FUNC CL",
            "JMP TRUE",       "ILLEGAL END",       "INT CONST",    "JMP FALSE",       "JMP REL",     "1-DIM SUBST",       "2-DIM SUBST",   "ELSE J#",         "STRING ARRAY",
            "THEN LABEL",     "ARRAY PRINT#",       "ELSE LABEL",     "ARRAY READ#",     ":",     "& CONCAT",       ";",        "(",       ")",

            "*",      "+",     ",",     "- DIADIC",       ".",      "/",      "^",    "#",       "<=",      ">=",      "<>",   "=",    ">",      "<",      "- MONADIC",

            "#",      "<=",       ">=",        "<>",      "=",    ">",       "<",    "@",       "ON ERROR",       "OFF ERROR",      "ON KEY#",     "OFF KEY#",    "AUTO",     "BEEP",     "CLEAR",

            "CONT",      "ON TIMER#",       "INIT",     "LIST",     "BPLOT",     "SETTIME",     "CHAIN",        "SECURE",      "READ#",       "RENAME",       "ALPHA",       "CRT IS",      "RUN",      "DEG",      "DISP",

            "GCLEAR",        "SCRATCH",    "DEFAULT ON",       "GOTO",      "GOSUB",      "PRINT #",        "GRAD",      "GRAPH",        "INPUT",      "IDRAW",         "LET FN",         "LET",     "PRINT ALL",     "CAT",      "DRAW",

            "ON",      "LABEL",       "WAIT",     "PLOT",       "PRINTER IS",    "PRINT",    "RAD",    "RANDOMIZE",     "READ",       "STORE BIN",    "RESTORE",       "RETURN",  "OFF TIMER#",       "MOVE",      "FLIP",

            "STOP",       "STORE",     "PENUP",    "TRACE VRBL",     "TRACE ALL",    "XAXIS",     "YAXIS",    "COPY",       "NORMAL",      "ERASE TAPE",    "INTEGER",    "SHORT",     "DELETE",     "SCALE",     "REMARK",

            "OPTION BASE",     "COM",      "DATA",     "DEF FN",       "DIM",      "KEY LABEL",    "END",     "FN END",     "FOR",     "IF",      "IMAGE",       "NEXT",      "UNSECURE",     "LET (IMPLY)",      "ASSIGN",

            "CREATE",      "PURGE",        "REWIND",      "LOAD BIN",       "PAUSE",       "LOAD",        "REAL",        "REN",     "!",     "DEFAULT OFF",     "PEN",     "PLIST",         "LDIR",     "IMOVE",    "FN ILET",  

            "CTAPE",       "TRACE",     "TO",     "OR",     "MAX",     "TIME",     "DATE",      "FP",      "IP",        "EPSILON",     "RMD",     "CEIL",      "ATN(X/Y)",    "STMT LABEL",      "SQR", 

            "MIN",        "GOTO LABEL",       "ABS",     "ACS",     "ASN",     "ATN",      "SGN",     "GOSUB LABEL",     "COT",      "CSC",    "1-D ST ARRAY",      "EXP",     "INT",      "LOT(10)",      "LOG E",     

            "2D ST ARRAY",      "SEC",      "CHR$",     "VAL$",     "LEN",     "NUM",      "VAL",      "INF",      "RND",      "PI",      "UPC$",   "USING",     "THEN",    "TAB",      "STEP",     

            "EXOR",       "NOT",     "DIV",     "ERRN",       "ERRL",    "RESET",       "AND",     "MOD",     "ELSE",       "SIN",     "COS",     "TAN",     "TO (ASSIGN)",     "RESTORE LN",    "RESTORE LBL",     

            "[",      "]",      "\\",        "POS",      "RTD",      "DTR",     "FLOOR",     "USING LABEL",     "READ (NUM)",    "USING LINE #",   "INP NUMERIC",     "INP STRING",     "LET FN(::=)",     "READ$",     "PRINT END",   

            "PRINT;",      "PRINT,",      "PRINT;$",     "PRINT,$",       "DUMMY",     "STEP KEY",     "1-D NUM ARRAY",   "2-D NUM ARRAY",     "TEST KEY",     "DUMMY",     "INDENTATION",     "EXTERNAL ROM",     "BINARY PROG",    "DUMMY", 

            "DUMMY",       "DUMMY",       "DUMMY",      "DUMMY",      "DUMMY",      "DUMMY",      "last one: 377o"
        };

    /**
     * Memory image that the two-byte operand addresses point into; decode's own buffer argument is
     * only read for tokens and inline operands.
     */
    byte[] m_programMemory;

    public HP85(byte[] programMemory)
    {
        m_programMemory = programMemory;
    }

    public void decode(byte[] buffer, int start, int length)
    {
        System.out.println();
        for (int j = start; j<start+length; j++)
        {
            System.out.print(' ');
            int bb = (buffer[j] & 0xFF);
            System.out.printf("%03o", bb);
        }
        System.out.println();
        for (int j = start; j<start+length; j++)
        {
            System.out.print(' ');
            int bb = (buffer[j] & 0xFF);
            System.out.printf(" %02x", bb);
        }
        System.out.println();
        // Every case below must move j past all of its token's operand bytes, otherwise those
        // bytes would be decoded as further tokens.
        int j=start;
        while (j<start+length)
        {
            System.out.print(' ');

            int bb = buffer[j++] & 0xFF;
            switch(bb)
            {
                case 4: // REAL CONST
                {
                    // The constant occupies the 8 bytes after the token; digits are read from the
                    // last byte backwards, high nibble first, and the first digit gets weight 1.
                    int i = j+7;
                    double s = 10.0;
                    double d = 0.0;
                    do
                    {
                        s *= 0.1;
                        d += s * ((buffer[i] >> 4) & 0x0F);
                        s *= 0.1;
                        d += s * (buffer[i] & 0x0F);
                        i--;
                    }
                    while (i > j+1);

                    // The low nibble of byte j+1 is the mantissa sign, where any nonzero value
                    // prints '-'.
                    int mantissaSign = buffer[i] & 0x0F;

                    double expo = 0.0;
                    expo += 100.0 * ((buffer[i] >> 4) & 0x0F);
                    i--;
                    expo += 10.0  * ((buffer[i] >> 4) & 0x0F);
                    expo += 1.0   * ( buffer[i]       & 0x0F);
                    // The three-digit exponent is in ten's complement, so the digits 9, 9, 8 give
                    // 998, which becomes -2.
                    if (expo > 499.0)
                    expo -= 1000.0;

                    System.out.print(" '" + (mantissaSign > 0 ? '-' : '+'));
                    System.out.print(d);
                    System.out.print("E" + expo + "' ");

                    // Skips all 8 operand bytes, because i was only a local cursor.
                    j+=8;
                    break;
                }
                // An end-of-statement token prints nothing beyond the separating space.
                case 14: // ENDSTMT
                    break;
                case 1: // S NUM VAR
                case 2: // S ARRAY VAR
                case 3: // STRVAR
                case 0x11: // FETCH ADR OF NUM VAR
                case 0x12: // FETCH ADR OF ARRAY VAR
                case 0x13: // SAVE STR
                    // These tokens carry a two-byte address of a variable entry, which
                    // decodeVarName reads and advances past.
                    j = decodeVarName(buffer, j);
                    break;
                case 0x18: // JMP TRUE
                    System.out.print("'" + m_OPcodes[bb] + "' ");
                    j = showLineNumber(buffer, j);
                    break;
                case 0x5A: // GOTO
                case 0x5B: // GOSUB
                    System.out.print("'" + m_OPcodes[bb] + "' ");
                    j = showLineNumber(buffer, j);
                    break;
                case 0x6: // UNQUOT STR
                {
                    // Strings are a length byte followed by that many characters; each byte is
                    // cast directly to char.
                    int len = buffer[j++] & 0xFF;
                    while (len-- > 0)
                    {
                        bb = buffer[j++] & 0xFF;
                        System.out.print((char)bb);
                    }
                    break;
                }
                case 0x5: // QUOTED STR
                {
                    System.out.print('"');
                    int len = buffer[j++] & 0xFF;
                    while (len-- > 0)
                    {
                        bb = buffer[j++] & 0xFF;
                        System.out.print((char)bb);
                    }
                    System.out.print('"');
                    break;
                }
                case 0x1A: // INT CONST
                    // Reads five BCD digits from 3 bytes, low nibble before high nibble; for
                    // example 0x34 0x12 0x00 gives 4 + 30 + 200 + 1000 + 0 = 1234.
                    int number = 0;
                    number = number + (buffer[j]&0x0F);
                    number = number + (((buffer[j]>>4)&0x0F)*10);
                    j++;
                    number = number + (((buffer[j]&0x0F)*100));
                    number = number + (((buffer[j]>>4)&0x0F)*1000);
                    j++;
                    number = number + (((buffer[j]&0x0F)*10000));
                    // The high nibble of the third byte is the sign, where any nonzero value
                    // prints '-'.
                    int sign = (buffer[j]>>4) & 0x0F;
                    System.out.print(" '");
                    if (sign > 0)
                        System.out.print('-');
                    System.out.print(number);
                    System.out.print("' ");
                    j++;
                    break;
                case 0xF8: // EXTERNAL ROM
                case 0xF9: // BINARY PROG
                    System.out.print("'" + m_OPcodes[bb] + "' ");
                    // The two operand bytes are printed as plain decimal numbers without being
                    // interpreted.
                    bb = buffer[j++] & 0xFF;
                    System.out.print(bb);
                    System.out.print(' ');
                    bb = buffer[j++] & 0xFF;
                    System.out.print(bb);
                    break;
                case 0x87: // DEF FN
                    System.out.print("'" + m_OPcodes[bb] + "' ");
                    j = showLineNumber(buffer, j);

                    // After the line-number address, three more operand bytes follow and are
                    // printed raw.
                    bb = buffer[j++] & 0xFF;
                    System.out.print(bb);
                    System.out.print(' ');
                    bb = buffer[j++] & 0xFF;
                    System.out.print(bb);
                    System.out.print(' ');
                    bb = buffer[j++] & 0xFF;
                    System.out.print(bb);
                    System.out.print(' ');
                    break;
                case 0x56: // DISP
                    System.out.print("DISP");
                    break;
                case 0x83: // REM 
                    System.out.print("REM ");
                    break;
                // Any token without a special case is assumed to have no operands, so only its
                // name is printed.
                default:
                    System.out.print("'" + m_OPcodes[bb] + "'");
                    break;
            }
        }
        System.out.println();
    }

    private int showLineNumber(byte[] buffer, int j)
    {
        // Java evaluates the two j++ left to right, so the first byte is the low half, e.g. 0x10
        // 0x02 gives address 0x0210.
        int pos = (buffer[j++] & 0xFF) | ((buffer[j++] & 0xFF) << 8);
        int lineNo = LIFVolume.getBCD2(m_programMemory, pos);
        // Uses println, so the rest of that token line continues on a new output line.
        System.out.println(lineNo);
        return j;
    }

    private int decodeVarName(byte[] buffer, int j)
    {
        int pos = (buffer[j++] & 0xFF) | ((buffer[j++] & 0xFF) << 8);
        // The low 5 bits of the second entry byte hold the letter, offset by 64, so 1 prints 'A'.
        char c = (char) ((m_programMemory[pos+1] & 0x1F) + 64);
        System.out.print("'"+c);
        // The top 3 bits of the same byte are printed as nameExtension only when they are nonzero.
        int nameExtension = (m_programMemory[pos+1] >> 5) & 0x07;
        int[] subidx=new int[2];
        subidx[1] = m_programMemory[pos]&0x0F;
        // The low nibble is an optional digit suffix: 0..9 is printed, 10 means no digit, and
        // anything above 10 is reported.
        if (subidx[1] < 10)
            System.out.print(subidx[1]);
        else if (subidx[1] > 10)
            System.out.print(" ERROR subidx>10: "+subidx[1]+" ");
        System.out.print("'");

        // The high nibble encodes the type, and codes not listed below print nothing after "==".
        subidx[0] = (m_programMemory[pos] >> 4) & 0x0F;
        System.out.print(" (type bits: "+subidx[0]+"==");
        if (subidx[0] == 0)
            System.out.print("REAL");
        else if (subidx[0] == 1)
            System.out.print("INTEGER");
        else if (subidx[0] == 2)
            System.out.print("SHORT");
        else if (subidx[0] == 4)
            System.out.print("REAL()");
        else if (subidx[0] == 5)
            System.out.print("INTEGER()");
        else if (subidx[0] == 6)
            System.out.print("SHORT()");
        else if (subidx[0] == 8)
            System.out.print("STRING");
        if (nameExtension != 0)
            System.out.print(", nameExtension: "+nameExtension);
        System.out.print(")");

        return j;
    }
}
