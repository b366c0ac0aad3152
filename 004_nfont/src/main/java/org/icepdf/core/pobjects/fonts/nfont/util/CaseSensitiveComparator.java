/*
 * Casts both arguments to String and delegates to StringComparator.compareStrings with the flag
 * false; non-String arguments throw ClassCastException.
 */
package org.icepdf.core.pobjects.fonts.nfont.util;

import java.util.Comparator;

final class CaseSensitiveComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        return StringComparator.compareStrings((String) o1, (String) o2, false);
    }

}
