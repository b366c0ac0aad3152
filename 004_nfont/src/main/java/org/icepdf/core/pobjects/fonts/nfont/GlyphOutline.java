/*
 * Collects a glyph's per-contour point data and exposes it as flat, point-indexed coordinates,
 * flags and touched marks across four numbered contexts. Callers first call addContour once per
 * contour, which only records the arrays, and addTransform once per component. finishLayout then
 * splits contexts 1 and 3 into per-contour arrays, appends two phantom points to the last contour
 * and builds matching touched marks. Afterwards the index accessors walk the contours, subtracting
 * each contour's length, to reach a point, and getContourEndPoints rebuilds end indices across the
 * whole glyph.
 */
package org.icepdf.core.pobjects.fonts.nfont;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.fonts.nfont.instructions.HintProfile;

public class GlyphOutline {

    private static final Logger logger =
            Logger.getLogger(GlyphOutline.class.toString());

    // Layout point coordinate lists.
    private int[][][] xCoords;
    /**
     * Both coordinate arrays are indexed [context][contour][point]; contexts 0 and 2 hold one
     * array each, while finishLayout gives contexts 1 and 3 one array per contour.
     */
    private int[][][] yCoords;
    /**
     * Touched marks use the same [context][contour][point] layout, but only contexts 0 and 1 are
     * ever allocated, so touched accessors must only be called with those contexts.
     */
    private boolean[][][] xTouched;
    private boolean[][][] yTouched;
    private int[][] contourIndices;

    // Point flags.
    private byte[][] pointFlags;

    // Instruction lengths for each contour
    private int[] instructionLengths;

    // Glyph instructions.
    private int[] simpleInstructions;
    /**
     * Parallel lists filled by addContour: entry c of each list holds contour c's data, and
     * finishLayout reads them back by the same index.
     */
    private ArrayList xCoordSources = new ArrayList(25);
    private ArrayList yCoordSources = new ArrayList(25);
    private ArrayList contourEndSources = new ArrayList(25);
    private ArrayList flagSources = new ArrayList(25);
    // Component transforms
    private ArrayList transforms;

    public int[] xBuffer;
    public int[] yBuffer;
    public int componentCount;
    private ArrayList instructionLengthList = new ArrayList(10);


    private int maxPoints;
    private int[] pointCounts;
    private ArrayList pointCountSources;

    private int contourTotal;


    public int minPointTotal;
    public int maxPointTotal;
    private HintProfile instructionSet;

   
    /** The instruction set to use. */
    
    public GlyphOutline(HintProfile profile) {
        pointCountSources = new ArrayList(10);
        transforms = new ArrayList(5);
        xBuffer = new int[50];
        yBuffer = new int[50];


        this.instructionSet = profile;
        // Context 0 is sized from the profile's twilight zone and contexts 1 to 3 from its glyph
        // zone, each as a single array until finishLayout splits contexts 1 and 3 per contour.
        xCoords = new int[4][][];
        yCoords = new int[4][][];

        xCoords[0] = new int[1][];
        xCoords[0][0] = new int[instructionSet.twilightZoneSize];
        yCoords[0] = new int[1][];
        yCoords[0][0] = new int[instructionSet.twilightZoneSize];
        xCoords[1] = new int[1][];
        xCoords[1][0] = new int[instructionSet.glyphZoneSize];
        yCoords[1] = new int[1][];
        yCoords[1][0] = new int[instructionSet.glyphZoneSize];
        xCoords[2] = new int[1][];
        xCoords[2][0] = new int[instructionSet.glyphZoneSize];
        yCoords[2] = new int[1][];
        yCoords[2][0] = new int[instructionSet.glyphZoneSize];
        xCoords[3] = new int[1][];
        xCoords[3][0] = new int[instructionSet.glyphZoneSize];
        yCoords[3] = new int[1][];
        yCoords[3][0] = new int[instructionSet.glyphZoneSize];

        xTouched = new boolean[4][][];
        yTouched = new boolean[4][][];

        xTouched[0] = new boolean[1][];
        yTouched[0] = new boolean[1][];
        xTouched[0][0] = new boolean[instructionSet.twilightZoneSize];
        yTouched[0][0] = new boolean[instructionSet.twilightZoneSize];
    }


