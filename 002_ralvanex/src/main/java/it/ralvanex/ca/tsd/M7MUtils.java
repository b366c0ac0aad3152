/*
 * Packs a signed file and a timestamp reply into one MIME multipart file, and splits such a file
 * back into its two parts. create writes the header, the raw binary part and a Base64 timestamp
 * part. divide reads the header and takes the boundary from it. It then alternates
 * findContentType, which moves the shared RandomAccessFile pointer past the next boundary, and
 * writePart, which copies the part body from that pointer. M7MVerify runs divide into temporary
 * files and passes them to TSAUtil.TSR_verify.
 */
package it.ralvanex.ca.tsd;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.epc.EpcStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;

public class M7MUtils {

    /**
     * Reads bytes up to '\n' and drops only that byte, so a CRLF line keeps its trailing '\r'.
     * Each byte becomes one char, and at end of file the text read so far, possibly empty, is
     * returned.
     */
    private static String readLine(RandomAccessFile file) throws IOException {
        String line = "";
        int b = file.read();
        while (b != -1 && (char) b != '\n') {
            line += ((char) b);
            b = file.read();
        }
        return line;
    }

    /**
     * Moves the pointer just past the next full occurrence of boundary and skips one more byte. It
     * then returns the following line if that line starts with Content-Type in any case, else
     * null. In CRLF files the boundary from divide ends in '\r', so the extra read consumes the
     * '\n' and the next line is the part header.
     */
    private static String findContentType(RandomAccessFile file, String boundary) throws IOException {
        String line = null;
        int b;
        char tmp;
        String boundaryprogrssivo = "";
        int index;

        // scorre il file fino al primo boundary completo
        b = file.read();
        search:
        while (b != -1) {
            // Matches the boundary char by char against consecutive bytes. After a partial match,
            // b keeps the mismatching byte and is retried from index 0, while a mismatch at index
            // 0 advances one byte. Example with boundary "ab\r": the bytes "aab\r" match 'a', fail
            // on the second 'a', then match "ab\r" starting from that second 'a'.
            index = 0;
            tmp = (char) b;
            while (boundary.charAt(index) == tmp) {
                if (boundaryprogrssivo.equals(boundary)) {
                    break;
                }
                boundaryprogrssivo = boundaryprogrssivo + (char) b;
                if (boundaryprogrssivo.equals(boundary)) {
                    file.read();
                    break search;
                }
                b = file.read();
                tmp = (char) b;
                index++;
            }
            boundaryprogrssivo = "";
            if (index == 0) {
                b = file.read();
            }
        }

        // Also reached at end of file without a match; readLine then returns "", so null comes
        // back, and divide treats that as no further part.
        line = readLine(file);

        return line != null && line.toUpperCase().startsWith("CONTENT-TYPE") ? line : null;
    }

