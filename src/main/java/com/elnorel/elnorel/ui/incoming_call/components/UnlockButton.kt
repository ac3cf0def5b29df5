/*
 * Renders a full-height themed Material button whose label defaults to the incoming-call unlock
 * string. The caller supplies the click handler and the enabled flag, and the button takes its
 * height, shape and colors from the app theme.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppColors
import com.elnorel.elnorel.ui.compose.theme.AppTheme

@Composable
fun UnlockButton(
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.incoming_call_press_to_unlock),
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    // The disabled content color stays the normal content color, so a disabled button looks greyed
    // only through its disabled background and the Text color chosen below.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(AppTheme.dimens.buttonHeight),
        enabled = enabled,
        shape = AppTheme.shapes.button,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppTheme.colors.buttons.background,
            contentColor = AppTheme.colors.buttons.content,
            disabledBackgroundColor = AppTheme.colors.buttons.disabledBackground,
            disabledContentColor = AppTheme.colors.buttons.content
        )
    ) {
        Text(
            text = text,
            color = if (enabled) AppTheme.colors.buttons.content else AppColors.disabled(),
            style = AppTheme.typography.button,
        )
    }
}
