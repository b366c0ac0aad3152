package org.icepdf.core.pobjects.fonts.nfont.codec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.icepdf.core.pobjects.fonts.nfont.stream.Ascii85InputStream;
import org.icepdf.core.pobjects.fonts.nfont.util.NumberDigits;

public final class PdfObjectCodec {
    private boolean unusedFlag;


    /**
     * The class object representing the list type that writeObject writes
     * as a PDF array.
     */
    public static final Class listClass = ArrayList.class;

    /**
     * The class object representing the string type used for PDF names and
     * keywords.  Note that PDF names are represented by strings starting with
     * the symbol "/".
     */
    public static final Class stringClass = String.class;

    /**
     * The class object representing the string builder type that readObject and
     * writeObject operate on to represent PDF strings.
     */
    public static final Class stringBuilderClass = StringBuilder.class;

    /**
     * The class object representing the type used for PDF integers.
     */
    public static final Class integerClass = Integer.class;

    /**
     * The class object representing the array type that readObject and
     * writeObject operate on to represent brace-delimited procedures.
     */
    public static final Class objectArrayClass = Object[].class;

    /**
     * The class object representing the array type that readObject and
     * writeObject operate on to represent PDF comments.
     */
    public static final Class charArrayClass = char[].class;

    private static Class cachedClassOne = null;

    private static Class cachedClassTwo = null;

    private static Class cachedClassThree = null;

    private static Class cachedClassFour = null;

    /**
     * Class constant representing a PDF null object that is not the Java null
     * reference.
     */
    private static Object nullObject = new NullSentinel();

    /**
     * A table of character escape sequences.
     */
    private static char escapeTable[] = new char[256];

    /**
     * A table mapping characters to a flag indicating whether that character is
     * PDF whitespace or not.
     */
    private static boolean whitespaceTable[] = new boolean[256];

    /**
     * A table mapping characters to a flag indicating whether that character is
     * PDF whitespace + token delimiters or not.
     */
    private static boolean delimiterTable[] = new boolean[256];

    /**
     * Escape table initialization.
     */
    static {

        char table[] = escapeTable;

        int max = table.length;
        for (int i = 0; i < max; i++) {
            table[i] = (char) i;
        }
        table['n'] = '\n';
        table['r'] = '\r';
        table['t'] = '\t';
        table['b'] = '\b';
        table['f'] = '\f';
    }

    /**
     * Table initialization.
     */
    static {
        String whitespace = "\000\t\r\f\n ";

        int max = whitespace.length();
        for (int i = 0; i < max; i++) {
            delimiterTable[whitespace.charAt(i)] = true;
            whitespaceTable[whitespace.charAt(i)] = true;
        }

        String delims = "()<>[]{}/%";

        max = delims.length();
        for (int i = 0; i < max; i++)
            delimiterTable[delims.charAt(i)] = true;
    }

    /**
     * Class constant representing the PDF number 0, boxed.
     */
    private static final Double ZERO = new Double(0.0);

    /**
     * Class constant representing the PDF number 1, boxed.
     */
    private static final Double ONE = new Double(1.0);

    /**
     * A table of negative powers of 10, starting at 0 and ending at 15.
     */
    private static final double negativePowersOfTen[] = new double[]{
            1.0e+0,
            1.0e-1,
            1.0e-2,
            1.0e-3,
            1.0e-4,
            1.0e-5,
            1.0e-6,
            1.0e-7,
            1.0e-8,
            1.0e-9,
            1.0e-10,
            1.0e-11,
            1.0e-12,
            1.0e-13,
            1.0e-14,
            1.0e-15
    };


