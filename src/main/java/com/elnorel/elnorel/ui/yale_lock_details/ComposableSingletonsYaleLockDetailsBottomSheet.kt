/*
 * Holds one shared composable lambda that draws the Material close icon with a localized
 * description and the theme's primary icon tint, so the bottom sheet can reuse a single instance.
 */
package com.elnorel.elnorel.ui.yale_lock_details

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import theme.AppTheme

internal object ComposableSingletonsYaleLockDetailsBottomSheetKt {
  // Close icon shown in the bottom sheet header
  val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.close),
        tint = AppTheme.colors.icon.primary
    )
  }
}
