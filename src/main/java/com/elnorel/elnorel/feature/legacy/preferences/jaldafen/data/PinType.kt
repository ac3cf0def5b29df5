/*
 * Chooses which uniqueness and random-pin endpoint the data source calls.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

enum class PinType {
    SIX_DIGIT, FOUR_DIGIT
}
