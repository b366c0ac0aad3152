package org.icepdf.core.pobjects.fonts.nfont.codec;

/**
 * A special object that is used to represent the null object more naturally
 * than can be done using the actual Java null reference.
 * <p>
 * <p> This is a singleton in all but actual name.
 */
final class NullSentinel {

    /**
     * Overriding toString method to return "NULL".
     */
    @Override
    public final String toString() {
        // Display text only; writeObject finds the sentinel by identity and writes lowercase null.
        return "NULL";
    }

}
