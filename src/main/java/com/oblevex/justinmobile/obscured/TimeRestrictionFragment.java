/*
 * Singleton that exposes fixed one-byte codes (0, 1, 2, 3, 10, 11 and 16) through getters. Each
 * getter returns the same shared array every time, so writing into a returned array changes it for
 * all later callers.
 */
package com.oblevex.justinmobile.obscured;

public final class TimeRestrictionFragment {

    public static final TimeRestrictionFragment INSTANCE = new TimeRestrictionFragment();

    /**
     * Each array holds the single byte its name gives, for example code10 holds 10.
     */
    private static final byte[] code0 = new byte[]{(byte) 0};

    private static final byte[] code1 = new byte[]{(byte) 1};

    private static final byte[] code2 = new byte[]{(byte) 2};

    private static final byte[] code3 = new byte[]{(byte) 3};

   private static final byte[] code10 = new byte[]{(byte) 10};

    private static final byte[] code11 = new byte[]{(byte) 11};

    private static final byte[] code16 = new byte[]{(byte) 16};


    private TimeRestrictionFragment() {
    }

    public final byte[] getCode16() {
        return code16;
    }

    public final byte[] getCode3() {
        return code3;
    }

    public final byte[] getCode2() {
        return code2;
    }

    public final byte[] getCode1() {
        return code1;
    }

    public final byte[] getCode11() {
        return code11;
    }

    public final byte[] getCode0() {
        return code0;
    }

    public final byte[] getCode10() {
        return code10;
    }
}