    // Store a contour after parsing has completed.
    // Neither end_points nor flags is actually copied in.
    public final void addContour(int[] x_o_coords, int[] y_o_coords,
                                         int[] end_points, int n_instructions,
                                         int[] instructions, byte[] flags, int pointcount) {
        // Only references are stored, so later writes through context 1 land in these caller
        // arrays for every contour except the last.
        xCoordSources.add(x_o_coords);
        yCoordSources.add(y_o_coords);
        contourEndSources.add(end_points);
        flagSources.add(flags);
        instructionLengthList.add(new Integer(n_instructions));
        pointCountSources.add(new Integer(pointcount));
        contourTotal++;
        if (logger.isLoggable(Level.FINEST) && simpleInstructions != null  && simpleInstructions.length > 0) {
            logger.finest("Multiple sources of instructions!!!); ");
        }
        // Each call replaces the instruction array, so the last contour added supplies the
        // instructions.
        simpleInstructions = instructions;
    }

    public final void setSimpleInstructions(int[] newInstructions) {
        if (logger.isLoggable(Level.FINEST) && simpleInstructions != null  && simpleInstructions.length > 0) {
            logger.finest("Previous Simple Glyph instructions being overwritten!!!! ");
        }
        // Replaces whatever addContour stored; a logger at FINEST notes when a non-empty array is
        // overwritten.
        simpleInstructions = newInstructions;
    }

    // Store transform data for the component used to build the glyph
    public final void addTransform(AffineTransform t) {
        transforms.add(t);
    }


    // Complete setup by creating the *Touched coordinate
    // arrays and moving coordinates to their arrays for glyph
    // modifications. These arrays are separated by contour.

    public final void finishLayout(int advance_width, double ppem) {

        // Set array space for the touched, flag, and old coordinate arrays.
        xCoords[1] = new int[contourTotal][];
        // Must run after every addContour call, because contourTotal fixes the sizes of all
        // per-contour arrays built here.
        yCoords[1] = new int[contourTotal][];
        xTouched[1] = new boolean[contourTotal][];
        yTouched[1] = new boolean[contourTotal][];

        pointFlags = new byte[contourTotal][];
        contourIndices = new int[contourTotal][];

        instructionLengths = new int[contourTotal];

        // Resizes the context 0 touched marks to the length of the context 0 coordinates, which
        // also clears every mark to false.
        xTouched[0][0] = new boolean[xCoords[0][0].length];
        yTouched[0][0] = new boolean[yCoords[0][0].length];
        xCoords[1] = new int[contourTotal][];
        yCoords[1] = new int[contourTotal][];
        // Context 3 receives copies, so it keeps the coordinates as added while context 1 is
        // changed.
        xCoords[3] = new int[contourTotal][];
        yCoords[3] = new int[contourTotal][];

        // The loop below fills this by contour index, so it relies on pointCountSources having one
        // entry per contour.
        this.pointCounts = new int[pointCountSources.size()];




        // Distribute points into layout arrays.
        for (int c = 0; c < contourTotal; c++) {

            // Allocate memory.

            int[] xptrs = (int[]) xCoordSources.get(c);
            // Reserve space at the end for the phantom points.
            if (c == contourTotal - 1) {
                int[] x_m_ptrs = new int[xptrs.length + 2];
                System.arraycopy(xptrs, 0, x_m_ptrs, 0, xptrs.length);

                // Add the phantom points to the end.
                // Round the advance width.
                x_m_ptrs[x_m_ptrs.length - 2] = 0;
                // advance_width is an int, so adding 0.5 and truncating leaves a non-negative
                // width unchanged, e.g. 600 stays 600.
                x_m_ptrs[x_m_ptrs.length - 1] = (int) ((1.0 * advance_width) + 0.5);
                xCoords[1][c] = x_m_ptrs;

                // Phantom points get no touched flags.
                xCoords[3][c] = x_m_ptrs.clone();
                // The last contour's marks are two shorter than its coordinates, so the two
                // phantom points have no touched slot.
                xTouched[1][c] = new boolean[xCoords[1][c].length - 2];
            } else {
                // Non-last contours share the source array in context 1 but get a clone in context
                // 3.
                xCoords[1][c] = xptrs;
                xCoords[3][c] = xptrs.clone();
                xTouched[1][c] = new boolean[xCoords[1][c].length];
            }

            int[] yptrs = (int[]) yCoordSources.get(c);
            if (c == contourTotal - 1) {
                int[] y_m_ptrs = new int[yptrs.length + 2];
                System.arraycopy(yptrs, 0, y_m_ptrs, 0, yptrs.length);
                // Both phantom points sit at y = 0, matching the x pair of 0 and the advance
                // width.
                y_m_ptrs[y_m_ptrs.length - 2] = 0;
                y_m_ptrs[y_m_ptrs.length - 1] = 0;
                yCoords[1][c] = y_m_ptrs;
                yCoords[3][c] = y_m_ptrs.clone();
                yTouched[1][c] = new boolean[yCoords[1][c].length - 2];
            } else {
                yCoords[1][c] = yptrs;
                yCoords[3][c] = yptrs.clone();
                yTouched[1][c] = new boolean[yCoords[1][c].length];
            }
            // Point flags.
            pointFlags[c] = (byte[]) flagSources.get(c);
            // Instruction lengths.
            instructionLengths[c] = ((Integer) instructionLengthList.get(c)).intValue();
            contourIndices[c] = (int[]) contourEndSources.get(c);
            // Point count.
            pointCounts[c] = ((Integer) pointCountSources.get(c)).intValue();

        }
    }


