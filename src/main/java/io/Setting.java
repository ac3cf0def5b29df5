package io;

/**
 * A setting that is on or off, such as {@link FlaggedSetting}.
 */
public abstract class Setting {
    public abstract boolean isEnabled();
}
