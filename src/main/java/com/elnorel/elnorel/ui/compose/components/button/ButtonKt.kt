/*
 * A Compose button that takes its shape, colours and text style from AppTheme and can show an
 * optional drawable icon before its label. Callers supply the label, the click action and an
 * optional drawable resource id. The enabled and disabled colours are passed separately, so the
 * look changes with enabled.
 */
@file:JvmName("ButtonKt")

package com.elnorel.elnorel.ui.compose.components.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.ui.compose.theme.AppTheme

@Composable
fun BmxButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: Int? = null,
    onClick: () -> Unit
) {
    val theme = AppTheme

    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = theme.shapes.button,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = theme.colors.button.primary,
            contentColor = theme.colors.button.onPrimary,
            disabledBackgroundColor = theme.colors.button.disabled,
            disabledContentColor = theme.colors.button.onDisabled,
        )
    ) {
        // With no icon id, only the label is shown and no spacer is added.
        if (icon != null) {
            // A null contentDescription leaves the icon out of accessibility output, so the text
            // alone names the button.
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
            )
            // Keeps the standard Material gap between the icon and the label.
            Spacer(modifier = Modifier.width(ButtonDefaults.IconSpacing))
        }
        Text(
            text = text,
            style = theme.typography.button,
        )
    }
}
