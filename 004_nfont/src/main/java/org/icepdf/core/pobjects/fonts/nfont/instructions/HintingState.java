package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.NFontTrueType;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Runs a glyph's instruction program against a stack, storage and graphics state. The stack and
 * storage outlive a single glyph.
 */
public class HintingState {
    /**
     * reference to Logger
     */
    static private final Logger logger = Logger.
            getLogger(HintingState.class.toString());

    /**
     * Current graphic state.
     */
    private GraphicsState graphicsState;

    /**
     * Graphics state that is cloned for each glyph program unless the
     * reset flag is set.
     */
    private GraphicsState defaultGraphicsState;
    /**
     * Stack of integers used for hinting.  The stack is used for passing data
     * to instructions and/or storing the results of instructions as well as the
     * direct execution of instruction.
     */
    private IntStack stack;

    /**
     * Storage area for current hinting state.
     */
    int[] storage;

    static private int scaleFactor = 1563;
    static private double pixelRatio = 1171.875;

    private NFontTrueType font;

    /**
     * Set to true if the graphic state needs to be reset.
     */
    private boolean resetFlag;

    /**
     * Zones that are used to represent the hints for the current
     * glyph being hinted.
     */
    private HintPoints zones;

    /**
     * Create the hinting state.  It defines the stack and graphics state.
     */
    public HintingState(final HintProfile profile,
                        final NFontTrueType font) {
        graphicsState = new GraphicsState();
        stack = new IntStack();
        // The storage size is fixed by the profile. Storage is kept across glyphs because it is
        // created only here.
        storage = new int[profile.storageSize];
        this.font = font;
    }

    /**
     * The main entry point to running hinting instructions on a
     * given outline.
     * 
     * @param glyph The glyph to be executed
     */
    public final void runProgram(final HintingState hintingState, final GlyphOutline glyph) {
        int[] program = glyph.getSimpleInstructions();
        // This tests the state left by the previous glyph, before it is replaced. When the flag is
        // set, nothing runs.
        if (graphicsState.isExecutionInhibited())
            return;
        // When resetFlag is false, setDefaultGraphicsState must have been called, or the clone
        // call fails.
        if (resetFlag)
            graphicsState = new GraphicsState();
        else {
            try {
                graphicsState = (GraphicsState)defaultGraphicsState.clone();
                // The clone is reset, so the shared default is not altered by this glyph's
                // program.
                graphicsState.resetDefaults();
            } catch (CloneNotSupportedException e) {
                logger.warning("GraphicsState clone not supported");
                graphicsState = new GraphicsState();
            }
        }
        // The zones must be attached before execution, because CVT lookups read
        // graphicsState.transform.
        graphicsState.transform = zones;
        runInstructions(hintingState, glyph, program, stack, graphicsState);
    }

    /**
     * Execute the actual program.
     */
    public final void runInstructions(final HintingState hintingState, final GlyphOutline glyph, final int[] program,
                                      final IntStack stack, final GraphicsState graphicsState) {
        try {
            final int length = program.length;
            int programCounter = 0;
            int opcode;
            Instruction instruction;

            // Each instruction returns the index of its last consumed program entry, and the loop
            // then steps past it. An opcode with no instruction is skipped as a single entry.
            while (programCounter < length) {
                opcode = program[programCounter];
                if ((instruction = HintingUtils.getInstruction(opcode)) != null) {
                    programCounter = instruction.execute(hintingState, glyph,
                            program, programCounter, stack, graphicsState);
                }
                programCounter++;
            }

        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error executing instruction: ", e);
            font.setHinting(false);
        }
    }

    /**
     * Get the GraphicsState for the currently running program in the Virtual
     * Machine.
     *
     * @return the GraphicsState for the currently running program in the VM
     */
    public final GraphicsState getGraphicsState() {
        return graphicsState;
    }

    /**
     * User to set the active zone poinst for the current glyph
     * being hinted.
     *
     * @param hintZones zone points used by the calling instructions
     */
    public final void setZones(final HintPoints hintZones) {
        // This must be called before runProgram; the zones become the transform of every new
        // graphics state.
        this.zones = hintZones;
    }

    /**
     * Set the state of the hinting state reset flag.
     *
     * @param resetState if true, the graphics state will be cleared between
     *                   glyph instruction processing.
     */
    public final void setResetState(final boolean resetState) {
        // This takes effect at the next runProgram call, when the graphics state is rebuilt.
        this.resetFlag = resetState;
    }

    /**
     * The state given here is cloned per glyph and is never run directly.
     */
    public final void setDefaultGraphicsState(final GraphicsState defaultGraphicsState) {
        this.defaultGraphicsState = defaultGraphicsState;
    }
}