    /**
     * Reads a PDF object from a PushbackInputStream.  Returns null directly if
     * end of stream is reached without reading any other object.
     *
     * @throws IllegalArgumentException - if pis is null
     */
    public static Object readObject(PushbackInputStream pis) throws IOException {
        if (pis == null) {
            throw new IllegalArgumentException("pis can not be null");
        }

        Object result = null;

        int byte1 = pis.read();

        switch (byte1) {
            case -1:
            case 255:
                result = null;
                break;

            case '-':
            case '+':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                int byte2, byte3 = 100;

                boolean isNumber;
                if ('0' <= byte1 && byte1 <= '9') {
                    isNumber = true;
                } else {
                    byte2 = pis.read();
                    pis.unread(byte2);
                    isNumber = ('0' <= byte2 && byte2 <= '9');
                }

                if (isNumber) {
                    int integer = 0;
                    int wholePart = 0;
                    int exponent = -100;

                    boolean negative = false;

                    if (byte1 == '+') {
                        negative = false;
                    } else if (byte1 == '-') {
                        negative = true;
                    } else if (byte1 == '.') {
                        exponent = 0;
                    } else {
                        integer = byte1 - '0';
                    }

                    int radix = 0;
                    boolean scaled = false;
                    while ((byte2 = pis.read()) != -1) {
                        if (('0' <= byte2) && (byte2 <= '9')) {
                            integer = (integer * 10) + (byte2 - '0');
                            exponent++;
                        } else if (byte2 == '.' && exponent < 0) {
                            exponent = 0;
                            wholePart = integer;
                            integer = 0;
                        } else if (byte2 == 'e' || byte2 == 'E') {
                            // 1.5e3 becomes the digits 15 over 10^(1 - 3).
                            exponent = Math.max(exponent, 0);
                            integer += wholePart * (int) Math.pow(10, exponent);
                            wholePart = 0;
                            exponent -= ((Number) readObject(pis)).intValue();
                            scaled = true;
                            break;
                        } else if (byte2 == '#') {
                            radix = (integer > 0) ? integer : 10;
                            integer = 0;
                            while (((byte2 = pis.read()) != -1) &&
                                    ((byte1 = NumberDigits.digitValue(byte2)) != -1) &&
                                    (byte1 < radix))
                                integer = (integer * radix) + byte1;
                            pis.unread(byte2);
                        } else {
                            pis.unread(byte2);
                            break;
                        }
                    }

                    if (negative) {
                        integer = -integer;
                        wholePart = -wholePart;
                    }

                    result = (exponent < 0 && !scaled)
                            ? (Object) NumberDigits.toInteger(integer)
                            : (Object) makeNumber(wholePart, integer, exponent);
                    break;
                }
                // not a number: read it as a keyword
            default: {
                StringBuilder str = new StringBuilder(20);
                str.append((char) byte1);

                byte1 = pis.read();

                while (byte1 != -1) {
                    if (byte1 == '#') {
                        byte2 = pis.read();
                        byte3 = pis.read();
                        str.append((char) NumberDigits.hexPair(byte2, byte3));
                    } else if (delimiterTable[byte1]) {
                        pis.unread(byte1);
                        break;
                    } else {
                        str.append((char) byte1);
                    }
                    byte1 = pis.read();
                }

                result = str.toString();
                result = "true".equals(result) ? Boolean.TRUE :
                        "false".equals(result) ? Boolean.FALSE :
                                "null".equals(result) ? nullObject :
                                        result;
                break;
            }

            case '}':
                result = "}";
                break;

            case '<':

                if ((byte1 = pis.read()) == '<') {
                    result = "<<";
                } else if (byte1 == '~') {
                    StringBuilder str = new StringBuilder(100);
                    InputStream inf = new Ascii85InputStream(pis);
                    while ((byte1 = inf.read()) != -1) str.append((char) byte1);
                    inf.close();
                    result = str;
                } else if (byte1 != -1) {
                    pis.unread(byte1);
                    skipWhitespace(pis);
                    StringBuilder str = new StringBuilder(100);
                    while ((byte1 = pis.read()) != -1 && byte1 != '>') {
                        byte3 = NumberDigits.digitValue(byte1);
                        if (byte3 != -1) {
                            byte2 = byte3 << 4;
                            if ((byte1 = pis.read()) != -1 && byte1 != '>') {
                                byte3 = NumberDigits.digitValue(byte1);
                                if (byte3 != -1) {
                                    str.append((char) (byte2 + byte3));
                                } else {
                                    str.append((char) byte2);
                                }
                            } else {
                                str.append((char) byte2);
                                break;
                            }
                        }
                    }
                    result = str;
                }
                break;

            case '>':

                if ((byte1 = pis.read()) == '>') {
                    result = ">>";
                } else {
                    throw new IllegalStateException(byte1 + " / " + ((char) byte1));
                }
                break;

            case '(':
                StringBuilder str = new StringBuilder(32);

                int parenNestLevel = 1;
                while ((parenNestLevel > 0) && ((byte1 = pis.read()) != -1)) {
                    switch (byte1) {
                        // Escape
                        // =============
                        case '\\':
                            byte1 = pis.read();
                            switch (byte1) {
                                // Newline
                                // -------
                                case '\n':
                                case '\r':
                                    do
                                        byte1 = pis.read();
                                    while ((byte1 == '\r') || (byte1 == '\n'));
                                    pis.unread(byte1);
                                    break;

                                // Octal character code
                                // --------------------
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                    int code = (byte1 - '0');
                                    if (('0' <= (byte2 = pis.read())) && (byte2 <= '7')) {
                                        code = ((code << 3) + (byte2 - '0'));
                                        if (('0' <= (byte3 = pis.read())) && (byte3 <= '7')) {
                                            code = ((code << 3) + (byte3 - '0'));
                                        } else {
                                            pis.unread(byte3);
                                        }
                                    } else {
                                        pis.unread(byte2);
                                    }
                                    str.append((char) code);
                                    break;

                                // Escape sequence
                                // ---------------
                                default:
                                    str.append(escapeTable[byte1]);
                                    break;
                            }
                            break;

                        // Newline
                        // =======
                        case '\n':
                        case '\r':
                            str.append('\n');
                            do
                                byte1 = pis.read();
                            while ((byte1 == '\r') || (byte1 == '\n'));
                            pis.unread(byte1);
                            break;

                        // Parenthesis
                        // ===========
                        case '(':
                            parenNestLevel++;
                            str.append('(');
                            break;

                        case ')':
                            if (--parenNestLevel > 0) str.append(')');
                            break;

                        // Other
                        // =====
                        default:
                            str.append((char) byte1);
                            break;
                    }
                }

                result = str;
                break;

            case '[':
                result = "[";
                break;

            case ']':
                result = "]";
                break;

            case '{':
                skipWhitespace(pis);

                ArrayList list = new ArrayList(100);
                Object obj;

                while (((obj = readObject(pis)) != "}") && (obj != null))
                    list.add(obj);

                result = (list.toArray());
                break;

            case '\u0000':
            case '\t':
            case '\n':
            case '\f':
            case '\r':
            case ' ':

                throw new IllegalStateException();

            case '/':

                str = new StringBuilder(20);
                str.append('/');
                byte1 = pis.read();

                while (byte1 != -1) {
                    if (byte1 == '#') {
                        byte2 = pis.read();
                        byte3 = pis.read();
                        str.append((char) NumberDigits.hexPair(byte2, byte3));
                    } else if (delimiterTable[byte1]) {
                        pis.unread(byte1);
                        break;
                    } else {
                        str.append((char) byte1);
                    }
                    byte1 = pis.read();
                }

                result = (str.toString());
                break;

            case '%':

                str = new StringBuilder(40);
                byte1 = pis.read();

                while ((byte1 != -1) && (byte1 != '\n') && (byte1 != '\r')) {
                    str.append((char) byte1);
                    byte1 = pis.read();
                }

                result = new char[str.length()];
                str.getChars(0, str.length(), (char[]) result, 0);
                break;

        }

        skipWhitespace(pis);

        return (result);
    }


