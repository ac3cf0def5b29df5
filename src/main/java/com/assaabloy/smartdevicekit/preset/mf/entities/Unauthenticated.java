/*
 * Error value using code 401 with the message "Unauthenticated"; equality goes by type only, and
 * the hash is a fixed constant to stay consistent with it.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities;

public final class Unauthenticated extends UniteDKErrorCode {
    public static final Unauthenticated INSTANCE = new Unauthenticated();

    public Unauthenticated() {
        super(401, "Unauthenticated", null);
    }

    public String toString() {
        return "Unauthenticated";
    }

    public int hashCode() {
        return -371295317;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Unauthenticated;
    }
}
