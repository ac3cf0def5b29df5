/*
 * Error value carrying code 5003 and a fixed message, offered through INSTANCE, though the public
 * constructor also allows fresh copies.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities;

public final class TimeoutToEngage extends UniteDKErrorCode {
    public static final TimeoutToEngage INSTANCE = new TimeoutToEngage();

    public TimeoutToEngage() {
        super(5003, "Indicates that the operation failed due to timeout to encode.", null);
    }

    public String toString() {
        return "TimeoutToEngage";
    }

    public int hashCode() {
        return 919544754;
    }

    /**
     * Any TimeoutToEngage equals any other, which fits the fixed hash.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof TimeoutToEngage;
    }
}
