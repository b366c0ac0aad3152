/*
 * Holds a value, a URL and a RandomAccessSource for one source. toString shows the value, or
 * "null" when the value is unset.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.net.URL;

final class SourceInfo {

    private SourceOwner owner;
    Object value;
    URL url;
    RandomAccessSource source = null;

    SourceInfo(SourceOwner cs) {
    }

    public final String toString() {
        return value != null ? value.toString() : "null";
    }
}
