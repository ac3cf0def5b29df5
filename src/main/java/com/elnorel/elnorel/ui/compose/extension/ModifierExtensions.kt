package com.elnorel.elnorel.ui.compose.extension

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

// Alpha below 1 forces an offscreen layer so the SrcAtop blend only tints the drawn content
fun Modifier.horizontalGradient(colors: List<Color>) =
    graphicsLayer(alpha = 0.99f).drawWithCache {
        onDrawWithContent {
            drawContent()
            // Must follow drawContent: SrcAtop paints the gradient only where content already has
            // pixels, keeping their alpha.
            drawRect(Brush.horizontalGradient(colors), blendMode = BlendMode.SrcAtop)
        }
    }
