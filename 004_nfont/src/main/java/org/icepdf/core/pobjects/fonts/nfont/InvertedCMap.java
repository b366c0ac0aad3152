/*
 * Wraps a CMap and swaps its two directions: toSelector calls forward to the delegate's
 * fromSelector, and fromSelector calls to its toSelector. The byte-width queries pass straight
 * through. toUnicode gives the delegate's toSelector result as a one-character string, which is
 * the same direction as the delegate rather than the inverse.
 */
package org.icepdf.core.pobjects.fonts.nfont;

final class InvertedCMap extends CMap {

    private CMap delegate;

    public InvertedCMap(CMap delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isOneByte() {
        return delegate.isOneByte();
    }

    @Override
    public final boolean isTwoByte() {
        return delegate.isTwoByte();
    }

    @Override
    public final boolean isMixedByte() {
        return delegate.isMixedByte();
    }

    @Override
    public final String toSelector(String unicode) {
        return delegate.fromSelector(unicode);
    }

    @Override
    public final char toSelector(char unicode) {
        // Without a flag, the lookup is treated as horizontal.
        return toSelector(unicode, false);
    }

    @Override
    public final char toSelector(char unicode, boolean vertical) {
        return delegate.fromSelector(unicode,
                vertical);
    }

    @Override
    public final String fromSelector(String code) {
        return delegate.toSelector(code);
    }

    @Override
    public final char fromSelector(char code) {
        return delegate.toSelector(code);
    }

    @Override
    public final String toUnicode(char code) {
        return String.valueOf(delegate.toSelector(code));
    }
}
