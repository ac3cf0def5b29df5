/*
 * Renders ErrorBottomSheet with a fixed literal message, not a string resource.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.runtime.Composable

private val errorMessageLambda: @Composable () -> Unit =
    { ErrorBottomSheet(message = "Oops. ") }
