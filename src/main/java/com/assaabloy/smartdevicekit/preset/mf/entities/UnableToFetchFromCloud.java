/*
 * Error value for code 5001 with a fixed message; all instances compare equal and share one hash
 * code, so INSTANCE and a new copy behave the same in comparisons.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities;

public final class UnableToFetchFromCloud extends UniteDKErrorCode {
    public static final UnableToFetchFromCloud INSTANCE = new UnableToFetchFromCloud();

    public UnableToFetchFromCloud() {
        super(5001, "Unable to fetch resource from cloud", null);
    }

    public String toString() {
        return "UnableToFetchFromCloud";
    }

    public int hashCode() {
        return -900760342;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof UnableToFetchFromCloud;
    }
}
