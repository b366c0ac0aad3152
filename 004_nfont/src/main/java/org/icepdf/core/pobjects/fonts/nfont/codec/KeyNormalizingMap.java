package org.icepdf.core.pobjects.fonts.nfont.codec;

import java.util.HashMap;

/**
 * Entries stored through put never keep a StringBuilder as a key.
 */
public final class KeyNormalizingMap extends HashMap {
    public KeyNormalizingMap() {
        super();
    }

    public KeyNormalizingMap(int capacity) {
        super(capacity);
    }

    /**
     * Copy Constructor for KeyNormalizingMap objects.
     */
    private KeyNormalizingMap(KeyNormalizingMap map) {
        super(map);
    }

    /**
     * Key-normalizing put() method.  If the key is a string builder, it will
     * be converted to a string before being inserted in the table.  Otherwise,
     * the key is used as-is.
     */
    @Override
    public final Object put(Object key, Object value) {
        // StringBuilder uses identity equals and hashCode, so a builder key would match only that
        // same instance. Storing its String content lets equal text find the entry. A null key
        // throws NullPointerException here.
        return super.put((key.getClass() == PdfObjectCodec.stringBuilderClass)
                ? key.toString() : key, value);
    }

    /**
     * Key-normalizing get() method.
     */
    public final Object lookup(String key) {
        return super.get((key.getClass() == PdfObjectCodec.stringBuilderClass)
                ? key.toString() : key);
    }

    /**
     * Key-normalizing remove() method.
     */
    public final Object delete(String key) {
        return super.remove((key.getClass() == PdfObjectCodec.stringBuilderClass)
                ? key.toString() : key);
    }

    /**
     * Key-normalizing containsKey() method.
     */
    private boolean hasKey(String key) {
        return super.containsKey((key.getClass() == PdfObjectCodec.stringBuilderClass)
                ? key.toString() : key);
    }
}
