/*
 * Draws an error bottom sheet: an outer column painted with the theme's bottom-sheet background
 * holds a padded, full-width, centered column that shows a 100dp-tall icon, a 16dp gap, a centered
 * title in the theme's title style and primary text color, and then the caller's content. Variants
 * such as the single-action sheet reuse it by passing their own content lambda, which runs inside
 * the inner column after the title.
 */
package bottomsheet

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

@Composable
fun BmxErrorBottomSheet(
    modifier: Modifier = Modifier,
    title: String = "",
    @DrawableRes iconRes: Int = R.drawable.ic_bottom_error,
    content: @Composable ColumnScope.() -> Unit = errorContentLambda,
) = Column(
    modifier = modifier.background(ButterflyThemeAccessor.instance.colors.background.bottomSheet),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    // fillMaxWidth comes after padding, so the column spans the sheet less 24dp on each side, and
    // CenterHorizontally centers the icon and title across that width.
    Column(
        modifier = Modifier
            .padding(
                horizontal = 24.dp,
                vertical = 32.dp,
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description keeps screen readers off the icon, so the title carries the
        // message.
        Image(
            painter = painterResource(iconRes),
            modifier = Modifier.height(100.dp),
            contentDescription = null,
        )
        Spacer(Modifier.height(16.dp))
        // The style is read from the theme on each recomposition, so a theme change restyles the
        // title.
        val style = ButterflyThemeAccessor.instance.typography.title
        Text(
            text = title,
            color = ButterflyThemeAccessor.instance.colors.text.primary,
            textAlign = TextAlign.Center,
            style = style,
        )
        // The content runs in the inner ColumnScope with no gap after the title, so it is centered
        // and padded like the title and must add its own spacing.
        content()
    }
}
