/*
 * Shows a modal bottom sheet for picking one string from a list, with an optional free-text row
 * for a custom value, and reports the choice only when Done is pressed. BmxSingleSelectBottomSheet
 * composes SingleSelectSheetContent only while sheetVisible is true. That content holds a draft
 * selection and the custom text, passes them down to SingleSelectList and its rows, and lets
 * DoneButtonBar gate the Done button. The draft value "__custom__" stands for the custom row.
 * Tapping rows changes only the draft; Done sends the plain option or the trimmed custom text to
 * onItemSelected and then calls the dismiss callback.
 */
package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import bottomsheet.BmxReusableModalBottomSheetLayout
import app.ui.button.BmxPrimaryButton
import com.elnorel.elnorel.R
import java.util.Locale
import app.ui.radio.AppRadioButton as BmxRadioButton
import ui.textfield.BmxSimpleSingleLineTextInput
import app.theme.ButterflyThemeAccessor
import component.topbar.ModalTopBar

/**
 * Sheet gestures are turned off here. Because the sheet content sits inside the sheetVisible
 * check, its saveable draft state leaves composition when the flag goes false, so reopening starts
 * again from selectedOption.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BmxSingleSelectBottomSheet(
    sheetState: ModalBottomSheetState,
    sheetVisible: Boolean,
    title: String,
    items: List<String>,
    selectedOption: String?,
    onItemSelected: (String) -> Unit,
    onDismissRequest: () -> Unit,
    enableCustomOption: Boolean = false,
    isCustomOptionValid: (String) -> Boolean = { it.isNotBlank() },
    content: @Composable () -> Unit
) {
    BmxReusableModalBottomSheetLayout(
        state = sheetState,
        sheetGesturesEnabled = false,
        sheetContent = {
            if (sheetVisible) {
                SingleSelectSheetContent(
                    title = title,
                    options = items,
                    selectedOption = selectedOption,
                    enableCustomOption = enableCustomOption,
                    onOptionSelected = onItemSelected,
                    onClose = onDismissRequest,
                    isCustomOptionValid = isCustomOptionValid,
                )
            }
        },
        content = content
    )
}

/**
 * Example: with options ["A", "B"], selectedOption "C" and custom options enabled, customValue is
 * "C". The draft then becomes "__custom__" and the text field opens holding "C". With custom
 * options disabled, "C" goes straight into the draft and the effect below clears it.
 */
@Composable
private fun SingleSelectSheetContent(
    title: String,
    options: List<String>,
    selectedOption: String?,
    enableCustomOption: Boolean,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit,
    isCustomOptionValid: (String) -> Boolean,
) {
    // "__custom__" marks that the free-text custom option is selected. With custom options
    // enabled, a value outside the options is a previously accepted custom value and opens in the
    // custom row.
    val customValue =
        selectedOption?.takeIf { enableCustomOption && it.isNotBlank() && it !in options }
    // This is keyed on selectedOption, so a new value from the caller resets the draft and drops
    // any unconfirmed pick.
    var selectedText by rememberSaveable(selectedOption) {
        mutableStateOf(if (customValue != null) "__custom__" else selectedOption ?: "")
    }
    // Unlike the draft, this is not keyed on selectedOption, so a later selectedOption does not
    // replace text already held here.
    val customTextState = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        val text = customValue.orEmpty()
        // The selection range at text.length puts the cursor after the last character, e.g. at
        // index 1 for "C".
        mutableStateOf(TextFieldValue(text, TextRange(text.length)))
    }
    // Drop a selection that is no longer among the options
    LaunchedEffect(options) {
        // The custom sentinel and an empty draft are exempt. The effect also runs on first
        // composition, not only when the options change.
        if (selectedText != "__custom__" && selectedText.isNotBlank() && selectedText !in options) {
            selectedText = ""
        }
    }

    // imePadding lifts the column above the soft keyboard, so the custom text field and the Done
    // button stay reachable while typing.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .imePadding()
            .background(ButterflyThemeAccessor.colors.surface),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Closing here calls onClose without onOptionSelected, so the draft is thrown away.
        ModalTopBar(title = title, onCloseClick = onClose)

        // weight(1f) gives the list all height left over after the top bar and the button bar,
        // which keeps Done pinned at the bottom.
        val listModifier = Modifier
            .weight(1f)
            .fillMaxWidth()
        SingleSelectList(
            modifier = listModifier,
            options = options,
            selectedOption = selectedText,
            onOptionSelected = { selectedText = it },
            enableCustomOption = enableCustomOption,
            customTextFieldValue = customTextState.value,
            onCustomTextChanged = { customTextState.value = it },
            onCustomSelected = { selectedText = "__custom__" },
        )

        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))
        // The enabled state uses the same tests as onDone, and onDone repeats them, so a click
        // only reports a value that passes.
        DoneButtonBar(
            selection = selectedText,
            customText = customTextState.value,
            isCustomOptionValid = isCustomOptionValid,
            onDone = {
                if (selectedText == "__custom__") {
                    // Only the trimmed text is validated and reported: "  Rome " is sent as
                    // "Rome", while the field itself keeps the spaces.
                    val trimmed = customTextState.value.text.trim()
                    if (isCustomOptionValid(trimmed)) {
                        onOptionSelected(trimmed)
                        onClose()
                    }
                } else if (selectedText.isNotBlank()) {
                    // A non-custom draft is always one of the options here, because the effect
                    // above clears anything else.
                    onOptionSelected(selectedText)
                    onClose()
                }
            },
        )
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))
    }
}