    // OUTLINE LAYOUT ACCESSORS
    // This class stores coordinate and flag data in an outline, and
    // has accessors to give easy access to it.
    // --------------------------------------------------------------------
    // Identification of compounds

    public final int getComponentCount() {
        // Returns the number of addContour calls, not the public componentCount field.
        return this.contourTotal;
    }

    // Get the maximum number of points
    public final int getMaxPoints() {
        return this.maxPoints;
    }

    // Set the maximum number of points; only the first non-zero value is kept
    public final void setMaxPoints(int maxPoints) {
        // With calls passing 0, 20 and 30, the stored value ends as 20.
        if (this.maxPoints == 0) {
            this.maxPoints = maxPoints;
        }
    }

    private int[] getContourIndices(int subglyph_index) {
        return this.contourIndices[subglyph_index];
    }

    // Get a component transform
    public final AffineTransform getTransform(int i) {
        return ((AffineTransform) transforms.get(i));
    }

    public final byte[] getComponentFlags(int i) {
        return this.pointFlags[i];
    }


    // Get point and component flags (flags, references) for the entire outline
    public final byte getFlag(int idx) {
        // Walks the contours, subtracting each flag array's length; with lengths 4 and 6, index 7
        // reads pointFlags[1][3]. A negative index fails with ArrayIndexOutOfBoundsException
        // rather than the IllegalArgumentException below.
        int total_places = idx;
        for (int c = 0; c < contourTotal; c++) {
            int contour_places = pointFlags[c].length;
            if (total_places < contour_places) {
                return pointFlags[c][total_places];
            }
            total_places -= contour_places;
        }
        throw new IllegalArgumentException(
                "Point index out of range in getFlag: " + idx);
    }

    /**
     * Uses the same walk as getFlag, but an index past the last contour is silently ignored
     * instead of throwing.
     */
    public final void setFlag(int idx, byte value) {
        int total_places = idx;
        for (int c = 0; c < contourTotal; c++) {
            int contour_places = pointFlags[c].length;
            if (total_places < contour_places) {
                pointFlags[c][total_places] = value;
                return;
            }
            total_places -= contour_places;
        }
    }

