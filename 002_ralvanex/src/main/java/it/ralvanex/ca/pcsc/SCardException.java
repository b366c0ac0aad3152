package it.ralvanex.ca.pcsc;

/**
 * A PC/SC call failed, or PC/SC is not available on this system.
 */
public class SCardException extends Exception {

    public SCardException(String message) {
        super(message);
    }
}
