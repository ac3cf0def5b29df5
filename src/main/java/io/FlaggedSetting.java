/*
 * Ties enabled state to isFlagSet, which is false unless a subclass overrides it.
 */
package io;

public abstract class FlaggedSetting extends Setting {
    @Override
    public boolean isEnabled() {
        return isFlagSet();
    }

    public boolean isFlagSet() {
        return false;
    }
}
