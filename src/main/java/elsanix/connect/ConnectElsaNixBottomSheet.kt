/*
 * Renders a sheet with a close header, a raised card holding a note and a logo, a centered
 * description and one action button. The composable keeps no state of its own. The caller picks
 * the button through isConnected and receives taps through two separate callbacks: onClose from
 * the header and onEvent from the button. Colors and text styles are read from
 * ButterflyThemeAccessor each time it composes.
 */
package elsanix.connect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaEvent

import app.theme.ButterflyThemeAccessor

import app.ui.button.BmxButton
import app.ui.button.BmxRedButton

import component.header.BmxDetailsActionHeader
import component.header.CloseAction

/**
 * The defaults let it be called with no arguments. In that case isConnected is true, so the red
 * remove button shows, and both callbacks do nothing.
 */
@Composable
fun ConnectElsaNixBottomSheet(
    modifier: Modifier = Modifier,
    isConnected: Boolean = true,
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onClose: () -> Unit = {}
) {
    // The theme background is chained after the caller's modifier, so it is drawn inside any
    // padding the caller supplied.
    Column(
        modifier = modifier.background(ButterflyThemeAccessor.getColors().base().background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the padded inner column, so it spans the full sheet width. Its
        // close action calls onClose directly and never goes through onEvent.
        BmxDetailsActionHeader.singleActionHeader(
            title = stringResource(R.string.my_acess_elsanix_account_elsanix_smart_locks),
            modifier = Modifier.fillMaxWidth(),
            action = CloseAction(onClose = onClose),
        )

        // This column pads 25 dp at the sides and 32 dp at the top and bottom, and centers its
        // children on one vertical axis.
        Column(
            modifier = Modifier
                .padding(horizontal = 25.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The card is not given fillMaxWidth, so it wraps its content. Its inner column
            // repeats the 25 dp side padding, which keeps the note at least 50 dp (25 plus 25)
            // from the sheet's side edges.
            Card(
                shape = RoundedCornerShape(20.dp),
                elevation = 6.dp,
                content = {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 25.dp)
                            .padding(vertical = 32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            modifier = Modifier,
                            text = stringResource(R.string.my_acess_elsanix_account_connect_note),
                            color = ButterflyThemeAccessor.getColors().base().text(),
                            style = ButterflyThemeAccessor.getTypography().body(),
                            textAlign = TextAlign.Center
                        )

                        // The 12 dp top padding separates the logo from the note above it.
                        Image(
                            modifier = Modifier.padding(top = 12.dp),
                            painter = painterResource(R.drawable.ic_elsanix_logo),
                            contentDescription = "",
                        )
                    }
                }
            )

            // Matching 32 dp spacers above and below the description keep it evenly placed between
            // the card and the button.
            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = stringResource(R.string.my_acess_elsanix_account_connect_description),
                color = ButterflyThemeAccessor.getColors().base().text(),
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.getTypography().body()
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Both branches send the same RalvaTiaEvent.DismissDialogEvent; isConnected changes
            // only the label and the red versus standard button style, so callers cannot tell a
            // remove tap from a connect tap by the event.
            if (isConnected) {
                // Only onEvent fires here; onClose is not called, so any closing of the sheet
                // after this tap is left to the event handler.
                BmxRedButton(
                    text = stringResource(R.string.my_acess_elsanix_account_remove_account),
                    onClick = { onEvent(RalvaTiaEvent.DismissDialogEvent) }
                )
            } else {
                BmxButton.Button(
                    text = stringResource(R.string.my_acess_elsanix_account_connect_account),
                    onClick = { onEvent(RalvaTiaEvent.DismissDialogEvent) }
                )
            }
        }
    }
}
