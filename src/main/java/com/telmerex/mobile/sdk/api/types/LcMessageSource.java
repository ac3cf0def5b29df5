/*
 * Two message sources, each with a fixed int code, 0 or 1, returned by getValue.
 */
package com.telmerex.mobile.sdk.api.types;

public enum LcMessageSource {
    LC_PROJ(0),
    LC_MOB(1);

    private final int mValue;

    LcMessageSource(int aValue) {
        mValue = aValue;
    }

    public int getValue () {
        return mValue;
    }
}