    // --------------------------------------------------------------------
    // Getting and setting coords by index (useful for compound glyphs)
    public final int getXCoord(int context, int idx) {
        return getCoord(this.xCoords[context], idx, "getXptr");
    }

    public final void setXCoord(int context, int idx, int value) {
        setCoord(this.xCoords[context], idx, value, "getXptr");
    }

    public final void setXCoordRounded(int context, int idx, float value) {
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        setCoord(this.xCoords[context], idx, Math.round(value), "getXptr");
    }

    public final int[] getXCoordArray(int context, int cidx) {
        // Returns the live array, so writes to it change the outline directly.
        return this.xCoords[context][cidx];
    }

    public final void setXCoordArray(int context, int cidx, int[] newset) {
        // Stores a copy, so later edits to the caller's array do not reach the outline.
        this.xCoords[context][cidx] = newset.clone();
    }

    // Get a y coordinate by point index
    public final int getYCoord(int context, int idx) {
        return getCoord(this.yCoords[context], idx, "getYPtr");
    }

    // Set a y coordinate by point index
    public final void setYCoord(int context, int id, int value) {
        setCoord(this.yCoords[context], id, value, "setYptr");
    }

    public final void setYCoordRounded(int context, int idx, float value) {
        setCoord(yCoords[context], idx, Math.round(value), "setYptr");
    }

    public final int[] getYCoordArray(int context, int cidx) {
        return this.yCoords[context][cidx];
    }

    public final void setYCoordArray(int context, int cidx, int[] newset) {
        this.yCoords[context][cidx] = newset.clone();
    }

    // Returns true if the point is touched
    private boolean isXTouched(int context, int idx) {
        return isTouched(this.xTouched[context], idx);
    }

    // Marks whether the point is touched
    public final void setXTouched(int context, int idx, boolean value) {
        setTouched(this.xTouched[context], idx, value);
    }

    public final boolean[] getXTouchedArray(int context, int cidx) {
        return this.xTouched[context][cidx];
    }

    private void setXTouchedArray(int context, int cidx, boolean[] newset) {
        // Unlike the coordinate array setters, the marks array is stored without copying.
        this.xTouched[context][cidx] = newset;
    }

    // Returns true if the point is touched
    private boolean isYTouched(int context, int idx) {
        return isTouched(this.yTouched[context], idx);
    }

    // Marks whether the point is touched
    public final void setYTouched(int context, int idx, boolean value) {
        setTouched(this.yTouched[context], idx, value);
    }

    public final boolean[] getYTouchedArray(int context, int cidx) {
        return this.yTouched[context][cidx];
    }

    private void setYTouchedArray(int context, int cidx, boolean[] newset) {
        this.yTouched[context][cidx] = newset;
    }

    // Retrieves the point count given for the contour
    public final int getPointCount(int contour) {
        return this.pointCounts[contour];
    }


    // Shared point method for X and Y coordinates.
    private int getCoord(int[][] info, int idx, String name) {
        // Maps a glyph-wide index to a contour by subtracting each contour's length; with contours
        // of 5 and 7 points, the second becomes 9 in context 1 after the phantom points, and index
        // 8 reads info[1][3].
        int pn = idx;
        int n = this.contourTotal;
        // With no contours recorded, the context's own array count is walked instead, so contexts
        // 0 and 2 can be read before any addContour call.
        if ((n == 0) && (info.length > 0)) {
            n = info.length;
        }
        for (int c = 0; c < n; c++) {
            int m = info[c].length;
            if (pn < m) {
                return info[c][pn];
            }
            pn -= m;
        }
        // Only an index at or past the total point count reaches here; a negative index fails
        // earlier on the array access.
        throw new IllegalArgumentException(
                "Point index out of range in " + name + ": " + idx);
    }

