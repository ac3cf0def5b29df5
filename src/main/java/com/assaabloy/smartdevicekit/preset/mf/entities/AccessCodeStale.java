/*
 * Error value for a stale access code, carrying code 3011 and a fixed recovery text; every
 * instance equals every other and all share one constant hash.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities;

public final class AccessCodeStale extends UniteDKErrorCode {
    public static final AccessCodeStale INSTANCE = new AccessCodeStale();
    public static final String RECOVERY_MESSAGE = "Run syncAccessCodeForAllLocksUseCase to purge and then pair again";

    @Override
    public String getRecovery() {
        return RECOVERY_MESSAGE;
    }

    public AccessCodeStale() {
        super(3011, "Access Code is Stale", null);
    }

    public String toString() {
        return "AccessCodeEmpty";
    }

    public int hashCode() {
        return -598514735;
    }

    /**
     * Matching by type alone makes a separately built AccessCodeStale equal INSTANCE, which fits
     * the constant hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof AccessCodeStale;
    }
}