    /**
     * Reads the part header up to its blank line, then copies the body to out. The body is copied
     * raw when the transfer encoding is binary or absent; otherwise it is decoded Base64 line by
     * line until a blank line. Closing bfile also closes out.
     */
    private static void writePart(RandomAccessFile file, String boundary, OutputStream out) {
        try {
            String line = readLine(file);
            boolean isbinary = true;
            BufferedOutputStream bfile = new BufferedOutputStream(out);

            // legge l'header della parte
            while (line != null && !line.trim().equals("")) {
                // trim() drops the '\r' left by readLine, so a CRLF blank line ends the header.
                // Any encoding value other than binary selects the Base64 branch.
                if (line.toLowerCase().startsWith("content-transfer-encoding")) {
                    String[] part = line.split(":");
                    if (!part[1].trim().toLowerCase().equals("binary")) {
                        isbinary = false;
                    }
                }
                line = readLine(file);
            }

            // legge tutto il blocco della parte e lo scrive
            if (line != null) {
                if (isbinary) {
                    int i = file.read();
                    char c;
                    while (i != -1) {
                        // tmppos is the position just after the current byte. A lone '\r', or a
                        // '\r' followed by anything other than "\n--", seeks back here so the
                        // bytes read ahead are copied by later iterations.
                        long tmppos = file.getFilePointer();
                        c = (char) i;
                        if (c == '\r') {
                            c = (char) file.read();
                            if (c == '\n') {
                                c = (char) file.read();
                                if (c == '-') {
                                    c = (char) file.read();
                                    if (c == '-') {
                                        byte[] tmp = new byte[boundary.length()];
                                        file.read(tmp);
                                        // On a full match the pointer returns to just after the
                                        // '\r', so the CRLF before the delimiter is not copied and
                                        // findContentType finds the boundary again. Example: the
                                        // body bytes "X\r\n--m7m1\r" with boundary "m7m1\r" write
                                        // only "X".
                                        if (new String(tmp).equals(boundary)) {
                                            file.seek(tmppos);
                                            break;
                                        } else {
                                            // After "\r\n--", the boundary-length bytes did not
                                            // match; they are copied as read, and the scan resumes
                                            // after them.
                                            bfile.write('\r');
                                            bfile.write('\n');
                                            bfile.write('-');
                                            bfile.write('-');
                                            bfile.write(tmp);
                                        }
                                    } else {
                                        file.seek(tmppos);
                                        bfile.write('\r');
                                    }
                                } else {
                                    file.seek(tmppos);
                                    bfile.write('\r');
                                }
                            } else {
                                file.seek(tmppos);
                                bfile.write('\r');
                            }
                        } else {
                            bfile.write(i);
                        }
                        i = file.read();
                    }
                    bfile.close();
                } else {
                    // The first read returns the first Base64 line after the header's blank line.
                    // The next blank line, which create writes before the closing delimiter, ends
                    // the part.
                    line = readLine(file);
                    while (line != null && !line.trim().equals("")) {
                        bfile.write(Base64.decode(line));
                        line = readLine(file);
                    }
                    bfile.close();
                }
            } else {
                throw new IOException("Errore nella lettura del file");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Requires the first line to start with MIME-Version and the second to be a Content-Type
     * holding a boundary; otherwise it throws IOException. The timestamp-reply part goes to
     * pathtsr and any other part to pathbin. The loop stops once both are written or no further
     * part is found, so a file lacking one part still returns normally.
     */
    public static void divide(String filein, String pathtsr, String pathbin) throws IOException {
        RandomAccessFile file;
        String line = null;
        boolean fileread = false;

        file = new RandomAccessFile(filein, "r");
        line = readLine(file);
        line = line.toUpperCase();
        try {
            // legge l'header del file
            if (line.startsWith("MIME-VERSION")) {
                line = readLine(file);
                if (line.toUpperCase().startsWith("CONTENT-TYPE")) {
                    int pos = line.toUpperCase().indexOf("BOUNDARY");
                    if (pos == -1) {
                        throw new IOException("Errore nel formato");
                    }

                    // Keeps everything after "boundary=" except the quotes, including a trailing
                    // '\r' from a CRLF line. For example, boundary="m7m5" followed by '\r' gives
                    // "m7m5\r", the exact bytes that follow "--" in each delimiter create writes.
                    String boundary = line.substring(pos + 9).replace("\"", "");
                    FileOutputStream out = null;
                    boolean filebinread = false;
                    boolean filetsrread = false;

                    // cicla le parti fin quando non legge sia il file binario sia il tsr
                    while (!(filebinread && filetsrread) && !fileread) {
                        line = findContentType(file, boundary);
                        if (line != null) {
                            if (line.toLowerCase().indexOf("application/timestamp-reply") != -1) {
                                out = new FileOutputStream(pathtsr);
                                try {
                                    writePart(file, boundary, out);
                                } finally {
                                    out.close();
                                }
                                filetsrread = true;
                            } else {
                                out = new FileOutputStream(pathbin);
                                try {
                                    writePart(file, boundary, out);
                                } finally {
                                    out.close();
                                }
                                filebinread = true;
                            }
                        } else {
                            fileread = true;
                        }
                    }
                } else {
                    throw new IOException("Errore nel formato");
                }
            } else {
                throw new IOException("Errore nel formato");
            }
        } finally {
            file.close();
        }
    }

    /**
     * Writes the form divide reads: CRLF lines, the signed file raw as the binary part, then the
     * timestamp reply in Base64 lines of 76 characters closed by a blank line.
     */
    public static void create(String pathbin, String pathtsr, String pathout) {
        try {
            // The boundary is "m7m" followed by the current epoch milliseconds.
            String boundary = "m7m" + System.currentTimeMillis();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(pathout));
            out.write(("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n--" + boundary
                    + "\r\nContent-Type: application/pkcs7-mime\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes());
            InputStream in = new FileInputStream(pathbin);
            Streams.pipeAll(in, out);
            in.close();
            // The CRLF written before "--" is the one writePart drops when it finds the delimiter,
            // so the binary part comes back unchanged.
            out.write(("\r\n--" + boundary + "\r\nContent-Type: application/timestamp-reply\r\n"
                    + "Content-Transfer-Encoding: base64\r\n\r\n").getBytes());
            in = new FileInputStream(pathtsr);
            byte[] tsr = Base64.encode(Streams.readAll(in));
            in.close();
            // Example: 200 Base64 characters are written as lines of 76, 76 and 48 characters,
            // each ending in CRLF.
            for (int i = 0; i < tsr.length; i += 76) {
                out.write(tsr, i, Math.min(76, tsr.length - i));
                out.write("\r\n".getBytes());
            }
            // The blank line produced by this CRLF ends writePart's Base64 loop. The final
            // delimiter has "--" where divide's boundary has '\r', so findContentType does not
            // match it.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes());
            out.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static TSRVerify M7MVerify(String pathm7m, ConfigParameter param, EpcStore store, Date date) throws IOException {
        // The two parts go to temporary files, and both files are deleted after TSR_verify
        // returns.
        File tsr = File.createTempFile("ArubaSign", ".tsr");
        File bin = File.createTempFile("ArubaSign", ".bin");

        divide(pathm7m, tsr.getAbsolutePath(), bin.getAbsolutePath());
        TSRVerify sv = TSAUtil.TSR_verify(tsr.getAbsolutePath(), bin.getAbsolutePath(), param, store, date);

        tsr.delete();
        bin.delete();

        return sv;
    }

    // rilancia qualsiasi eccezione senza dichiararla
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler accepts a checked
        // exception that is not declared. The RuntimeException return type only lets callers write
        // throw sneakyThrow(t).
        throw (T) thrown;
    }
}
