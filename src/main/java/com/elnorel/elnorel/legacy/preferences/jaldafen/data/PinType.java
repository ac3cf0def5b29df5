/*
 * Distinguishes six-digit and four-digit PINs for the data source calls.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data;

public enum PinType {
    SIX_DIGIT,
    FOUR_DIGIT,
}