@Composable
private fun SingleSelectList(
    modifier: Modifier = Modifier,
    options: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    enableCustomOption: Boolean,
    customTextFieldValue: TextFieldValue,
    onCustomTextChanged: (TextFieldValue) -> Unit,
    onCustomSelected: () -> Unit,
) {
    val padding = ButterflyThemeAccessor.dimens.spacing.small
    LazyColumn(
        modifier = modifier.padding(horizontal = ButterflyThemeAccessor.dimens.spacing.medium),
        contentPadding = PaddingValues(vertical = padding),
    ) {
        // Rows are keyed by position and matched by value. If two options hold the same string,
        // both show as checked when either is picked.
        items(options) { option ->
            OptionRow(
                option = option,
                isSelected = selectedOption == option,
                onClick = { onOptionSelected(option) },
            )
        }
        if (enableCustomOption) {
            // The custom row has a fixed key, so its place in the list stays stable when options
            // change.
            item(key = "custom_option") {
                CustomOptionRow(
                    isSelected = selectedOption == "__custom__",
                    textFieldValue = customTextFieldValue,
                    onSelected = onCustomSelected,
                    onTextChanged = onCustomTextChanged,
                )
            }
        }
    }
}

@Composable
private fun CustomOptionRow(
    isSelected: Boolean,
    textFieldValue: TextFieldValue,
    onSelected: () -> Unit,
    onTextChanged: (TextFieldValue) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Saveable, so the flag survives the row leaving composition (scrolled out of the list or
    // recreated) and the saved custom text is not cleared again. A row that starts selected
    // already holds the accepted custom text, so it is not cleared.
    var hasCleared by rememberSaveable { mutableStateOf(isSelected) }

    // Example: the first tap on an unselected custom row holding "Foo" selects the row, empties
    // the text and sets the flag. Later taps keep whatever is typed. The focus handler below
    // repeats these steps, and the flag stops the text from being cleared a second time.
    fun selectCustom() {
        if (!isSelected) onSelected()
        if (!hasCleared) {
            onTextChanged(TextFieldValue(""))
            hasCleared = true
        }
        focusRequester.requestFocus()
        // The keyboard controller can be null; in that case only focus is requested.
        keyboardController?.show()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { selectCustom() }
            .padding(vertical = ButterflyThemeAccessor.dimens.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        BmxRadioButton(
            checked = isSelected,
            onCheckedChange = { selected -> if (selected) selectCustom() },
        )
        Spacer(modifier = Modifier.width(ButterflyThemeAccessor.dimens.spacing.small))
        // Each edit capitalises a lowercase first character using Locale.US and cuts the text to
        // 50 characters, so typing "paris" gives "Paris". The cursor and selection are then
        // clamped to the new length. For example, pasting 60 characters keeps the first 50 with
        // the cursor at 50.
        BmxSimpleSingleLineTextInput(
            value = textFieldValue,
            onValueChange = { newValue ->
                val formatted =
                    newValue.text.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString()
                    }
                        .take(50)
                onTextChanged(
                    newValue.copy(
                        text = formatted,
                        selection = TextRange(
                            newValue.selection.start.coerceIn(0, formatted.length),
                            newValue.selection.end.coerceIn(0, formatted.length),
                        ),
                    )
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused && !isSelected) {
                        // Focusing the field directly, e.g. by tapping into it, selects the custom
                        // row and applies the same one-time clearing as a row tap. No focus
                        // request is needed because the field already has focus.
                        onSelected()
                        if (!hasCleared) {
                            onTextChanged(TextFieldValue(""))
                            hasCleared = true
                        }
                        keyboardController?.show()
                    }
                },
            placeholder = stringResource(R.string.add_new),
            textStyle = ButterflyThemeAccessor.typography.body1,
        )
    }
}

@Composable
private fun OptionRow(
    option: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = ButterflyThemeAccessor.dimens.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The checked value is ignored, so any change calls onClick. A checked row just sets the
        // same draft again.
        BmxRadioButton(checked = isSelected, onCheckedChange = { onClick() })
        Spacer(modifier = Modifier.width(ButterflyThemeAccessor.dimens.spacing.small))
        Text(
            text = option,
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.body1,
        )
    }
}

@Composable
private fun DoneButtonBar(
    selection: String,
    customText: TextFieldValue,
    isCustomOptionValid: (String) -> Boolean,
    onDone: () -> Unit,
) {
    // Example: a custom draft with text "   " trims to "", which the default validator rejects, so
    // Done is disabled. An empty plain draft also disables it.
    val isDoneEnabled = if (selection == "__custom__") {
        isCustomOptionValid(customText.text.trim())
    } else {
        selection.isNotBlank()
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.medium),
        contentAlignment = Alignment.Center,
    ) {
        BmxPrimaryButton(
            text = stringResource(R.string.done),
            onClick = onDone,
            enabled = isDoneEnabled,
        )
    }
}
