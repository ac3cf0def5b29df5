/*
 * Holds two thread-safe boolean flags, active and pending. Both start false and are read or
 * written independently through atomic get and set, so no lock is needed.
 */
package com.oblevex.justinmobile.obscured;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StateFlags {

    private final AtomicBoolean active = new AtomicBoolean();
    private final AtomicBoolean pending = new AtomicBoolean();

    public final void setActive(boolean value) {

        active.set(value);
    }

    public final boolean getActive() {

        return active.get();
    }

    public final void setPending(boolean value) {

        pending.set(value);
    }

    public final boolean getPending() {

        return pending.get();
    }
}
