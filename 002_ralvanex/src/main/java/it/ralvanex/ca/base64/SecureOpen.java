package it.ralvanex.ca.base64;

import it.ralvanex.ca.ber.BerObjectPointer;

import java.io.RandomAccessFile;

/**
 * A file opened by BASE64Utils.openfile: the BER file to read (the original, or the temporary file
 * that holds the decoded Base64), its parsed tree and the format it came in.
 */
public class SecureOpen {
    // Temporary file of the decoded Base64, null when the original is read.
    private String tmpname = null;
    private RandomAccessFile objFile = null;
    private BerObjectPointer objPointer = null;
    // 0 PEM, 1 BER, 2 Base64 without header.
    private short originalformat;

    public String getTmpname() {
        return tmpname;
    }

    public void setTmpname(String tmpname) {
        this.tmpname = tmpname;
    }

    public RandomAccessFile getObjFile() {
        return objFile;
    }

    public void setObjFile(RandomAccessFile objFile) {
        this.objFile = objFile;
    }

    public BerObjectPointer getObjPointer() {
        return objPointer;
    }

    public void setObjPointer(BerObjectPointer objPointer) {
        this.objPointer = objPointer;
    }

    public void setOriginalformat(short originalformat) {
        this.originalformat = originalformat;
    }
}
