package designsystem

import androidx.compose.ui.graphics.Color

/** The text colour of the thermostat's screens, drawn over their coloured background. */
val TextPrimary: Color = Color.White
