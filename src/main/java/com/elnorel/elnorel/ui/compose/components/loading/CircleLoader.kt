/*
 * Shows an indeterminate circular progress spinner in the app's progress colour, passing the
 * caller's modifier straight through for size and placement.
 */
package com.elnorel.elnorel.ui.compose.components.loading

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnorel.elnorel.ui.compose.theme.AppColors

@Composable
fun CircleLoader(
    modifier: Modifier = Modifier,
) {
    CircularProgressIndicator(
        color = AppColors.progressIndicatorColor(),
        modifier = modifier
    )
}
