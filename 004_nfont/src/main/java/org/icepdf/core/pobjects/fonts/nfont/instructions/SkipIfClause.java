package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The IF[](0x58), ELSE[](0x1B)</p>
 * If the value on the top of the stack, pop, is non-zero then the instructions
 * between the IF and ELSE, or between the IF and EIF if ELSE is not present,
 * will be executed.
 * <p/>
 * If the test fails (value is zero) then instructions are skipped until the matching ELSE
 * or EIF is encountered, at which point we stop skipping and the execution continues.
 */
final class SkipIfClause extends BaseInstruction {

    SkipIfClause(int opCode, String name) {
        super(0x58, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        boolean skipping;
        skipping = (stack.pop() != 0);
        if (skipping) {
            return programCounter;
        }

        // skip the condition
        int instruction = 0;
        int ifClausesEncountered = 0;
        while (programCounter + 1 < program.length) {
            if (instruction == 0x59) { // current token 59 (EIF)
                ifClausesEncountered--;
            }
            programCounter++;
            instruction = (program[programCounter] & 0xff);

            if (instruction == 88) { // current token is 88 if clause found
                ifClausesEncountered++;
            }
            if (instruction == 0x40) { // if token is a NPUSHB
                programCounter++;
                if (programCounter >= program.length) {
                    break;
                }
                int n = program[programCounter];
                programCounter += n;
            } else if (instruction == 0x41) { // if token is a NPUSHW
                programCounter++;
                if (programCounter >= program.length) {
                    break;
                }
                int n = program[programCounter];
                programCounter += n << 1;
            } else if (instruction >= 0xB0 && instruction <= 0xB7) {
                // if token is a PUSHB
                programCounter += instruction + 1 - 0xB0;
            } else if (instruction >= 0xB8 && instruction <= 0xBF) {
                // if token is a PUSHW
                programCounter += (instruction + 1 - 0xB8) << 1;
            }

            // stop at the ELSE or EIF that belongs to this IF
            if ((instruction == 0x1B || instruction == 0x59) && ifClausesEncountered == 0) {
                break;
            }
        }
        return programCounter;
    }

}
