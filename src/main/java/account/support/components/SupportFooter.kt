package account.support.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import compose.shadowCustom

/**
 * Implementation for the support screen footer.
 * @param modifier Parent [Modifier] on the footer root container
 * @param content Custom content for the footer bottom scope. Defaults to no content
 */
@Composable
fun SupportFooter(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = SupportFooterSingletons.getScopedFooterLambda(),
) {
    // Read during composition, so the background follows the current theme colors.
    val theme = ButterflyThemeAccessor.colors

    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadowCustom(
                color = Color.Black.copy(0.05f),
                offsetY = (-5).dp,
                blurRadius = 10.dp,
            ),
    ) {

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(top = 5.dp)
                .background(theme.background.primary),
            content = content,
            contentAlignment = Alignment.Center,
        )
    }
}
