package it.ralvanex.ca.tsd;

/**
 * The TSA refused the user (for example a blocked account).
 */
public class TSAUserException extends RuntimeException {

    public TSAUserException(String message) {
        super(message);
    }
}
