package app.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bluetooth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.theme.ButterflyThemeAccessor

/**
 * A white Bluetooth glyph on a round badge whose colour tells a connected lock from one that is
 * not. (BluetoothConnectionIcon.java is this object compiled to Java; javac cannot build it.)
 */
object BluetoothConnectionIcon {
    @Composable
    fun ConnectionIcon(isConnected: Boolean, modifier: Modifier = Modifier) {
        val theme = ButterflyThemeAccessor
        val background = if (isConnected) theme.colors.bluetooth.enabled else theme.colors.bluetooth.disabled
        Icon(
            imageVector = Icons.Rounded.Bluetooth,
            contentDescription = null,
            modifier = modifier
                .background(background, CircleShape)
                .size(theme.dimens.iconSize.default)
                .padding(theme.dimens.spacing.small),
            tint = Color.White,
        )
    }
}