    private static Integer boxInteger(int value) {
        return NumberDigits.toInteger(value);
    }

    private static Double boxDouble(double value) {
        if (value == 0.0) return ZERO;
        if (value == 1.0) return ONE;

        return new Double(value);
    }

    /**
     * Returns a boxed PDF number.
     *
     * @param integer  whole part
     * @param fraction digits after the decimal point
     * @param exponent number of decimal places of fraction
     */
    private static Double makeNumber(int integer, int fraction, int exponent) {
        if (((fraction == 0) && (integer == 0))) return (ZERO);
        if (((fraction == 0) && (integer == 1))) return (ONE);

        if ((exponent >= 0) && (exponent < 16)) {
            return (boxDouble(integer + (fraction * negativePowersOfTen[exponent])));
        }

        return (boxDouble(integer + fraction * Math.pow(10, -exponent)));
    }

    /**
     * Skip any whitespace at the start of the supplied PushbackInputStream.
     *
     * @param pis PushbackInputStream to skip whitespace in.
     */
    public static void skipWhitespace(PushbackInputStream pis) throws IOException {
        if (pis == null) throw new IllegalArgumentException();

        // skip till non-whitespace
        int b = pis.read();
        while ((b != -1) && whitespaceTable[b])
            b = pis.read();

        pis.unread(b);
    }

    // .................................................................. write

    /**
     * Writes a raw PDF object to the DataOutputStream.
     *
     * @param obj PDF object to write.
     * @param dos DataOutputStream to write to.
     */
    private static void writeObject(Object obj, DataOutputStream dos)
            throws IOException {
        Class<?> theClass = obj.getClass();

        if (nullObject == obj) {
            dos.writeBytes(" null");
        } else if (stringClass == theClass) {
            dos.writeBytes(((String) obj).startsWith("/") ? (String) obj : " " + obj);
        } else if (stringBuilderClass == theClass) {
            dos.write('(');
            StringBuilder str = (StringBuilder) obj;
            int max = str.length();
            for (int i = 0; i < max; i++) {
                char character = str.charAt(i);
                if (character == '(') {
                    dos.writeBytes("\\(");
                } else if (character == ')') {
                    dos.writeBytes("\\)");
                } else if ('\040' <= character && character < '\177') {
                    dos.write(character);
                } else {
                    dos.write('\\');
                    dos.write('0' + (character / 64));
                    dos.write('0' + ((character % 64) / 8));
                    dos.write('0' + (character % 8));
                }
            }
            dos.write(')');
        } else if (listClass == theClass) {
            dos.write('[');
            ArrayList list = (ArrayList) obj;
            for (int i = 0, m = list.size(); i < m; i++)
                writeObject(list.get(i), dos);
            dos.writeBytes("]");
        } else if (Map.class.isInstance(obj)) {
            dos.writeBytes("<<");
            Map dict = (Map) obj;
            Map.Entry entry;
            for (Iterator i = dict.entrySet().iterator(); i.hasNext(); ) {
                entry = (Map.Entry) i.next();
                writeObject(entry.getKey(), dos);
                dos.write(' ');
                writeObject(entry.getValue(), dos);
                dos.write('\n');
            }
            dos.writeBytes(">>");
        } else if (objectArrayClass == theClass) {
            dos.write('{');
            Object[] array = (Object[]) obj;
            for (int i = 0; i < array.length; i++) {
                writeObject(array[i], dos);
            }
            dos.writeBytes("}");
        } else if (charArrayClass == theClass) {
            dos.writeBytes(new StringBuilder("% ").append(obj).append("\n").toString());
        } else {
            dos.write(' ');
            dos.writeBytes(obj.toString());
        }
    }

}
