package com.fullstory.compose

import androidx.compose.ui.Modifier

/**
 * Stand-in for FullStory's Compose masking (see com.fullstory.FS): nothing is captured, so the
 * modifier is returned as it is.
 */
fun Modifier.fsMask(): Modifier = this
