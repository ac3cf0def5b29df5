/*
 * Exposes two composable lambdas that can be handed to other composables. One is a text label with
 * a RowScope receiver, styled with the theme's text-button colour and button typography, that
 * shows a support string resource. The other renders the FAQ screen.
 */
package app.faq

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import theme.AppTheme as AppThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqScreen as faqScreen

object FaqScreenComposables {

    /**
     * The RowScope receiver lets this lambda be passed wherever a row-scoped content slot is
     * expected.
     */
    val textButtonContent: @Composable (RowScope.() -> Unit) = {
        TextButtonLabel()
    }

    val faqScreenContent: @Composable () -> Unit = {
        FaqScreenContent()
    }

    @Composable
    private fun RowScope.TextButtonLabel() = Text(
        text = stringResource(R.string.support_elnorel_resident_resources),
        color = AppThemeAccessor.colors.textButton.content,
        fontWeight = FontWeight.Medium,
        style = AppThemeAccessor.typography.button
    )

    @Composable
    private fun FaqScreenContent() {
        // A new FaqState with its defaults is built here, so the screen always gets an empty
        // question list with isLoading false.
        faqScreen(FaqState())
    }
}
