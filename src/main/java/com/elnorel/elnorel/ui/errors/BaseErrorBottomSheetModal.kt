/*
 * Renders an error in a modal bottom sheet with a close button at the top right, a centred title,
 * an illustration, a message and any extra content the caller supplies, all in one scrollable
 * column. The caller owns the ModalBottomSheetState and shows or hides the sheet through it. The
 * close button only invokes onClose, so any hiding on that tap must be done by the callback. The
 * layout's own content is empty, so the sheet is the only thing this function adds, and it draws
 * with BaseTheme and AppTheme colours and typography.
 */
package com.elnorel.elnorel.ui.errors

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
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.BaseTheme

import designsystem.AppTheme

import compose.screenScale

@Composable
fun BaseErrorBottomSheetModal(
    state: ModalBottomSheetState,
    title: String = "",
    message: String = "",
    @DrawableRes iconRes: Int = R.drawable.ic_bottom_error,
    onClose: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {}
) {
    
    // The sheet's maximum height is screenHeightDp times the factor that screenScale returns for
    // the current density; for example, an 800 dp screen with a factor of 0.9 caps the sheet at
    // 720 dp.
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    val screenPercentage = configuration.screenScale(
        LocalDensity.current.density
    )
    val calculatedHeight = screenHeight.dp *
            screenPercentage
    
    BaseTheme {
        // The column's height is capped at calculatedHeight and made vertically scrollable.
        // Content taller than the cap therefore scrolls inside the sheet instead of being clipped.
        ModalBottomSheetLayout(
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = calculatedHeight)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The row fills the width and arranges its children at the end, with 16 dp of
                    // padding on the top and end, which places the close button in the top-right
                    // corner.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 0.dp,
                                top = 16.dp,
                                end = 16.dp,
                                bottom = 0.dp
                            ),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        IconButton(
                            onClick = onClose
                        ) {
                            ComposableSingletons.closeIconLambda()
                        }
                        
                    }
                    // With the default empty title, this Text still keeps its 16 dp padding on
                    // every side, so the gap above the image stays the same.
                    Text(
                        text = title,
                        modifier = Modifier.padding(16.dp),
                        color = AppTheme.colors()
                            .sheet()
                            .onBackground(),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography()
                            .heading()
                    )
                    
                    Spacer(Modifier.height(16.dp))
                    
                    // The illustration fills the width at a fixed 100 dp height, and Image scales
                    // the drawable to fit that box by default.
                    Image(
                        painter = painterResource(id = iconRes),
                        contentDescription = "Error Image",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                    )
                    
                    Spacer(Modifier.height(12.dp))
                    
                    // The message uses body typography and is centred like the title. It has 16 dp
                    // of horizontal and 8 dp of vertical padding.
                    Text(
                        text = message,
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        color = AppTheme.colors()
                            .sheet()
                            .onBackground(),
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography()
                            .body()
                    )
                    
                    Spacer(Modifier.height(12.dp))
                    // Caller content runs in this ColumnScope, so it is centred horizontally and
                    // scrolls with the rest. It sits between the message and the 46 dp bottom
                    // spacer.
                    content()
                    Spacer(Modifier.height(46.dp))
                    
                }
            },
            sheetState = state,
            sheetShape = RoundedCornerShape(
                topStart = 40.dp,
                topEnd = 40.dp
            ),
            sheetBackgroundColor = AppTheme.colors()
                .sheet()
                .background(),
            content = { }
        )
    }
}
