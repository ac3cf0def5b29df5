/*
 * Supplies the header's back and close icons as composable lambdas: each draws a rounded Material
 * icon with a localized content description, tinted with the theme's primary text colour.
 */
package component.header

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.ThemeAccessor
import com.elnorel.elnorel.R

/**
 * The icons of the header actions, labelled for accessibility services.
 */
internal object AppIcons {
    /**
     * Built once with the object, so every read returns the same lambda, unlike closeIcon, which
     * builds a new lambda on each call.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.go_back), tint = ThemeAccessor.instance.colors.text.primary)
    }

    fun closeIcon(): @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Close, contentDescription = stringResource(R.string.close), tint = ThemeAccessor.instance.colors.text.primary)
    }
}
