/*
 * Draws one tappable card for a smart lock integration. The integration's logo sits at the left, a
 * centred line says whether the lock is connected, and a chevron sits at the right. All content
 * comes from the passed SmartLockItemState; the card only reads it and reports taps through
 * onClick.
 */
package smartlock3

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.ButterflyTheme
import ralvatia.SmartLockItemState

/**
 * The whole card is a single click target. With the default no-op onClick it still reacts to touch
 * but does nothing. Colours and text style come from ButterflyTheme.
 */
@Composable
fun SmartLockItem(
    state: SmartLockItemState,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The caller's modifier comes before height(90.dp), and size modifiers respect incoming
    // constraints, so a height the caller sets takes precedence. The logo fills the card's height
    // and has only its left corners rounded at 20dp, matching the card's corners where they meet,
    // while its right edge stays square against the text. The text's weight(1f) gives it all the
    // width left by the logo and chevron, which keeps the chevron at the right edge. Logo and
    // chevron have no content description, so screen readers announce only the connection text.
    Card(
        shape = RoundedCornerShape(20.dp),
        backgroundColor = ButterflyTheme.colors.card.secondary,
        modifier = modifier
            .height(90.dp)
            .clickable(onClick = onClick),
        elevation = 6.dp,
        content = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Logo
                Image(
                    painter = painterResource(state.integration.logoId),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxHeight()
                        .clip(
                            RoundedCornerShape(
                                topStart = 20.dp,
                                topEnd = 0.dp,
                                bottomStart = 20.dp,
                                bottomEnd = 0.dp
                            )
                        )
                )

                // Connection Text
                Text(
                    text = if (state.isConnected)
                        stringResource(R.string.my_access_smart_lock_connected)
                    else
                        stringResource(R.string.my_access_smart_lock_not_connected),
                    color = ButterflyTheme.colors.card.text,
                    style = ButterflyTheme.typography.body,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                )

                // Chevron
                Icon(
                    painter = painterResource(
                        R.drawable.ic_chevron_arrow_right
                    ),
                    contentDescription = null,
                    tint = ButterflyTheme.colors.card.neutral,
                    modifier = Modifier.padding(end = 10.dp)
                )

            }
        }
    )

}
