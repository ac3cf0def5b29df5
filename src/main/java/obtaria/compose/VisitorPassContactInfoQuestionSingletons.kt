/*
 * Holds composable lambdas as single stored instances. One draws the "no" label for the
 * contact-info sheet's text button. The other shows that sheet with local yes and no handlers.
 */
package obtaria.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import theme.AppTheme
import com.elnorel.elnorel.R

internal object VisitorPassContactInfoQuestionSingletons {
    /**
     * The RowScope receiver matches the type of TextButton's content slot, so this can be passed
     * directly as that content.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = { textButtonContent() }

    val bottomSheetLambda: @Composable () -> Unit = { bottomSheetContent() }

    @Composable
    private fun RowScope.textButtonContent() {
        Text(
            text = stringResource(id = R.string.activity_generate_key_no_i_dont),
            color = AppTheme.colors.textButton().content(),
            style = AppTheme.typography.button()
        )
    }

    @Composable
    private fun bottomSheetContent() {
        VisitorPassContactInfoQuestionBottomSheet(onClickYes = { onYesClicked() }, onClickNo = {  onNoClicked() })
    }

    private fun onYesClicked() {}

    private fun onNoClicked() {}
}
