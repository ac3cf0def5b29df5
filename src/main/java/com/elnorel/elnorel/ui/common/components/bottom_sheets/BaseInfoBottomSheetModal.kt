/*
 * Shows a modal bottom sheet holding a close button, a centered title, an image, a description and
 * caller-supplied content, all in one scrolling column. The public composable derives a height cap
 * from the screen configuration and density, wraps the sheet in the app theme, and passes the
 * column to ModalBottomSheetLayout, which the caller's state drives. The private helpers lay out
 * the header and the image-plus-description block. The close button only invokes onClose, so the
 * caller must change the sheet state to hide the sheet.
 */
package com.elnorel.elnorel.ui.common.components.bottom_sheets

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.ApplicationTheme

import designsystem.AppTheme

import sizing.bottomSheetMaxHeightProportion

/**
 * Empty title or description still emit their Text nodes, so their padding and the spacers keep
 * the layout the same. The layout's own content is empty, so only the sheet and its scrim are
 * drawn here.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BaseInfoBottomSheetModal(
    state: ModalBottomSheetState,
    title: String = "", // Optional title
    description: String = "", // Optional description
    @DrawableRes imageRes: Int = R.drawable.ic_offline, // Optional image resource
    onClose: () -> Unit = {}, // Optional close button action
    content: @Composable ColumnScope.() -> Unit = {} // Content block
) {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current.density
    // Share of the screen height the sheet may take up
    val maxHeightProportion = remember(configuration, density) {
        bottomSheetMaxHeightProportion(configuration, density)
    }
    val maxSheetHeight = remember(configuration, maxHeightProportion) {
        // If the proportion were 0.9 on a screen 800 dp high, the sheet would be capped at 720 dp.
        configuration.screenHeightDp.dp * maxHeightProportion
    }

    ApplicationTheme {
        val sheetShape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp)

        // The column is capped by heightIn and then made scrollable, so content taller than the
        // cap scrolls inside the sheet instead of growing past it.
        ModalBottomSheetLayout(sheetContent = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxSheetHeight)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BottomSheetHeader(title = title, onClose = onClose)
                Spacer(Modifier.height(16.dp))
                BottomSheetContent(imageRes, description)
                Spacer(Modifier.height(12.dp))
                content()
                // Leaves fixed space below the caller's content at the bottom of the sheet.
                Spacer(Modifier.height(46.dp))
            }
        }, sheetState = state, sheetShape = sheetShape, sheetBackgroundColor = AppTheme.colors.layer0.background, content = {})
    }
}

/**
 * The title Text does not fill the width, so it is centered by the parent column's horizontal
 * alignment.
 */
@Composable
private fun BottomSheetHeader(title: String, onClose: () -> Unit) {
    // Arrangement.End together with the end padding pins the close button to the top-right corner.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        IconButton(onClick = onClose) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Close",
                tint = AppTheme.colors.layer0.containedForeground,
            )
        }
    }

    // Title
    Text(
        modifier = Modifier.padding(16.dp),
        text = title,
        style = AppTheme.typography.titleLarge(),
        textAlign = TextAlign.Center,
        color = AppTheme.colors.layer0.containedForeground,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun BottomSheetContent(imageRes: Int, description: String) {
    // The image box is full width and a fixed 100 dp high, and the default Fit scaling keeps the
    // drawable inside that box.
    Image(
        painter = painterResource(id = imageRes),
        contentDescription = "Contextual Image",
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    )

    // This gap sits between the image and the description, and the caller's spacer follows the
    // description.
    Spacer(Modifier.height(12.dp))

    // Description
    Text(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        text = description,
        textAlign = TextAlign.Center,
        color = AppTheme.colors.layer0.containedForeground,
        style = AppTheme.typography.textDefault()
    )
}
