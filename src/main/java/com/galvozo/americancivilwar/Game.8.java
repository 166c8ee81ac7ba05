package com.galvozo.americancivilwar;
import android.app.Activity;

public class Game extends Activity {
    private short[][] rMap; // rzeki i bonusy na polach mapy
    private byte[][] gStats; // statystyki gry

    /**
     * Fills rMap with river levels and bonus values from fixed tables. Each river or bonus entry
     * is an (x, y) pair taken from the X and Y arrays at the same index. This method always
     * returns true, and any failure shows up as an exception instead.
     */
    private boolean initRivers() {
        // Any index not assigned below keeps Java's default of 0. Here that is 151 and 153, so
        // those entries use column 0.
        byte[] rzekaX = new byte[186];
        rzekaX[0] = 8;
        rzekaX[1] = 7;
        rzekaX[2] = 8;
        rzekaX[3] = 7;
        rzekaX[4] = 8;
        rzekaX[5] = 6;
        rzekaX[6] = 7;
        rzekaX[7] = 7;
        rzekaX[8] = 8;
        rzekaX[9] = 6;
        rzekaX[10] = 7;
        rzekaX[11] = 7;
        rzekaX[12] = 8;
        rzekaX[13] = 7;
        rzekaX[14] = 8;
        rzekaX[15] = 7;
        rzekaX[16] = 8;
        rzekaX[17] = 7;
        rzekaX[18] = 8;
        rzekaX[19] = 7;
        rzekaX[20] = 8;
        rzekaX[21] = 7;
        rzekaX[22] = 8;
        rzekaX[23] = 8;
        rzekaX[24] = 9;
        rzekaX[25] = 7;
        rzekaX[26] = 8;
        rzekaX[27] = 8;
        rzekaX[28] = 9;
        rzekaX[29] = 7;
        rzekaX[30] = 8;
        rzekaX[31] = 8;
        rzekaX[32] = 9;
        rzekaX[33] = 7;
        rzekaX[34] = 8;
        rzekaX[35] = 7;
        rzekaX[36] = 8;
        rzekaX[37] = 7;
        rzekaX[38] = 8;
        rzekaX[39] = 7;
        rzekaX[40] = 8;
        rzekaX[41] = 6;
        rzekaX[42] = 7;
        rzekaX[43] = 6;
        rzekaX[44] = 7;
        rzekaX[45] = 5;
        rzekaX[46] = 6;
        rzekaX[47] = 6;
        rzekaX[48] = 7;
        rzekaX[49] = 28;
        rzekaX[50] = 29;
        rzekaX[51] = 27;
        rzekaX[52] = 28;
        rzekaX[53] = 27;
        rzekaX[54] = 27;
        rzekaX[55] = 26;
        rzekaX[56] = 27;
        rzekaX[57] = 26;
        rzekaX[58] = 26;
        rzekaX[59] = 25;
        rzekaX[60] = 26;
        rzekaX[61] = 30;
        rzekaX[62] = 30;
        rzekaX[63] = 29;
        rzekaX[64] = 29;
        rzekaX[65] = 28;
        rzekaX[66] = 29;
        rzekaX[67] = 28;
        rzekaX[68] = 28;
        rzekaX[69] = 27;
        rzekaX[70] = 28;
        rzekaX[71] = 27;
        rzekaX[72] = 27;
        rzekaX[73] = 26;
        rzekaX[74] = 32;
        rzekaX[75] = 13;
        rzekaX[76] = 33;
        rzekaX[77] = 31;
        rzekaX[78] = 31;
        rzekaX[79] = 32;
        rzekaX[80] = 30;
        rzekaX[81] = 31;
        rzekaX[82] = 30;
        rzekaX[83] = 31;
        rzekaX[84] = 29;
        rzekaX[85] = 30;
        rzekaX[86] = 35;
        rzekaX[87] = 36;
        rzekaX[88] = 36;
        rzekaX[89] = 37;
        rzekaX[90] = 35;
        rzekaX[91] = 36;
        rzekaX[92] = 35;
        rzekaX[93] = 36;
        rzekaX[94] = 34;
        rzekaX[95] = 35;
        rzekaX[96] = 35;
        rzekaX[97] = 35;
        rzekaX[98] = 34;
        rzekaX[99] = 35;
        rzekaX[100] = 34;
        rzekaX[101] = 33;
        rzekaX[102] = 33;
        rzekaX[103] = 34;
        rzekaX[104] = 32;
        rzekaX[105] = 34;
        rzekaX[106] = 33;
        rzekaX[107] = 32;
        rzekaX[108] = 33;
        rzekaX[109] = 13;
        rzekaX[110] = 14;
        rzekaX[111] = 14;
        rzekaX[112] = 15;
        rzekaX[113] = 13;
        rzekaX[114] = 14;
        rzekaX[115] = 14;
        rzekaX[116] = 15;
        rzekaX[117] = 13;
        rzekaX[118] = 14;
        rzekaX[119] = 14;
        rzekaX[120] = 15;
        rzekaX[121] = 13;
        rzekaX[122] = 14;
        rzekaX[123] = 19;
        rzekaX[124] = 20;
        rzekaX[125] = 19;
        rzekaX[126] = 20;
        rzekaX[127] = 19;
        rzekaX[128] = 20;
        rzekaX[129] = 19;
        rzekaX[130] = 20;
        rzekaX[131] = 19;
        rzekaX[132] = 20;
        rzekaX[133] = 19;
        rzekaX[134] = 20;
        rzekaX[135] = 19;
        rzekaX[136] = 20;
        rzekaX[137] = 20;
        rzekaX[138] = 21;
        rzekaX[139] = 19;
        rzekaX[140] = 20;
        rzekaX[141] = 2;
        rzekaX[142] = 3;
        rzekaX[143] = 4;
        rzekaX[144] = 4;
        rzekaX[145] = 2;
        rzekaX[146] = 3;
        rzekaX[147] = 1;
        rzekaX[148] = 2;
        rzekaX[149] = 1;
        rzekaX[150] = 2;
        rzekaX[152] = 1;
        rzekaX[154] = 1;
        rzekaX[155] = 11;
        rzekaX[156] = 11;
        rzekaX[157] = 12;
        rzekaX[158] = 11;
        rzekaX[159] = 12;
        rzekaX[160] = 12;
        rzekaX[161] = 13;
        rzekaX[162] = 12;
        rzekaX[163] = 13;
        rzekaX[164] = 13;
        rzekaX[165] = 14;
        rzekaX[166] = 13;
        rzekaX[167] = 14;
        rzekaX[168] = 13;
        rzekaX[169] = 14;
        rzekaX[170] = 15;
        rzekaX[171] = 13;
        rzekaX[172] = 14;
        rzekaX[173] = 15;
        rzekaX[174] = 16;
        rzekaX[175] = 16;
        rzekaX[176] = 17;
        rzekaX[177] = 16;
        rzekaX[178] = 17;
        rzekaX[179] = 18;
        rzekaX[180] = 18;
        rzekaX[181] = 18;
        rzekaX[182] = 18;
        rzekaX[183] = 19;
        rzekaX[184] = 19;
        rzekaX[185] = 19;

        // Indices 47 and 48 are never assigned, so they stay 0 and those entries use row 0.
        byte[] rzekaY = new byte[186];
        rzekaY[0] = 24;
        rzekaY[1] = 23;
        rzekaY[2] = 23;
        rzekaY[3] = 22;
        rzekaY[4] = 22;
        rzekaY[5] = 21;
        rzekaY[6] = 21;
        rzekaY[7] = 20;
        rzekaY[8] = 20;
        rzekaY[9] = 19;
        rzekaY[10] = 19;
        rzekaY[11] = 18;
        rzekaY[12] = 18;
        rzekaY[13] = 17;
        rzekaY[14] = 17;
        rzekaY[15] = 16;
        rzekaY[16] = 16;
        rzekaY[17] = 15;
        rzekaY[18] = 15;
        rzekaY[19] = 14;
        rzekaY[20] = 14;
        rzekaY[21] = 13;
        rzekaY[22] = 13;
        rzekaY[23] = 12;
        rzekaY[24] = 12;
        rzekaY[25] = 11;
        rzekaY[26] = 11;
        rzekaY[27] = 10;
        rzekaY[28] = 10;
        rzekaY[29] = 9;
        rzekaY[30] = 9;
        rzekaY[31] = 8;
        rzekaY[32] = 8;
        rzekaY[33] = 7;
        rzekaY[34] = 7;
        rzekaY[35] = 6;
        rzekaY[36] = 6;
        rzekaY[37] = 5;
        rzekaY[38] = 5;
        rzekaY[39] = 4;
        rzekaY[40] = 4;
        rzekaY[41] = 3;
        rzekaY[42] = 3;
        rzekaY[43] = 2;
        rzekaY[44] = 2;
        rzekaY[45] = 1;
        rzekaY[46] = 1;
        rzekaY[49] = 21;
        rzekaY[50] = 20;
        rzekaY[51] = 21;
        rzekaY[52] = 20;
        rzekaY[53] = 20;
        rzekaY[54] = 19;
        rzekaY[55] = 19;
        rzekaY[56] = 18;
        rzekaY[57] = 18;
        rzekaY[58] = 17;
        rzekaY[59] = 17;
        rzekaY[60] = 16;
        rzekaY[61] = 18;
        rzekaY[62] = 17;
        rzekaY[63] = 18;
        rzekaY[64] = 17;
        rzekaY[65] = 17;
        rzekaY[66] = 16;
        rzekaY[67] = 16;
        rzekaY[68] = 15;
        rzekaY[69] = 15;
        rzekaY[70] = 14;
        rzekaY[71] = 14;
        rzekaY[72] = 13;
        rzekaY[73] = 13;
        rzekaY[74] = 15;
        rzekaY[75] = 15;
        rzekaY[76] = 14;
        rzekaY[77] = 14;
        rzekaY[78] = 15;
        rzekaY[79] = 14;
        rzekaY[80] = 13;
        rzekaY[81] = 13;
        rzekaY[82] = 12;
        rzekaY[83] = 12;
        rzekaY[84] = 11;
        rzekaY[85] = 11;
        rzekaY[86] = 5;
        rzekaY[87] = 5;
        rzekaY[88] = 4;
        rzekaY[89] = 4;
        rzekaY[90] = 3;
        rzekaY[91] = 3;
        rzekaY[92] = 2;
        rzekaY[93] = 2;
        rzekaY[94] = 1;
        rzekaY[95] = 1;
        rzekaY[96] = 10;
        rzekaY[97] = 9;
        rzekaY[98] = 9;
        rzekaY[99] = 8;
        rzekaY[100] = 8;
        rzekaY[101] = 6;
        rzekaY[102] = 7;
        rzekaY[103] = 7;
        rzekaY[104] = 7;
        rzekaY[105] = 6;
        rzekaY[106] = 5;
        rzekaY[107] = 5;
        rzekaY[108] = 4;
        rzekaY[109] = 23;
        rzekaY[110] = 23;
        rzekaY[111] = 22;
        rzekaY[112] = 22;
        rzekaY[113] = 21;
        rzekaY[114] = 21;
        rzekaY[115] = 20;
        rzekaY[116] = 20;
        rzekaY[117] = 19;
        rzekaY[118] = 19;
        rzekaY[119] = 18;
        rzekaY[120] = 18;
        rzekaY[121] = 17;
        rzekaY[122] = 17;
        rzekaY[123] = 23;
        rzekaY[124] = 23;
        rzekaY[125] = 22;
        rzekaY[126] = 22;
        rzekaY[127] = 21;
        rzekaY[128] = 21;
        rzekaY[129] = 20;
        rzekaY[130] = 20;
        rzekaY[131] = 19;
        rzekaY[132] = 19;
        rzekaY[133] = 18;
        rzekaY[134] = 18;
        rzekaY[135] = 17;
        rzekaY[136] = 17;
        rzekaY[137] = 16;
        rzekaY[138] = 16;
        rzekaY[139] = 15;
        rzekaY[140] = 15;
        rzekaY[141] = 23;
        rzekaY[142] = 23;
        rzekaY[143] = 23;
        rzekaY[144] = 22;
        rzekaY[145] = 22;
        rzekaY[146] = 22;
        rzekaY[147] = 21;
        rzekaY[148] = 21;
        rzekaY[149] = 20;
        rzekaY[150] = 20;
        rzekaY[151] = 19;
        rzekaY[152] = 19;
        rzekaY[153] = 18;
        rzekaY[154] = 18;
        rzekaY[155] = 7;
        rzekaY[156] = 8;
        rzekaY[157] = 8;
        rzekaY[158] = 9;
        rzekaY[159] = 9;
        rzekaY[160] = 10;
        rzekaY[161] = 10;
        rzekaY[162] = 11;
        rzekaY[163] = 11;
        rzekaY[164] = 12;
        rzekaY[165] = 12;
        rzekaY[166] = 13;
        rzekaY[167] = 13;
        rzekaY[168] = 14;
        rzekaY[169] = 14;
        rzekaY[170] = 14;
        rzekaY[171] = 15;
        rzekaY[172] = 15;
        rzekaY[173] = 15;
        rzekaY[174] = 14;
        rzekaY[175] = 15;
        rzekaY[176] = 14;
        rzekaY[177] = 13;
        rzekaY[178] = 13;
        rzekaY[179] = 14;
        rzekaY[180] = 13;
        rzekaY[181] = 12;
        rzekaY[182] = 11;
        rzekaY[183] = 12;
        rzekaY[184] = 10;
        rzekaY[185] = 11;

        // One level per river entry, matched by index to rzekaX and rzekaY. The values stay below
        // 1000 so they don't mix with the bonus thousands added later.
        byte[] rzekaPoziom = { 1, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 5, 1, 5, 1,
                5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 5, 1, 5, 1, 5, 1, 5, 1, 1, 1, 5, 1, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 1, 1, 5, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 5, 1, 5, 1, 5, 1, 5, 1, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1,
                5, 1, 1, 5, 5, 5, 1, 5, 5, 1, 1, 5, 5, 1, 1, 5, 1, 5 };

        // bonusy

        byte[] bonusX = new byte[66];
        bonusX[0] = 8;
        bonusX[1] = 9;
        bonusX[2] = 10;
        bonusX[3] = 9;
        bonusX[4] = 10;
        // The (byte) casts here and below don't change anything, because every value fits in a
        // byte.
        bonusX[5] = (byte) 11;
        bonusX[6] = (byte) 11;
        bonusX[7] = (byte) 11;
        bonusX[8] = 12;
        bonusX[9] = 13;
        bonusX[10] = 14;
        bonusX[11] = 15;
        bonusX[12] = 16;
        bonusX[13] = 17;
        bonusX[14] = 18;
        bonusX[15] = 19;
        bonusX[16] = 12;
        bonusX[17] = 13;
        bonusX[18] = 14;
        bonusX[19] = 15;
        bonusX[20] = 16;
        bonusX[21] = 17;
        bonusX[22] = 18;
        bonusX[23] = 19;
        bonusX[24] = 19;
        bonusX[25] = 20;
        bonusX[26] = 21;
        bonusX[27] = 20;
        bonusX[28] = 21;
        bonusX[29] = 22;
        bonusX[30] = (byte) 22;
        bonusX[31] = (byte) 22;
        bonusX[32] = (byte) 23;
        bonusX[33] = (byte) 22;
        bonusX[34] = (byte) 23;
        bonusX[35] = (byte) 23;
        bonusX[36] = (byte) 24;
        bonusX[37] = (byte) 24;
        bonusX[38] = (byte) 25;
        bonusX[39] = (byte) 24;
        bonusX[40] = (byte) 25;
        bonusX[41] = (byte) 25;
        bonusX[42] = (byte) 26;
        bonusX[43] = 6;
        bonusX[44] = 7;
        bonusX[45] = 5;
        bonusX[46] = (byte) 6;
        bonusX[47] = (byte) 5;
        bonusX[48] = (byte) 5;
        bonusX[49] = (byte) 5;
        bonusX[50] = (byte) 4;
        bonusX[51] = (byte) 4;
        bonusX[52] = (byte) 4;
        bonusX[53] = (byte) 3;
        bonusX[54] = (byte) 3;
        bonusX[55] = (byte) 3;
        bonusX[56] = 2;
        bonusX[57] = 2;
        bonusX[58] = 2;
        bonusX[59] = 1;
        bonusX[60] = 1;
        bonusX[62] = 2;
        bonusX[63] = 1;
        bonusX[64] = 1;

        // Indices 41 and 42 are never assigned, so those bonus entries use row 0.
        byte[] bonusY = new byte[66];
        bonusY[0] = 7;
        bonusY[1] = 7;
        bonusY[2] = (byte) 7;
        bonusY[3] = (byte) 8;
        bonusY[4] = (byte) 8;
        bonusY[5] = (byte) 8;
        bonusY[6] = (byte) 6;
        bonusY[7] = (byte) 7;
        bonusY[8] = (byte) 6;
        bonusY[9] = (byte) 6;
        bonusY[10] = (byte) 6;
        bonusY[11] = (byte) 6;
        bonusY[12] = (byte) 6;
        bonusY[13] = (byte) 6;
        bonusY[14] = (byte) 6;
        bonusY[15] = (byte) 6;
        bonusY[16] = (byte) 7;
        bonusY[17] = 7;
        bonusY[18] = 7;
        bonusY[19] = 7;
        bonusY[20] = 7;
        bonusY[21] = 7;
        bonusY[22] = (byte) 7;
        bonusY[23] = 7;
        bonusY[24] = (byte) 5;
        bonusY[25] = (byte) 5;
        bonusY[26] = (byte) 5;
        bonusY[27] = (byte) 6;
        bonusY[28] = (byte) 6;
        bonusY[29] = (byte) 6;
        bonusY[30] = (byte) 5;
        bonusY[31] = (byte) 4;
        bonusY[32] = (byte) 4;
        bonusY[33] = (byte) 3;
        bonusY[34] = (byte) 3;
        bonusY[35] = 2;
        bonusY[36] = 2;
        bonusY[37] = (byte) 3;
        bonusY[38] = 2;
        bonusY[39] = 1;
        bonusY[40] = 1;
        bonusY[43] = (byte) 21;
        bonusY[44] = (byte) 20;
        bonusY[45] = (byte) 21;
        bonusY[46] = (byte) 20;
        bonusY[47] = (byte) 19;
        bonusY[48] = (byte) 20;
        bonusY[49] = (byte) 18;
        bonusY[50] = (byte) 19;
        bonusY[51] = (byte) 17;
        bonusY[52] = (byte) 18;
        bonusY[53] = (byte) 17;
        bonusY[54] = (byte) 18;
        bonusY[55] = (byte) 16;
        bonusY[56] = (byte) 17;
        bonusY[57] = (byte) 15;
        bonusY[58] = (byte) 14;
        bonusY[59] = (byte) 13;
        bonusY[60] = (byte) 12;
        bonusY[61] = (byte) 12;
        bonusY[62] = (byte) 16;
        bonusY[63] = (byte) 15;
        bonusY[64] = (byte) 14;
        bonusY[65] = (byte) 13;

        // One multiplier per bonus cell, matched by index to bonusX and bonusY. It must have at
        // least 66 entries, and each value becomes thousands in the stored cell.
        byte[] bonus = { 1, 1, 1, 5, 5, 5, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 5, 5, 1,
                5, 1, 5, 1, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 5, 5, 5, 5, 1, 1, 1, 1 };

        // Clears the whole map before the fixed data is written, so calling this again rebuilds
        // the same map instead of stacking bonuses on old values. The loop bounds require rMap to
        // already be allocated, non-null, with at least 40 columns of at least 30 entries each.
        // The first index is the column, the same index that rzekaX and bonusX supply below.
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 40; j++) {
                this.rMap[j][i] = 0;
            }
        }

        // River entries are written with plain assignment, so if two entries share a cell, the
        // later index wins. The three arrays are read in parallel by index, so rzekaY and
        // rzekaPoziom must be at least as long as rzekaX or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rzekaX.length; i++) {
            this.rMap[rzekaX[i]][rzekaY[i]] = rzekaPoziom[i];
        }

        // bonus zapisany w tysiącach, poziom rzeki w jednostkach
        for (int i = 0; i < bonusX.length; i++) {
            // Adding keeps the river level in the ones place, so one cell holds both values. For
            // example, a level of 5 on a cell with bonus 5 stores 5005. The largest value built
            // here is 5 * 1000 + 7 = 5007, well inside the short range. Two bonus entries on the
            // same cell add together, so 5 and 1 on one cell give 6000.
            this.rMap[bonusX[i]][bonusY[i]] += 1000 * bonus[i];
        }

        return true;
    }

    /**
     * Zeroes the game statistics. gStats must already be allocated, with at least 5 rows of at
     * least 200 entries each, or this throws. This method always returns true.
     */
    private boolean initStats() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 200; j++) {
                this.gStats[i][j] = 0;
            }
        }

        return true;
    }
}
