/*
 * Shows a bottom sheet that asks a yes/no question from a string resource. A primary button
 * answers yes and a text button answers no, and each tap goes straight to the matching caller
 * callback. The text button's label comes from a stored lambda in
 * VisitorPassContactInfoQuestionSingletons.
 */
package obtaria.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import theme.AppTheme
import button.PrimaryButton
import com.elnorel.elnorel.R

@Composable
fun VisitorPassContactInfoQuestionBottomSheet(
    onClickYes: () -> Unit,
    onClickNo: () -> Unit
) {
    // Padding comes after background and clip, so the sheet colour and rounded shape cover the
    // padded area and the content sits inset within it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = AppTheme.colors.surface().sheet(),
                shape = AppTheme.shapes.sheet()
            )
            .clip(AppTheme.shapes.sheet())
            .padding(
                horizontal = AppTheme.dimens.spacing().medium(),
                vertical = AppTheme.dimens.spacing().large()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.activity_generate_key_contact_info_question),
            modifier = Modifier
                .padding(bottom = AppTheme.dimens.spacing().large()),
            color = AppTheme.colors.text().primary(),
            textAlign = TextAlign.Center,
        )
        PrimaryButton(
            text = stringResource(R.string.activity_generate_key_yes_i_do),
            onClick = onClickYes,
            modifier = Modifier.padding(bottom = AppTheme.dimens.spacing().medium()),
        )
        // The content is one stored lambda instance, so the same object is passed on every
        // recomposition.
        TextButton(
            onClick = onClickNo,
            modifier = Modifier.padding(bottom = AppTheme.dimens.spacing().medium()),
            content = VisitorPassContactInfoQuestionSingletons.textButtonLambda,
        )
    }
}
