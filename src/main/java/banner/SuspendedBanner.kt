package banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

/**
 * A full-width strip that tells the user the building is suspended; the screens show it in place
 * of the features that a suspension turns off.
 */
@Composable
fun SuspendedBanner(modifier: Modifier = Modifier) {
    val spacing = ButterflyThemeAccessor.dimens.spacing
    Text(
        text = stringResource(R.string.building_suspended),
        color = ButterflyThemeAccessor.colors.onWarning,
        style = ButterflyThemeAccessor.typography.label,
        modifier = modifier
            .fillMaxWidth()
            .background(ButterflyThemeAccessor.colors.warning)
            .padding(horizontal = spacing.medium, vertical = spacing.small)
    )
}
