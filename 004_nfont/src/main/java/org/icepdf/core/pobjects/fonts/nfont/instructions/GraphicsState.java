package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>This is the graphic state for TT instructions, which contains information
 * such as the current projection vector and loop count.</p>
 */
@SuppressWarnings("rawtypes")
public final class GraphicsState implements Cloneable {

    /**
     * Default X axis.
     */
    public static final Point2D.Float xAxis = new Point2D.Float(1.0f, 0.0f);

    /**
     * Default Y axis.
     */
    public static final Point2D.Float yAxis = new Point2D.Float(0.0f, 1.0f);

    /**
     * Auto flip flag.
     */
    private boolean autoFlip = true;

    /**
     * Controls when the CVT will be used instead of the actual width value.
     */
    private int controlValueCutIn = 68;

    /**
     * Delta base, the first delta threshold.
     */
    private int deltaBase = 9;

    /**
     * Delta shift, controls the pixel catching radius.
     */
    private int deltaShift = 3;

    /**
     * The dual projection vector, along which distances in the original outline are measured.
     */
    private Point2D.Float dualProjectionVector = xAxis;

    /**
     * The freedom vector defines the axis along which points are moved.
     */
    private Point2D.Float freedomVector = xAxis;

    /**
     * Tells if instruction execution is inhibited (INSTCTRL selector 1): no glyph program runs.
     */
    private boolean executionInhibited = false;

    /**
     * The loop count defines how many times an instruction should be executed
     * in a loop.
     */
    private int loopCount = 1;

    /**
     * The minimum distance, used as a threshold for distances.
     */
    private int minDistance = 1;

    /**
     * The projection vector defines the axis on which distances are measured.
     */
    private Point2D.Float projectionVector = xAxis;

    /**
     * The round state, packed as period, phase and threshold bits; defaults
     * to 72.
     */
    private int roundState = 72;

    /**
     * Unit size is a scaling value used as the grid period.
     */
    private double unitSize = 1.0;

    /** Reference point 0. */
    public int rp0 = 0;

    /** Reference point 1. */
    public int rp1 = 0;

    /** Reference point 2. */
    public int rp2 = 0;

    /**
     * Scan control flag; not used by this engine.
     */
    private boolean scanControl;

    /**
     * Single width cut in value.
     */
    private int singleWidthCutIn = 0;

    /** The single width value, used within the single width cut-in. */
    private int singleWidthValue = 0;

    /**
     * Zone pointer 0.
     */
    public int zp0 = 1;

    /**
     * Zone pointer 1.
     */
    public int zp1 = 1;

    /**
     * Zone pointer 2.
     */
    public int zp2 = 1;

    /** The transform used for the instruction set. */
    public HintPoints transform;

    // Int arrays indexed by number.
    private Map intArrays = new HashMap();

    // Byte arrays indexed by number.
    private Map byteArrays = new HashMap();

    public final boolean getAutoFlip() {

        return autoFlip;
    }

    public final void setAutoFlip(final boolean autoFlip) {
        this.autoFlip = autoFlip;
    }

    public final int getControlValueCutIn() {
        return controlValueCutIn;
    }

    public final void setControlValueCutIn(final int n) {
        controlValueCutIn = n;
    }

    public final int getDeltaBase() {

        return deltaBase;
    }

    public final void setDeltaBase(final int n) {

        deltaBase = n;
    }

    public final int getDeltaShift() {
        return deltaShift;
    }

    public final void setDeltaShift(final int n) {
        deltaShift = n;
    }

    public final Point2D.Float getDualProjectionVector() {
        return dualProjectionVector;
    }

    public final void setDualProjectionVector(final Point2D.Float p) {
        dualProjectionVector = p;
    }

    public final Point2D.Float getFreedomVector() {
        return freedomVector;
    }

    public final void setFreedomVector(final Point2D.Float p) {
        freedomVector = p;
    }

    public final boolean isExecutionInhibited() {
        return executionInhibited;
    }

    public final void setExecutionInhibited(final boolean t) {
        executionInhibited = t;
    }

    public final int getLoopCount() {
        return loopCount;
    }

    public final void setLoopCount(final int n) {
        loopCount = n;
    }

    public final int getMinDistance() {
        return minDistance;
    }

    public final void setMinDistance(final int n) {
        minDistance = n;
    }

    public final Point2D.Float getProjectionVector() {
        return projectionVector;
    }

    public final void setProjectionVector(final Point2D.Float n) {
        projectionVector = n;
    }

    private int getRoundState() {
        return roundState;
    }

    public final void setRoundState(final int n) {
        roundState = n;
    }

    private double getUnitSize() {
        return unitSize;
    }

