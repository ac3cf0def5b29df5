/*
 * Holds composable lambdas as fields of a singleton object, so each one is created once and
 * shared. The public clearIconLambda draws a cancel icon with the localized "clear" content
 * description. The preview lambda draws AppTextFieldClearable with an empty value, and the surface
 * lambda puts that inside a themed, padded Surface.
 */
package ui.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

object ComposableSingletonsBmxTextFieldKt {
  /**
   * JvmField exposes this as a plain static field for Java callers, without a getter.
   */
  @JvmField
  val clearIconLambda: @Composable () -> Unit = { clearIconContent() }

  private val previewLambda: @Composable () -> Unit = { previewContent() }

  private val surfaceLambda: @Composable () -> Unit = { surfaceContent() }

  @Composable
  private fun surfaceContent() {
    // The theme background and the medium padding go on the Surface's modifier, around the preview
    // content.
    Surface(
        modifier = Modifier
            .background(color = ButterflyThemeAccessor.colors.background.primary)
            .padding(ButterflyThemeAccessor.dimens.spacing.medium),
        content = previewLambda
    )
  }

  @Composable
  private fun clearIconContent() {
    Icon(
        imageVector = Icons.Outlined.Cancel,
        contentDescription = stringResource(R.string.clear)
    )
  }

  @Composable
  private fun previewContent() {
    // Edits are ignored and value stays empty, so only the placeholder is shown.
    AppTextFieldClearable(
        value = "",
        placeholder = "Dwight Schrute",
        onValueChange = { _: String ->
        }
    )
  }
}
