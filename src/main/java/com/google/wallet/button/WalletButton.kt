/*
 * Draws a clickable wallet button: a dark rounded box, 48 dp high and as wide as the button type
 * sets, with the type's drawable centered at its own size.
 */
package com.google.wallet.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun WalletButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ButtonType = ButtonType.Add
) {
    // The caller's modifier comes first, then 8 dp padding, so the 48 dp pill sits inside that
    // margin. The 24 dp radius is half the height, which gives fully round ends.
    Box(
        modifier = modifier
            .padding(8.dp)
            .width(type.width)
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xFF1F1F1F))
            .clickable { onClick.invoke() },
        contentAlignment = Alignment.TopStart,
    ) {
        // ContentScale.None draws the image unscaled, so artwork larger than the box is cropped by
        // the clip.
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(id = type.resourceId),
            alignment = Alignment.Center,
            contentScale = ContentScale.None,
            contentDescription = null,
        )

    }

}
