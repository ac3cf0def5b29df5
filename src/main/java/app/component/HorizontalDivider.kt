package app.component

import androidx.compose.material3.HorizontalDivider as MaterialHorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor

/**
 * The theme's divider: a line of the divider thickness in the outline colour.
 * (HorizontalDivider.java is this object compiled to Java; javac cannot build it.)
 */
object HorizontalDivider {
    @Composable
    fun divider(modifier: Modifier = Modifier) {
        MaterialHorizontalDivider(
            modifier = modifier,
            thickness = ButterflyThemeAccessor.dimens.divider.thickness,
            color = ButterflyThemeAccessor.colors.outline,
        )
    }

    /** `HorizontalDivider(modifier)`, as the account screens call it: the same line. */
    @Composable
    operator fun invoke(modifier: Modifier = Modifier) = divider(modifier)
}
