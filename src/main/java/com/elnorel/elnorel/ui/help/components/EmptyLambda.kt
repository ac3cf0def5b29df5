/*
 * Defines a composable lambda that renders nothing, for use as an empty slot.
 */
package com.elnorel.elnorel.ui.help.components

import androidx.compose.runtime.Composable

internal val emptyLambda: @Composable () -> Unit = {}
