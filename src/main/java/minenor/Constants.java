/*
 * Declares shared int bit flags and several groups of small byte codes as interface constants,
 * which any implementing class can use unqualified. Each FLAG is a single bit for OR-ing into a
 * mask, and each CODE group numbers its values on its own.
 */
package minenor;

public interface Constants {
    /**
     * Each FLAG is a power of two; bit 16 belongs only to FLAG_J, which is declared further down.
     */
    int FLAG_A = 1;
    int FLAG_B = 2;
    int FLAG_C = 4;
    int FLAG_D = 8;
    int FLAG_E = 32;
    int FLAG_F = 64;
    /**
     * FLAG_G, FLAG_I, FLAG_K and FLAG_M share bits with FLAG_A, FLAG_C, FLAG_D and FLAG_B, so a
     * mask test for one of them is also true for its twin.
     */
    int FLAG_G = 1;
    int FLAG_H = 128;
    int FLAG_I = 4;
    int FLAG_J = 16;
    int FLAG_K = 8;
    int FLAG_L = 256;
    int FLAG_M = 2;
    int FLAG_N = 512;
    int FLAG_O = 1024;
    int FLAG_P = 2048;
    int FLAG_Q = 4096;
    int FLAG_R = 8192;
    /**
     * Values repeat across the letter groups, so a code only has a meaning when compared within
     * its own group.
     */
    byte CODE_A_0 = 0;
    byte CODE_A_1 = 1;
    byte CODE_A_2 = 2;
    byte CODE_A_3 = 3;
    byte CODE_A_4 = 4;
    byte CODE_A_5 = 5;
    byte CODE_A_6 = 6;
    byte CODE_A_7 = 7;
    byte CODE_A_8 = 8;
    byte CODE_A_9 = 9;
    byte CODE_B_0 = 0;
    byte CODE_B_1 = 1;
    byte CODE_B_2 = 2;
    byte CODE_B_3 = 3;
    byte CODE_B_4 = 4;
    byte CODE_B_5 = 5;
    byte CODE_C_0 = 0;
    byte CODE_C_1 = 1;
    byte CODE_C_2 = 2;
    byte CODE_C_3 = 3;
    byte CODE_C_4 = 4;
    byte CODE_C_5 = 5;
    byte CODE_C_6 = 6;
    byte CODE_C_7 = 7;
    byte CODE_C_8 = 8;
    byte CODE_C_9 = 9;
    byte CODE_C_10 = 10;
    byte CODE_C_11 = 11;
    byte CODE_C_12 = 12;
    byte CODE_C_13 = 13;
    byte CODE_C_14 = 14;
    byte CODE_C_15 = 15;
    byte CODE_C_16 = 16;
    byte CODE_C_17 = 17;
    byte CODE_C_18 = 18;
    /**
     * CODE_C_20 comes before CODE_C_19; declaration order has no effect and each value still
     * matches its suffix.
     */
    byte CODE_C_20 = 20;
    byte CODE_C_19 = 19;
    byte CODE_C_21 = 21;
    byte CODE_D_0 = 0;
    byte CODE_D_1 = 1;
    byte CODE_D_2 = 2;
    byte CODE_D_3 = 3;
    byte CODE_D_4 = 4;
    byte CODE_D_5 = 5;
    byte CODE_D_6 = 6;
    byte CODE_D_7 = 7;
    byte CODE_D_8 = 8;
    byte CODE_D_9 = 9;
    byte CODE_D_10 = 10;
    byte CODE_D_11 = 11;
    byte CODE_D_12 = 12;
    byte CODE_D_13 = 13;
    /**
     * Group E is not contiguous: 0, 10 to 13, 20 to 23, then 30, 40, 50 and 60, so it cannot be
     * walked with a step of one.
     */
    byte CODE_E_0 = 0;
    byte CODE_E_10 = 10;
    byte CODE_E_11 = 11;
    byte CODE_E_12 = 12;
    byte CODE_E_13 = 13;
    byte CODE_E_20 = 20;
    byte CODE_E_21 = 21;
    byte CODE_E_22 = 22;
    byte CODE_E_23 = 23;
    byte CODE_E_30 = 30;
    byte CODE_E_40 = 40;
    byte CODE_E_50 = 50;
    byte CODE_E_60 = 60;
    /**
     * Group F starts at 1 rather than 0.
     */
    byte CODE_F_1 = 1;
    byte CODE_F_2 = 2;
    byte CODE_F_3 = 3;
    byte CODE_F_4 = 4;
    byte CODE_F_5 = 5;
    byte CODE_F_6 = 6;
    byte CODE_F_7 = 7;
    byte CODE_F_8 = 8;
    byte CODE_F_9 = 9;
    byte CODE_F_10 = 10;
    byte CODE_F_11 = 11;
    byte CODE_F_12 = 12;
    byte CODE_F_13 = 13;
    byte CODE_F_14 = 14;
    byte CODE_F_15 = 15;
    byte CODE_F_16 = 16;
}
