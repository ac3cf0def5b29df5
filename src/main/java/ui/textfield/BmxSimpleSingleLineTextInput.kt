/*
 * Builds a single-line text field from BasicTextField, with the caller holding the TextFieldValue
 * and getting each edit through onValueChange. The decoration box stacks a placeholder and the
 * editable text, then adds a 6dp gap and a divider. The keyboard shows a Done action, which runs
 * the optional callback if one is given.
 */
package ui.textfield

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.component.HorizontalDivider
import app.theme.ButterflyThemeAccessor

/**
 * Nothing is stored here, so typed text only appears once the caller writes the new value from
 * onValueChange back into value.
 */
@Composable
fun BmxSimpleSingleLineTextInput(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    textStyle: TextStyle = ButterflyThemeAccessor.typography.bodyLarge,
    onDoneCallback: (() -> Unit)? = null,
) {
  // Whatever colour the passed textStyle has, the entered text is always drawn in the theme's
  // secondary text colour, because copy replaces it.
  BasicTextField(
      value = value,
      onValueChange = onValueChange,
      modifier = modifier,
      textStyle = textStyle
          .copy(color = ButterflyThemeAccessor.colors.text.secondary),
      keyboardOptions = KeyboardOptions.Default.copy(
          imeAction = ImeAction.Done,
      ),
      keyboardActions = KeyboardActions(
          onDone = {
            onDoneCallback?.invoke()
          }
      ),
      singleLine = true,
      decorationBox = { innerTextField ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
          // Box draws its children in order and aligns both at TopStart, so the placeholder sits
          // under the editable text.
          Box(
              modifier = Modifier.fillMaxWidth(),
              contentAlignment = Alignment.TopStart,
          ) {
            // Placeholder is drawn beneath the input while it is empty
            if (value.text.isEmpty()) {
              // The placeholder keeps the caller's style but uses the hint colour, which the
              // explicit color argument applies over the style's own colour.
              Text(
                  text = placeholder,
                  color = ButterflyThemeAccessor.colors.textInput.hint,
                  style = textStyle,
              )
            }

            // BasicTextField needs innerTextField called once here, or no editable text is shown.
            innerTextField()
          }
          // The column fills the width, so the divider under this gap spans the whole field.
          Spacer(modifier = Modifier.height(6.dp))
          HorizontalDivider.divider()
        }
      },
  )
}
