package org.icepdf.core.pobjects.fonts.nfont.instructions;

/**
 * Storage for a set of original point values and their scaled counterparts.
 */
public final class HintPoints {


    /**
     * Scale vector used when scaling a points original values.
     */
    public double scale;

    /**
     * Original unscaled points.
     */
    public short[] original;

    /**
     * Scaled points values.  Instructions work directly with these points.
     */
    public int[] scaled;

    /**
     * Resets the scale to 1 and copies the original points, rounded, into the
     * scaled storage. The argument is not used.
     */
    public final void applyScale(double scale){
        // the scale is fixed at 1.
        this.scale = 1;
        // points scaling.
        for (int i = 0; i < original.length; i++) {
            // Requires scaled to be at least as long as original. Adding 0.5 before the cast
            // rounds half up only for non-negative values: 7 gives 7.5, cast to 7, but -3 gives
            // -2.5, cast to -2.
            scaled[i] = (int)((double)original[i] * this.scale + 0.5);
        }
    }

    /**
     * Stores a points value to the specified index.
     *
     *
     * @param index index in which to store the points value.
     * @param value points value to store.
     */
    public final void setValue(int index, int value){
        // storage the points value.
        if (index >= 0 && index < scaled.length) {
            // Indexes outside the scaled range are ignored without error, so a bad point number
            // leaves storage untouched.
            scaled[index] = value;
        }
    }

    /**
     * Multiplies by the current scale and rounds as applyScale does. After applyScale the scale is
     * 1, so only the rounding applies. An out-of-range index is ignored.
     */
    public final void setScaledValue(int index, int value){
        // points are scaled on the fly
        int scaledValue = (int)(((double)value * scale) + 0.5);

        // storage the points value.
         if (index >= 0 && index < scaled.length) {
            scaled[index] = scaledValue;
        }
    }

    /**
     * Retrieves a points value from the points storage at the specified index.
     *
     * @param index index in which points value is stored.
     * @return points value, 0 is returned if the index not in the storage range.
     */
    public final int getValue(int index){
        if (index >= 0 && index < scaled.length) {
            return scaled[index];
        }
        return 0;
    }


}
