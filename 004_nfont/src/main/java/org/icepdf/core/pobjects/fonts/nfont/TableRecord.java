/*
 * Describes one font table by its tag and location: either an offset and length range or a byte
 * array held in memory, where offset -1 marks the in-memory case. setData switches between the
 * two, restoring the original range when given null.
 */
package org.icepdf.core.pobjects.fonts.nfont;

import org.icepdf.core.pobjects.fonts.nfont.util.FourCharCodes;

public final class TableRecord {

    public int tag;
    private int flags;
    private int extraFlags;
    private int originalOffset;

    private int originalLength;

    public int offset;
    public int length;

    byte[] data = null;

    TableRecord(int tag, int check, int offset, int length) {
        this.tag = tag;
        this.originalOffset = offset;
        this.offset = offset;
        this.originalLength = length;
        this.length = length;
        this.data = null;
    }

    // Create a new table record for data in memory.
    TableRecord(int tag, byte[] new_data) {
        this.tag = tag;
        // No original offset is set here, so a later setData(null) yields offset 0 and length -1.
        this.originalLength = -1;   // No fixed length.
        setData(new_data);
    }

    public final void setData(byte[] new_data) {
        if (new_data != null) {

            // Mark it as in memory.
            offset = -1;
            length = new_data.length;
        } else {

            // Use original offset and length.
            offset = originalOffset;
            length = originalLength;
        }
        this.data = new_data;
    }

    @Override
    public final String toString() {
        return "" + FourCharCodes.toFourCharString(tag) + " @ "
                + Integer.toHexString(offset) + " .. +" + length;
    }
}
