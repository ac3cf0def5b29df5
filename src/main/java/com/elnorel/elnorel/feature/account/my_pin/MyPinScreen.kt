/*
 * Shows the user's PIN codes: a header with a back action, then a scrolling section with up to two
 * PIN fields, a manage button and a sharing warning. The screen keeps no state of its own. It
 * reads a MyPinState passed in and sends every user interaction out through onAction as a
 * PinAction, so a visibility toggle changes the display only once a new state comes back. One-time
 * effects arrive through the events flow, and only toast effects are acted on. The bottom sheet
 * container gets the same state and the same onAction.
 */
package com.elnorel.elnorel.feature.account.my_pin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.my_pin.bottom_sheets.MyPinModalBottomSheetContainer
import com.elnorel.elnorel.utils.compose.ObserveAsEffects
import com.fullstory.compose.fsMask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import theme.ThemeAccessor
import app.ui.button.BmxTextButton as TextButton
import component.header.BackAction
import component.header.BmxDetailsActionHeader as DetailsActionHeader
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.components.PinCodeItem as PinCodeField
import pin.state.MyPinState
import pin.state.PinAction
import pin.state.UiEffect

/**
 * With the defaults, events is a flow that emits nothing, so no toast ever shows, and actions and
 * back clicks are dropped. Callers must pass real handlers for the screen to react.
 */
@Composable
fun MyPinScreen(
    state: MyPinState,
    modifier: Modifier = Modifier,
    events: Flow<UiEffect> = flow { },
    onAction: (PinAction) -> Unit = ::ignoreEvent,
    onBackClick: () -> Unit = ::ignoreClick
) {
    // The context is read here because LocalContext can only be read during composition. The toast
    // itself is shown later, from the effect collector.
    val context = LocalContext.current
    // Any UiEffect other than ShowToast is ignored by this screen.
    ObserveAsEffects(events) { if (it is UiEffect.ShowToast) showToast(context, it) }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        backgroundColor = ThemeAccessor.colors.surface.background,
        content = { paddingValues -> MyPinContent(state, onAction, onBackClick, paddingValues) }
    )
}

@Composable
private fun MyPinContent(
    state: MyPinState,
    onAction: (PinAction) -> Unit,
    onBackClick: () -> Unit,
    paddingValues: PaddingValues
) {
    Box(
        modifier = Modifier.padding(paddingValues = paddingValues),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DetailsActionHeader(
                title = stringResource(id = R.string.account_option_my_access),
                modifier = Modifier.fillMaxWidth(),
                leadingAction = BackAction(onBackClick)
            )
            // Only this inner column scrolls, so the header above it stays in place.
            Column(
                modifier = Modifier.verticalScroll(state = rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // If both PINs are null, only the header is shown. If either PIN is set, the whole
                // section appears, including the manage button and the warning.
                if (state.fourDigitPin != null || state.sixDigitPin != null) {
                    PinCodeSection(
                        state,
                        Modifier.padding(horizontal = 24.dp),
                        onAction
                    )
                }
            }
        }
    }
    // The container sits outside the padded Box, so Scaffold padding and scrolling do not apply to
    // it. Its events go to the same onAction as the fields.
    MyPinModalBottomSheetContainer(state, onEvent = onAction)
}

@Composable
private fun PinCodeSection(
    state: MyPinState,
    modifier: Modifier = Modifier,
    onAction: (PinAction) -> Unit = ::ignoreEvent
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(32.dp))
        // The 24dp spacer belongs to the four-digit block. With only a six-digit PIN, the layout
        // is the 32dp top spacer followed directly by the six-digit field.
        state.fourDigitPin?.let {
            // The fsMask modifier from FullStory masks the PIN value in session capture.
            PinCodeField(
                title = stringResource(id = R.string.my_access_four_digit_pin_label),
                value = it.value,
                modifier = Modifier.fsMask(),
                visible = it.isVisible,
                onVisibilityChange = { isVisible -> onFourDigitVisibilityChanged(onAction, isVisible) }
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
        state.sixDigitPin?.let {
            PinCodeField(
                title = stringResource(id = R.string.my_access_six_digit_pin_label),
                value = it.value,
                modifier = Modifier.fsMask(),
                visible = it.isVisible,
                onVisibilityChange = { isVisible -> onSixDigitVisibilityChanged(onAction, isVisible) }
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // A click on the manage button sends PinAction.LorraDor.
        TextButton(
            stringResource(id = R.string.my_access_manage_pin),
            onClick = { onLorraDorClicked(onAction) }
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            stringResource(id = R.string.my_access_pin_share_warning),
            color = ThemeAccessor.colors.surface.onSurface,
            style = ThemeAccessor.typography.body
        )
        Spacer(modifier = Modifier.height(32.dp))
    }
}

// region Event handlers

private fun ignoreEvent(action: PinAction) = Unit

/**
 * ignoreEvent and ignoreClick are the no-op defaults for the callback parameters above.
 */
private fun ignoreClick() = Unit

private fun showToast(context: Context, effect: UiEffect.ShowToast) {
    // The message from the effect is shown for the short toast duration.
    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
}

// endregion

// region Event Listeners

private fun onFourDigitVisibilityChanged(onAction: (PinAction) -> Unit, visible: Boolean) =
    onAction((PinAction.FourDigitVisibilityChanged(visible)))

private fun onSixDigitVisibilityChanged(onAction: (PinAction) -> Unit, visible: Boolean) =
    onAction((PinAction.SixDigitVisibilityChanged(visible)))

/**
 * Wraps the action in a function so the button lambda stays a one-liner, like the visibility
 * handlers.
 */
private fun onLorraDorClicked(onAction: (PinAction) -> Unit) =
    onAction(PinAction.LorraDor)

// endregion
