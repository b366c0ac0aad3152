package it.ralvanex.ca.tsd;

/**
 * The TSA refused the request: marks used up, or a request it could not read.
 */
public class TSAMarkException extends RuntimeException {

    public TSAMarkException(String message) {
        super(message);
    }
}
