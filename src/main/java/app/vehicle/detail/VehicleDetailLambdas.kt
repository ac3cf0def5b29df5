/*
 * Holds the text pieces for removing a vehicle from the vehicle detail screen as stored composable
 * lambdas: an action label, a title, a message, and confirm, cancel and OK labels. Because they
 * live as values in an object, each lambda is created once and reused.
 */
package app.vehicle.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elnorel.elnorel.R
import app.theme.ThemeAccessor

/**
 * A set of composable lambdas for the vehicle detail screen.
 */
internal object VehicleDetailLambdas {
    /**
     * The remove-vehicle action label, drawn in the theme's error color with the text button
     * style.
     */
    internal val removeVehicleTitleButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remove_vehicle),
            color = MaterialTheme.colors.error,
            style = ThemeAccessor.typography.textButton
        )
    }

    /**
     * The remove label is bold, while the cancel label below keeps the default weight.
     */
    internal val removeButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.remove),
            fontWeight = FontWeight.Bold
        )
    }

    internal val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    /**
     * A bold title in the onSurface color, using the theme's title style.
     */
    internal val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.my_vehicle_remove_vehicle_title),
            color = MaterialTheme.colors.onSurface,
            fontWeight = FontWeight.Bold,
            style = ThemeAccessor.typography.title
        )
    }

    /**
     * The message text in the onSurface color; alphaLambda wraps this same content.
     */
    internal val messageLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.my_vehicle_remove_vehicle_message),
            color = MaterialTheme.colors.onSurface
        )
    }

    /**
     * Renders messageLambda inside a provider that sets LocalContentAlpha to ContentAlpha.medium.
     */
    internal val alphaLambda: @Composable () -> Unit = {
        CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) { messageLambda() }
    }

    /**
     * A plain OK label for a button row.
     */
    internal val okButtonLambda: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.ok)) }
}
