/*
 * Names the instruction codes of the TrueType hinting bytecode, one private static int per
 * instruction, listed roughly by value from 0 up to 142 and then in the 176 to 255 block. Where an
 * instruction carries flag bits in its opcode, each flag combination gets its own field with a
 * numeric suffix, so Mdrp0 through Mdrp31 cover one base code plus every five-bit flag value. The
 * instruction classes hard-code the same numbers, e.g. And 90, Call 43 and Ceiling 103.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

public final class OpCodes {
    /**
     * The suffix is the opcode's low bit: Svtca0 is 0 and Svtca1 is 1.
     */
    private static int Svtca0 = 0;
    private static int Svtca1 = 1;
    /**
     * Four more suffix pairs share this line, with values 2 to 9, and each pair differs only in
     * its low bit.
     */
    private static int Spvtca0 = 2; private static int Spvtca1 = 3; private static int Sfvtca0 = 4; private static int Sfvtca1 = 5; private static int Spvtl0 = 6; private static int Spvtl1 = 7; private static int Sfvtl0 = 8; private static int Sfvtl1 = 9;
    private static int Spvfs = 10;
    private static int Sfvfs = 11;
    private static int Gpv = 12;
    private static int Gfv = 13;
    private static int Sfvtpv = 14;
    private static int Isect = 15;
    /**
     * Srp0 to Srp2 are 16 to 18, so each suffix is the code minus 16; the Szp group follows at 19
     * to 22.
     */
    private static int Srp0 = 16;
    private static int Srp1 = 17;
    private static int Srp2 = 18;
    private static int Szp0 = 19;
    private static int Szp1 = 20;
    private static int Szp2 = 21;
    private static int Szps = 22;
    private static int Sloop = 23;
    /**
     * The rounding-state setters are spread out: Rtg 24, Rthg 25, Rtdg 61, Roff 122, Rutg 124 and
     * Rdtg 125.
     */
    private static int Rtg = 24;
    private static int Rthg = 25;
    private static int Smd = 26;
    /**
     * Else 27 and Jmpr 28 are control-flow codes, while If and Eif sit far away at 88 and 89.
     */
    private static int Else = 27;
    private static int Jmpr = 28;
    private static int Scvtci = 29;
    private static int Sswci = 30;
    private static int Ssw = 31;
    /**
     * Dup through MIndex, 32 to 38, work only on the stack.
     */
    private static int Dup = 32;
    private static int Pop = 33;
    private static int Clear = 34;
    private static int Swap = 35;
    private static int Depth = 36;
    private static int CIndex = 37;
    private static int MIndex = 38;
    private static int AlignPts = 39;

    private static int Utp = 41;
    private static int LoopCall = 42;
    /**
     * Call is 43, the value CallInstruction passes to its base constructor.
     */
    private static int Call = 43;
    private static int FDef = 44;
    private static int EndF = 45;
    /**
     * From here to Shz1 the codes come in pairs whose low bit equals the suffix, e.g. Iup0 48 and
     * Iup1 49.
     */
    private static int Mdap0 = 46;
    private static int Mdap1 = 47;
    private static int Iup0 = 48;
    private static int Iup1 = 49;
    private static int Shp0 = 50;
    private static int Shp1 = 51;
    private static int Shc0 = 52;
    private static int Shc1 = 53;
    private static int Shz0 = 54;
    private static int Shz1 = 55;
    private static int Shpix = 56;
    private static int Ip = 57;
    private static int Msirp0 = 58;
    private static int Msirp1 = 59;
    private static int AlignRp = 60;
    private static int Rtdg = 61;
    private static int Miap0 = 62;
    private static int Miap1 = 63;
    /**
     * Npushb and Npushw take their count from the code stream rather than from the opcode, unlike
     * Pushb0 to Pushw7 below.
     */
    private static int Npushb = 64;
    private static int Npushw = 65;
    private static int Ws = 66;

    private static int Rs = 67;
    private static int Wcvtp = 68;
    private static int Rcvt = 69;
    /**
     * GC0 and GC1 are 70 and 71, so here too the suffix equals the low bit.
     */
    private static int GC0 = 70;
    private static int GC1 = 71;

    private static int Scfs = 72;
    private static int Md0 = 73;
    private static int Md1 = 74;
    private static int Mppem = 75;
    private static int Mps = 76;
    private static int FlipOn = 77;
    private static int FlipOff = 78;
    private static int Debug = 79;

    private static int Lt = 80;
    private static int LtEq = 81;
    private static int Gt = 82;
    private static int GtEq = 83;
    private static int Eq = 84;
    private static int Neq = 85;
    private static int Odd = 86;
    private static int Even = 87;

    private static int If = 88;
    private static int Eif = 89;

    /**
     * And 90 matches the value AndInstruction passes to its base constructor; Or and Not follow at
     * 91 and 92.
     */
    private static int And = 90;
    private static int Or = 91;
    private static int Not = 92;

    /**
     * DeltaP1 is 93, but DeltaP2 and DeltaP3 are 113 and 114, so the three are not consecutive.
     */
    private static int DeltaP1 = 93;
    private static int Sdb = 94;
    private static int Sds = 95;

    private static int Add = 96;
    private static int Sub = 97;
    private static int Div = 98;
    private static int Mul = 99;
    private static int Abs = 100;
    private static int Neg = 101;
    private static int Floor = 102;
    /**
     * Ceiling 103 is the value CeilingInstruction passes to its base constructor.
     */
    private static int Ceiling = 103;
    /**
     * Round0 to Round3 are 104 to 107 and NRound0 to NRound3 are 108 to 111; in each group the
     * suffix is the low two bits, e.g. Round2 = 104 + 2.
     */
    private static int Round0 = 104;
    private static int Round1 = 105;
    private static int Round2 = 106;
    private static int Round3 = 107;
    private static int NRound0 = 108;
    private static int NRound1 = 109;
    private static int NRound2 = 110;
    private static int NRound3 = 111;

    private static int Wcvtf = 112;

    private static int DeltaP2 = 113;
    private static int DeltaP3 = 114;

    private static int DeltaC1 = 115;
    private static int DeltaC2 = 116;
    private static int DeltaC3 = 117;

    private static int Sround = 118;
    private static int S45Round = 119;

    private static int JROt = 120;
    private static int JROf = 121;

    private static int Roff = 122;

    private static int Rutg = 124;
    private static int Rdtg = 125;
    private static int Sangw = 126;
    private static int AA = 127;
    private static int FlipPt = 128;
    private static int FlipRgOn = 129;
    private static int FlipRgOff = 130;

    private static int ScanCtrl = 133;
    private static int Sdpvtl0 = 134;
    private static int Sdpvtl1 = 135;
    /**
     * GetInfo 136 and IDef 137 sit in the 133 to 142 block that ends with InstCtrl.
     */
    private static int GetInfo = 136;
    private static int IDef = 137;
    private static int Roll = 138;
    private static int Max = 139;
    private static int Min = 140;
    private static int ScanType = 141;

    private static int InstCtrl = 142;

    /**
     * Mdrp0 to Mdrp31 are 192 plus the suffix, a five-bit flag value; e.g. Mdrp10 = 192 + 0b01010,
     * whose bits are the flag arguments Mdrp10Instruction passes.
     */
    private static int Mdrp0 = 192;
    private static int Mdrp1 = 193;
    private static int Mdrp2 = 194;
    private static int Mdrp3 = 195;
    private static int Mdrp4 = 196;
    private static int Mdrp5 = 197;
    private static int Mdrp6 = 198;
    private static int Mdrp7 = 199;
    private static int Mdrp8 = 200;
    private static int Mdrp9 = 201;
    private static int Mdrp10 = 202;
    private static int Mdrp11 = 203;
    private static int Mdrp12 = 204;
    private static int Mdrp13 = 205;
    private static int Mdrp14 = 206;
    private static int Mdrp15 = 207;
    private static int Mdrp16 = 208;
    private static int Mdrp17 = 209;
    private static int Mdrp18 = 210;
    private static int Mdrp19 = 211;
    private static int Mdrp20 = 212;
    private static int Mdrp21 = 213;
    private static int Mdrp22 = 214;
    private static int Mdrp23 = 215;
    private static int Mdrp24 = 216;
    private static int Mdrp25 = 217;
    private static int Mdrp26 = 218;
    private static int Mdrp27 = 219;
    private static int Mdrp28 = 220;
    private static int Mdrp29 = 221;
    private static int Mdrp30 = 222;
    private static int Mdrp31 = 223;

    /**
     * Mirp0 to Mirp31 use the same scheme starting at 224 and end at Mirp31 = 255, the largest
     * one-byte value.
     */
    private static int Mirp0 = 224;
    private static int Mirp1 = 225;
    private static int Mirp2 = 226;
    private static int Mirp3 = 227;
    private static int Mirp4 = 228;
    private static int Mirp5 = 229;
    private static int Mirp6 = 230;
    private static int Mirp7 = 231;
    private static int Mirp8 = 232;
    private static int Mirp9 = 233;
    private static int Mirp10 = 234;
    private static int Mirp11 = 235;
    private static int Mirp12 = 236;
    private static int Mirp13 = 237;
    private static int Mirp14 = 238;
    private static int Mirp15 = 239;
    private static int Mirp16 = 240;
    private static int Mirp17 = 241;
    private static int Mirp18 = 242;
    private static int Mirp19 = 243;
    private static int Mirp20 = 244;
    private static int Mirp21 = 245;
    private static int Mirp22 = 246;
    private static int Mirp23 = 247;
    private static int Mirp24 = 248;
    private static int Mirp25 = 249;
    private static int Mirp26 = 250;
    private static int Mirp27 = 251;
    private static int Mirp28 = 252;
    private static int Mirp29 = 253;
    private static int Mirp30 = 254;
    private static int Mirp31 = 255;

    /**
     * Pushb0 to Pushb7 sit below the Mdrp block at 176 to 183, though they are declared after it;
     * the suffix is the low three bits of the code.
     */
    private static int Pushb0 = 176;
    private static int Pushb1 = 177;
    private static int Pushb2 = 178;
    private static int Pushb3 = 179;
    private static int Pushb4 = 180;
    private static int Pushb5 = 181;
    private static int Pushb6 = 182;
    private static int Pushb7 = 183;

    /**
     * Pushw0 to Pushw7 continue at 184 to 191, so 176 plus 0 to 15 spans both push groups.
     */
    private static int Pushw0 = 184;
    private static int Pushw1 = 185;
    private static int Pushw2 = 186;
    private static int Pushw3 = 187;
    private static int Pushw4 = 188;
    private static int Pushw5 = 189;
    private static int Pushw6 = 190;
    private static int Pushw7 = 191;
}
