package it.ralvanex.ca.error;

/**
 * The file is not of the expected kind (for example not a CMS SignedData or EnvelopedData).
 */
public class FileFormatException extends RuntimeException {

    public FileFormatException(String message) {
        super(message);
    }
}
