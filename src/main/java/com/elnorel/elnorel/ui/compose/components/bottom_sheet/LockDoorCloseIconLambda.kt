/*
 * Draws the close drawable as an Icon tinted with AppTheme's current icon color. Its content
 * description is null, so accessibility services get no label for it.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.R
import theme.AppTheme

private val lockDoorCloseIconLambda: @Composable () -> Unit =
    {
        Icon(
            painter = painterResource(id = R.drawable.ic_close_x_bmx),
            contentDescription = null,
            tint = AppTheme.current.colors.icon,
        )
    }
