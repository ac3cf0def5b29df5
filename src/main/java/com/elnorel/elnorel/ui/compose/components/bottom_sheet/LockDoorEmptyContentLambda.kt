/*
 * Empty composable with no parameters or receiver; invoking it emits nothing.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.runtime.Composable

private val lockDoorEmptyContentLambda: @Composable () -> Unit =
    {}
