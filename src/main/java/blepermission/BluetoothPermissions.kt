/*
 * Shows a full-screen Bluetooth permission prompt built with Compose. The public screen wraps a
 * Scaffold padded from the system bars and hands its padding to a private content composable. That
 * composable layers a background image under a scrolling, centered column of logo, gradient title,
 * message, artwork and two buttons. Both click callbacks go straight to the buttons, and no state
 * is held beyond the remembered scroll position, so the caller must carry out any permission
 * request or dismissal.
 */
package blepermission

import analytics.events.applyGradientFade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppTheme as ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton
import app.ui.button.BmxTextOnlyButton
import com.elnorel.elnorel.R

/**
 * Prompts user to give permission for Bluetooth access.
 *
 * @param modifier                      Optional [Modifier] for the root of this composable,
 *                                      used to provide additional functionality and configuration.
 * @param onClickAllowPermissions       Called when prompting user to give bluetooth permissions.
 * @param onClickNotNow                 Called when user selects not now.
 */
@Composable
fun BluetoothPermissionsScreen(
    modifier: Modifier = Modifier,
    onClickAllowPermissions: () -> Unit,
    onClickNotNow: () -> Unit,
) {
    // System bar insets are padded on the root modifier, and the Scaffold's own padding is passed
    // down so the content applies it itself.
    Scaffold(
        modifier = modifier
            .windowInsetsPadding(WindowInsets.systemBars),
    ) { padding ->
        BluetoothPermissionsContent(
            contentPadding = padding,
            onClickAllowPermissions = onClickAllowPermissions,
            onClickNotNow = onClickNotNow,
        )
    }
}

/**
 * The Box lets the background image and the column overlap, both anchored at the top start.
 */
@Composable
private fun BluetoothPermissionsContent(
    onClickAllowPermissions: () -> Unit,
    onClickNotNow: () -> Unit,
    contentPadding: PaddingValues,
) {
    // Padding comes before background, so the screen color fills only the area inside the Scaffold
    // padding.
    Box(
        modifier = Modifier
            .padding(contentPadding)
            .background(color = ButterflyThemeAccessor.getColors().background().screen()),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn first, so the column paints over it; a null contentDescription keeps it out of
        // accessibility services.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.permissions_background),
            contentDescription = null,
            modifier = Modifier
                .padding(top = ButterflyThemeAccessor.getDimens().spacing().large())
                .fillMaxWidth(),
        )
        // fillMaxSize precedes verticalScroll, so the column fills the box and scrolls once its
        // children are taller than that.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(ButterflyThemeAccessor.getDimens().spacing().medium())
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The logo gets xLarge space above and xxLarge space below before the title.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.logo_elnorel),
                contentDescription = null,
                modifier = Modifier
                    .padding(
                        top = ButterflyThemeAccessor.getDimens().spacing().xLarge(),
                        bottom = ButterflyThemeAccessor.getDimens().spacing().xxLarge(),
                    ),
            )
            // widthIn caps the title at 320.dp so longer text wraps, and applyGradientFade
            // receives a list of two fixed ARGB colors.
            Text(
                text = stringResource(id = R.string.permissions_bluetooth_title),
                modifier = Modifier
                    .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().medium())
                    .widthIn(max = 320.dp)
                    .applyGradientFade(listOf(Color(0xFF4800E1), Color(0xFFFF06E6))),
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.getTypography().title(),
            )
            // Uses the same 320.dp cap as the title so both blocks wrap at one width.
            Text(
                text = stringResource(R.string.permissions_bluetooth_message),
                modifier = Modifier
                    .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().xxLarge())
                    .widthIn(max = 320.dp),
                color = ButterflyThemeAccessor.getColors().text().body(),
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.getTypography().body(),
            )
            // Unlike the other images, this one loads through painterResource, which accepts
            // raster as well as vector drawables.
            Image(
                painter = painterResource(R.drawable.bluetooth_permissions_art),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.weight(1f))
            // The small bottom padding is the only gap between the two buttons.
            BmxPrimaryButton(
                text = stringResource(R.string.permissions_bluetooth_allow),
                onClick = onClickAllowPermissions,
                modifier = Modifier
                    .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().small()),
            )
            BmxTextOnlyButton(
                text = stringResource(R.string.not_now),
                onClick = onClickNotNow,
            )
        }
    }
}
