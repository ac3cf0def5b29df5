/*
 * Lists three kinds of info card: neutral, negative and positive.
 */
package com.elnorel.elnorel.ui.common.components.views;

public enum InfoCardType {
    NEUTRAL,
    NEGATIVE,
    POSITIVE
}
