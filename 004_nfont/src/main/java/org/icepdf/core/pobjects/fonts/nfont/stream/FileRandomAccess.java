package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile already supplies most interface methods with matching signatures.
 */
public final class FileRandomAccess extends RandomAccessFile implements RandomAccessSource {

    private FileRandomAccess(String file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    private FileRandomAccess(File f, String mode) throws FileNotFoundException {
        super(f, mode);
    }

    // the byte argument only distinguishes this public constructor
    public FileRandomAccess(File f, String mode, byte flag) throws FileNotFoundException {
        super(f, mode);
    }

    public final void setRange(long offset, long length) {
        // Ranges are not supported on files.
        throw new UnsupportedOperationException();
    }

    public final void writeAsciiString(String str) throws IOException {
        for (int i = 0, l = str.length(); i < l; i++) {
            // RandomAccessFile.write(int) keeps only the low 8 bits of each char.
            write(str.charAt(i));
        }
    }

    public final void writeUnicodeString(String str) throws IOException {
        // writeChars writes two bytes per char, high byte first.
        super.writeChars(str);
    }
}
