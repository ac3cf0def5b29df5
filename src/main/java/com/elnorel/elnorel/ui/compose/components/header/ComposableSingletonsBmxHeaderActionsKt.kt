/*
 * Holds two composable lambdas, each drawing a drawable icon in the theme's icon tint without a
 * content description.
 */
package com.elnorel.elnorel.ui.compose.components.header

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.R
import u7.AppTheme

/**
 * Object fields are created once, so callers share the same lambda instances.
 */
internal object ComposableSingletonsBmxHeaderActionsKt {
  val closeIconLambda: @Composable () -> Unit = {
      Icon(painter = painterResource(R.drawable.ic_close_x_bmx), contentDescription = null, tint = AppTheme.current.colors.icon)
  }

  val backIconLambda: @Composable () -> Unit = {
      Icon(painter = painterResource(R.drawable.ic_back_new), contentDescription = null, tint = AppTheme.current.colors.icon)
  }
}