    private void setCoord(int[][] ptrs, int idx, int value, String name) {
        int pn = idx;
        int n = this.contourTotal;
        if ((n == 0) && (ptrs.length > 0)) {
            n = ptrs.length;
        }
        for (int c = 0; c < n; c++) {
            int m = ptrs[c].length;
            if (pn < m) {
                ptrs[c][pn] = value;
                return;
            }
            pn -= m;
        }
        throw new IllegalArgumentException(
                "Point index out of range in " + name + ": " + idx);
    }

    private boolean isTouched(boolean[][] states, int idx) {
        int pn = idx;
        int n = this.contourTotal;
        if ((n == 0) && (states.length > 0)) {
            n = states.length;
        }
        for (int c = 0; c < n; c++) {
            int m = states[c].length;
            if (pn < m) {
                return states[c][pn];
            }
            pn -= m;
        }
        // An index beyond the marks, such as a phantom point of the last contour, reads as
        // untouched instead of throwing.
        return false;
    }

    /**
     * Same contour walk as isTouched; an out-of-range index, including a phantom point, leaves
     * every mark unchanged.
     */
    private void setTouched(boolean[][] states, int idx, boolean value) {
        int pn = idx;
        int n = this.contourTotal;
        if ((n == 0) && (states.length > 0)) {
            n = states.length;
        }
        for (int c = 0; c < n; c++) {
            int m = states[c].length;
            if (pn < m) {
                states[c][pn] = value;
                return;
            }
            pn -= m;
        }
    }

    /**
     * Same lookup as getFlag, with the same exception for an index past the last contour.
     */
    private byte getFlagAt(int idx) {
        int total_places = idx;

        for (int c = 0; c < this.contourTotal; c++) {
            int contour_places = pointFlags[c].length;

            if (total_places < contour_places) {
                return pointFlags[c][total_places];
            }
            total_places -= contour_places;

        }
        throw new IllegalArgumentException(
                "Point index out of range in getFlag: " + idx);
    }

    /**
     * Like setFlag, an index past the last contour changes nothing.
     */
    private void setFlagAt(int idx, byte value) {
        int total_places = idx;

        for (int c = 0; c < this.contourTotal; c++) {
            int contour_places = pointFlags[c].length;

            if (total_places < contour_places) {
                pointFlags[c][total_places] = value;
                return;
            }
            total_places -= contour_places;

        }
    }


    public final int[] getContourEnds(int i) {
        // Reads the recorded list, so it works before finishLayout and returns the caller's own
        // array.
        return ((int[]) contourEndSources.get(i));
    }


    // The instruction length of a contour
    public final int getInstructionLength(int contour) {
        return instructionLengths[contour];
    }

    public final int[] getSimpleInstructions() {
        return simpleInstructions;
    }

    public final byte[] getFlagsArray(int contour) {
        return this.pointFlags[contour];

    }

    public final int[] getContourEndPoints() {

        // Joins every contour's end points into one array, adding the point total of the preceding
        // contours; ends [2,4] for a 5-point contour followed by ends [3] give [2,4,8].
        int buffer_size = 10;
        int[] buffer = new int[buffer_size];

        int buffer_used = 0;
        int base_index = 0;

        for (int c = 0; c < this.contourTotal; c++) {

            // Read contour end points.
            int[] ce = this.getContourEnds(c);

            // Depends on finishLayout having split context 1 per contour, since each contour's
            // array length sets the next contour's base index.
            int[] px = this.getXCoordArray(1, c);

            // Resize buffer if necessary.
            while (buffer_used + ce.length > buffer.length) {
                // Doubles the capacity until the next contour's ends fit, starting from 10
                // entries.
                int[] newbuf = new int[buffer_size * 2];
                buffer_size *= 2;
                System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
                buffer = newbuf;
            }
            for (int i = 0; i < ce.length; i++) {
                buffer[buffer_used++] = base_index + ce[i];
            }
            base_index += px.length;
        }
        // Shrink buffer down to size.
        int[] newbuf = new int[buffer_used];
        // Copies only the used entries, so the result length equals the total number of end
        // points.
        System.arraycopy(buffer, 0, newbuf, 0, buffer_used);
        return newbuf;
    }
}
