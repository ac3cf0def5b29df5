/*
 * Renders a search text field as a top bar, either inside a scroll-aware top bar surface or as a
 * standalone addon. Both public entry points delegate to one internal composable. That composable
 * lays out an optional back button and a search field that takes the remaining width, and it can
 * pull focus and the keyboard on demand. The field holds no text state of its own: every edit goes
 * out through onQueryChange, so the caller must pass the new value back as query or typing will
 * not appear. Pressing the keyboard's search key hides the keyboard and then calls onAction.
 */
package com.elnorel.elnorel.component.top_bar

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import app.ui.button.BmxIconButton
import com.elnorel.elnorel.R
import app.theme.ButterflyThemeAccessor
import topbar.TopBarSurface as BmxTopBar
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon

/**
 * Addon variant with no back button, since it always passes onBack as null. It is not wrapped in
 * BmxTopBar, so the caller decides where it sits and what surrounds it.
 */
@Composable
fun BmxTopBarSearchAddon(
    hint: String,
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onAction: (() -> Unit)? = null,
    focus: Boolean = false,
) {
    BmxTopBarWithInlineSearchInternal(
        modifier = modifier,
        hint = hint,
        query = query,
        focus = focus,
        onQueryChange = onQueryChange,
        onBack = null,
        onAction = onAction,
    )
}

/**
 * Full top bar variant: the scroll state goes to the BmxTopBar surface, and the search row plus
 * any extra content are drawn inside that surface.
 */
@Composable
fun BmxTopBarWithInlineSearch(
    hint: String,
    query: String,
    onQueryChange: (String) -> Unit,
    state: ScrollableState,
    modifier: Modifier = Modifier,
    focus: Boolean = false,
    onBack: (() -> Unit)? = null,
    onAction: (() -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
) {
    BmxTopBar(state) {
        BmxTopBarWithInlineSearchInternal(
            modifier = modifier,
            hint = hint,
            query = query,
            focus = focus,
            onQueryChange = onQueryChange,
            onBack = onBack,
            onAction = onAction,
        )
        // Extra content is drawn only when supplied, and always after the search row within the
        // same surface.
        extra?.invoke()
    }
}

@Composable
private fun BmxTopBarWithInlineSearchInternal(
    modifier: Modifier,
    hint: String,
    query: String,
    focus: Boolean,
    onQueryChange: (String) -> Unit,
    onBack: (() -> Unit)?,
    onAction: (() -> Unit)?,
) {
    // remember keeps a single FocusRequester across recompositions, so the effect below and the
    // focusRequester modifier on the field refer to the same instance.
    val inlineSearchFocusRequester = remember { FocusRequester() }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val layoutInspectionMode = LocalInspectionMode.current
    // Focus the field and show the keyboard, except in previews
    LaunchedEffect(focus) {
        // The effect is keyed on focus, so it reruns only when focus changes. Staying true across
        // recompositions does not request focus again. Switching from true to false does nothing,
        // because focus is never cleared here.
        if (focus && !layoutInspectionMode) {
            inlineSearchFocusRequester.requestFocus()
            // If no keyboard controller is available, the field still gets focus but no keyboard
            // is shown.
            softwareKeyboardController?.show()
        }
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(ButterflyThemeAccessor.dimens.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The back button appears only when the caller provides onBack.
        if (onBack != null) {
            BmxIconButton(
                onClick = onBack,
                icon = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = stringResource(R.string.go_back),
            )
        }
        // weight(1f) gives the field all row width left after the optional back button.
        SearchTextField(
            modifier = Modifier
                .weight(1f)
                .focusRequester(inlineSearchFocusRequester),
            hint = hint,
            onAction = onAction,
            query = query,
            onQueryChange = onQueryChange,
        )
    }
}

/**
 * Stateless field that shows exactly the query it is given. The hint default applies only to
 * direct calls, because the internal bar always passes a hint.
 */
@Composable
private fun SearchTextField(
    query: String,
    modifier: Modifier = Modifier,
    hint: String = stringResource(R.string.search),
    onAction: (() -> Unit)? = null,
    onQueryChange: (String) -> Unit,
) {
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val keyboardOptions = KeyboardOptions(
        autoCorrectEnabled = true,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Search,
    )
    // The keyboard is hidden first, then onAction runs. With onAction null, pressing search only
    // hides the keyboard.
    val keyboardActions = KeyboardActions(
        onSearch = {
            softwareKeyboardController?.hide()
            onAction?.invoke()
        },
    )

    // singleLine routes Enter to the Search IME action instead of inserting a newline.
    OutlinedTextField(
        textStyle = ButterflyThemeAccessor.typography.body,
        modifier = modifier,
        value = query,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        colors = searchBarColors(),
        onValueChange = onQueryChange,
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null, modifier = Modifier.padding(start = ButterflyThemeAccessor.dimens.spacing.small)) },
        trailingIcon = if (query.isNotEmpty()) {
            {
                // The clear button exists only while query is non-empty. For example, with query
                // "ab" the button shows; a click sends "" through onQueryChange, the caller sets
                // query to "", and on the next composition the icon is gone. Focus is left
                // unchanged.
                BmxIconButton(
                    onClick = { onQueryChange("") },
                    icon = Icons.Outlined.Close,
                    contentDescription = stringResource(R.string.clear),
                    modifier = Modifier.padding(
                        end = ButterflyThemeAccessor.dimens.spacing.extraSmall,
                    ),
                )
            }
        } else null,
        placeholder = {
            Text(
                text = hint,
                style = ButterflyThemeAccessor.typography.body,
                color = ButterflyThemeAccessor.colors.textSecondary,
            )
        },
        shape = ButterflyThemeAccessor.shapes.textInput,
    )
}

/**
 * Borders are transparent in both states, so the field is set apart only by its container color.
 * Each focused color matches its unfocused counterpart, so gaining focus does not change the
 * field's look.
 */
@Composable
private fun searchBarColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = ButterflyThemeAccessor.colors.textPrimary,
    focusedPlaceholderColor = ButterflyThemeAccessor.colors.textSecondary,
    focusedContainerColor = ButterflyThemeAccessor.colors.textInput.background,
    focusedBorderColor = Color.Transparent,
    focusedLeadingIconColor = ButterflyThemeAccessor.colors.textSecondary,
    focusedTrailingIconColor = ButterflyThemeAccessor.colors.textSecondary,
    unfocusedTextColor = ButterflyThemeAccessor.colors.textPrimary,
    unfocusedContainerColor = ButterflyThemeAccessor.colors.textInput.background,
    unfocusedBorderColor = Color.Transparent,
    unfocusedPlaceholderColor = ButterflyThemeAccessor.colors.textSecondary,
    unfocusedLeadingIconColor = ButterflyThemeAccessor.colors.textSecondary,
    unfocusedTrailingIconColor = ButterflyThemeAccessor.colors.textSecondary,
)
