/*
 * Shows an indeterminate circular spinner in the app's primary color, used by both incoming-call
 * previews while their content loads.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnorel.elnorel.ui.compose.theme.AppColors

@Composable
fun IncomingCallLoadingIndicator(
    modifier: Modifier = Modifier
) {
    CircularProgressIndicator(
        modifier = modifier,
        color = AppColors.primary
    )
}
