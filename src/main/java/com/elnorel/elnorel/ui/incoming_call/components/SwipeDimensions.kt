/*
 * Holds the swipe-to-unlock widget's computed sizes as a single value.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.ui.unit.Dp

data class SwipeDimensions(val buttonWidth: Dp, val height: Dp, val trackWidth: Dp)
