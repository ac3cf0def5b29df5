/*
 * Shows a large calendar-error image above a centered message in muted body text, stacked in a
 * full-width column with the theme's horizontal padding.
 */
package r8

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.elnorel.elnorel.R
import theme.AppTheme as ButterflyThemeAccessor

@Composable
internal fun AmenityReservationEmptyState(
    text: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, so fillMaxWidth and padding are always added;
    // vertical centering only shows when that modifier gives the column more height than its
    // content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing().horizontal()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services skip the image and rely on the
        // text.
        Image(
            painter = painterResource(R.drawable.ic_calendar_error),
            contentDescription = null,
            modifier = Modifier.size(ButterflyThemeAccessor.dimens.icons().large()),
        )

        Spacer(Modifier.size(ButterflyThemeAccessor.dimens.spacing().small()))

        // TextAlign.Center also centers wrapped lines, while the column alignment only centers the
        // text block as a whole.
        Text(
            text = text,
            style = ButterflyThemeAccessor.typography.body(),
            color = ButterflyThemeAccessor.colors.onSurfaceVariant(),
            textAlign = TextAlign.Center,
        )
    }
}
