/*
 * Names three card tones, neutral, negative and positive, with no data or behaviour attached.
 */
package com.elnorel.elnorel.component.legacy.components.views

enum class InfoCardType {
    NEUTRAL,
    NEGATIVE,
    POSITIVE
}
