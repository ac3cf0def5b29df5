package app.theme

import androidx.compose.ui.graphics.Color

/** The grey of a control that is not in use: an unfocused field's outline and label. */
val inactiveColor = Color(0xFF9E9E9E)
