/*
 * Builds an error sheet with one button: modifier, title and icon pass straight to
 * BmxErrorBottomSheet, and the content it supplies is a 56dp gap and a BmxButton showing
 * buttonText that calls onButtonClick.
 */
package bottomsheet

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.button.BmxButton
import com.elnorel.elnorel.R

@Composable
fun BmxErrorWithSingleActionBottomSheet(
    modifier: Modifier = Modifier,
    title: String = "",
    buttonText: String = "",
    @DrawableRes iconRes: Int = R.drawable.ic_bottom_error,
    onButtonClick: () -> Unit = { noOp() },
) {
    BmxErrorBottomSheet(
        modifier = modifier,
        title = title,
        iconRes = iconRes,
        content = { SingleActionContent(buttonText, onButtonClick) }
    )
}

/**
 * The default click handler calls this, so a sheet built without onButtonClick has a button that
 * does nothing.
 */
private fun noOp() {}

@Composable
private fun ColumnScope.SingleActionContent(
    buttonText: String,
    onClick: () -> Unit,
) {
    // The base sheet adds no space after the title, so this 56dp gap is the only separation before
    // the button.
    Spacer(Modifier.height(56.dp))
    BmxButton(
        text = buttonText,
        onClick = onClick,
    )
}
