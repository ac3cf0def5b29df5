/*
 * Shows the user's PIN codes as a stateless screen. Everything it draws comes from PinScreenState,
 * and every user action goes up through onPinEvent or onBack. One-shot effects from the effects
 * flow appear as short toasts. The content is a header with a back action and a scrollable PIN
 * section, and the bottom sheet container is placed inside the same Scaffold content so it gets
 * the same state and event sink.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.MyPinModalBottomSheetContainer
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.components.PinCodeItem
import com.elnorel.elnorel.ui.compose.components.button.TextButton
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.utils.compose.ObserveAsEffects
import pin.PinScreenEvent
import pin.PinScreenState
import pin.PinUiEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import theme.AppTheme

/**
 * With the defaults, only a state is needed: no effects arrive, and PIN events and back presses
 * are ignored.
 */
@Composable
fun MyPinScreen(
    state: PinScreenState,
    modifier: Modifier = Modifier,
    effects: Flow<PinUiEffect> = emptyFlow(),
    onPinEvent: (PinScreenEvent) -> Unit = {},
    onBack: () -> Unit = {},
) {
    // The context is read here during composition so the effect handler can pass it to the toast.
    val context = LocalContext.current

    ObserveAsEffects(flow = effects) { effect ->
        when(effect) {
            is PinUiEffect.ShowMessage -> {
                // The message text comes straight from the effect.
                Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The Scaffold's content padding is applied to the Box so the content stays clear of the
    // scaffold's own areas.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        backgroundColor = AppTheme.colors.background.primary
    ) { padding ->
        Box(
            modifier = Modifier.padding(paddingValues = padding),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Back clicks go straight to onBack and do not go through onPinEvent.
                BmxDetailsActionHeader(
                    title = stringResource(R.string.account_option_my_access),
                    modifier = Modifier.fillMaxWidth(),
                    backAction = BackAction(
                        onClick = onBack
                    ),
                )

                //Pin Codes Section
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.verticalScroll(state = rememberScrollState())
                ) {
                    // If both PINs are null, the whole section is skipped, including the manage
                    // button, so the screen shows only the header and the bottom sheet container.
                    if (state.fourDigitPin != null || state.sixDigitPin != null) {
                        PinCodeSection(
                            state = state,
                            modifier = Modifier.padding(horizontal = 24.dp),
                            onPinEvent = onPinEvent
                        )
                    }
                }

            }
        }

        //Bottom sheet Content
        MyPinModalBottomSheetContainer(
            state = state,
            onPinEvent = onPinEvent
        )

    }
}

/**
 * Lays out the available PIN rows and the manage button. All vertical gaps are fixed dp spacers.
 */
@Composable
private fun PinCodeSection(
    state: PinScreenState,
    modifier: Modifier = Modifier,
    onPinEvent: (PinScreenEvent) -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //Pin Codes Section
        Spacer(modifier = Modifier.height(32.dp))

        // The row does not change visibility itself. It reports the requested value, and the owner
        // of the state must update fourDigitPin.visible before the change appears.
        if (state.fourDigitPin != null) {
            PinCodeItem(
                label = stringResource(R.string.my_access_four_digit_pin_label),
                value = state.fourDigitPin.value,
                visible = state.fourDigitPin.visible,
                onVisibilityChange = { isVisible ->
                    onPinEvent(PinScreenEvent.FourDigitPinVisibilityToggled(visible = isVisible))
                }
            )
            // This gap exists only when the four-digit row is shown. With both PINs present, the
            // gaps are 32 above, 24 between rows, 24 before the button and 32 after it. With only
            // the four-digit PIN, this gap and the one before the button add up to 48dp.
            Spacer(modifier = Modifier.height(24.dp))
        }

        if (state.sixDigitPin != null) {
            // This row is handled the same way as the four-digit row, but it sends
            // SixDigitPinVisibilityToggled.
            PinCodeItem(
                label = stringResource(R.string.my_access_six_digit_pin_label),
                value = state.sixDigitPin.value,
                visible = state.sixDigitPin.visible,
                onVisibilityChange = { isVisible ->
                    onPinEvent(PinScreenEvent.SixDigitPinVisibilityToggled(visible = isVisible))
                }
            )
        }

        // This 24dp gap is always drawn, whichever PIN rows are shown.
        Spacer(modifier = Modifier.height(24.dp))

        // Manage pin option
        TextButton(
            text = stringResource(R.string.my_access_manage_pin),
            onClick = {
                onPinEvent(PinScreenEvent.LorraDorClicked)
            }
        )

        // This bottom gap stays inside the scrollable column, so it is reached by scrolling.
        Spacer(modifier = Modifier.height(32.dp))

    }
}