    public final void setUnitSize(final double f) {

        unitSize = f;
    }

    public final int getRp0() {
        return rp0;
    }

    public final void setRp0(final int n) {
        rp0 = n;
    }

    private int getRp1() {
        return rp1;
    }

    public final void setRp1(final int n) {
        rp1 = n;
    }

    private int getRp2() {
        return rp2;
    }

    public final void setRp2(final int n) {
        rp2 = n;
    }

    private boolean isScanControl() {
        return scanControl;
    }

    private void setScanControl(final boolean t) {
        scanControl = t;
    }

    public final int getSingleWidthCutIn() {

        return singleWidthCutIn;
    }

    public final void setSingleWidthCutIn(final int singleWidthCutIn) {
        this.singleWidthCutIn = singleWidthCutIn;
    }

    public final int getSingleWidthValue() {
        return singleWidthValue;
    }

    public final void setSingleWidthValue(final int n) {
        singleWidthValue = n;
    }

    public final int getZp0() {
        return zp0;
    }

    public final void setZp0(final int zp0) {
        this.zp0 = zp0;
    }

    public final int getZp1() {
        return zp1;
    }

    public final void setZp1(final int zp1) {
        this.zp1 = zp1;
    }

    public final int getZp2() {
        return zp2;
    }

    public final void setZp2(final int zp2) {
        this.zp2 = zp2;
    }

    public final int[] getIntArray(final int i) {

        return (int[]) intArrays.get(i);
    }

    public final void putIntArray(final int i, final int[] array) {
        intArrays.put(i, array);
    }

    public final void putByteArray(final int i, final byte[] array) {
        byteArrays.put(i, array);
    }

    public final HintPoints getTransform() {
        return transform;
    }

    public final void setTransform(final HintPoints transform) {
        this.transform = transform;
    }

    /**
     * <p>Snaps the input value to the current grid, according to the current
     * rounding state.</p>
     *
     * @param d     The value to snap to the grid.
     * @return the snapped value.
     */
    public final double roundToGrid(final double d) {

        // Do not do any roundstate adjustment.
        if (roundState == -1) {
            return d;
        }

        int v = (d > 0.0) ? 1 : 0;

        // Bits 6-7 of the round state select the period: half, single or
        // double the unit size.
        int periodBits;
        double period;
        if ((periodBits = roundState >> 6 & 3) == 0) {
            period = unitSize / 2.0;
        } else if (periodBits == 1) {
            period = unitSize;
        } else {
            period = unitSize * 2.0;
        }

        // Bits 4-5 select the phase as a fraction of the period.
        int phaseBits;
        double phase;
        if ((phaseBits = roundState >> 4 & 3) == 0) {
            // Zero Phase
            phase = 0.0;
        } else if (phaseBits == 1) {
            // Phase of .25 units.
            phase = period / 4.0;
        } else if (phaseBits == 2) {
            // Phase of .5 units.
            phase = period / 2.0;
        } else {
            // Phase of .75 units.
            phase = period * 3.0 / 4.0;
        }

        // The low four bits select the threshold.
        int threshold;

        if ((threshold = roundState & 0xf) == 0) {
            while (true)
            {
                if (phase < Math.abs(d))
                {
                    phase += period;
                }
                else
                {
                    return (d < 0.0) ? -phase : phase;
                }
             } // end while
        } else {

        double thresh = (threshold - 4) * period / 8.0;

        double phaseTemp = d - phase;
        double phaseTempResult = 0.0;

        if (phaseTemp > 0) {
            double limit = phaseTemp + thresh;
            while (true)
            {
                if (phaseTempResult + period <= limit)
                {
                    phaseTempResult += period;
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            double limit = phaseTemp - thresh;
            while (true)
            {
                if (phaseTempResult - period >= limit)
                {
                    phaseTempResult -= period;
                }
                else
                {
                    break;
                }
            }
        }
            double phaseTempResult2 = phaseTempResult;
            phaseTempResult2 += phase;

        if (v != 0 && phaseTempResult2 < 0) {
                phaseTempResult2 = phase % period;
            }

        if (v == 0 && phaseTempResult2 > 0) {
            phaseTempResult2 = (phase - period * 10.0) % period;
        }

        return phaseTempResult2;
    }
    }

    /** Reset the state to its defaults. */
    public final void resetDefaults() {
        zp0 = 1;
        zp1 = 1;
        zp2 = 1;
        projectionVector = xAxis;
        dualProjectionVector = xAxis;
        freedomVector = xAxis;
        roundState = 72;
        loopCount = 1;
        controlValueCutIn = 68;
    }

    /** Clones the instance and returns the clone. */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
