/*
 * Draws a Material 3 text button whose label comes first, then the icon.
 */
package button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** A text button with an icon after its label, as the report-issue screen's send button. */
@Composable
fun IconTextButton(
    text: String,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text = text)
        // TextButton lays its content in a row, so this 8 dp gap keeps the label and the icon
        // apart.
        Spacer(modifier = Modifier.width(8.dp))
        // A null description leaves the icon out of accessibility reading, since the label already
        // names the action.
        Icon(painter = painterResource(iconRes), contentDescription = null)
    }
}
