/*
 * Lays out a stateless rename notice: a full-width background image sits under a left-aligned
 * column of logo, gradient title, message, icon group and a Continue button. The only output is
 * the onClickContinue callback passed in by the caller, and the modifier parameter applies only to
 * the outer Scaffold.
 */
package com.elnorel.elnorel.ui.obtaria

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import app.ui.button.BmxPrimaryButton as PrimaryButton
import com.elnorel.elnorel.ui.compose.extension.horizontalGradient
import designsystem.AppTheme

@Composable
fun VisitorPassRenameScreen(
    onClickContinue: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The Scaffold's padding goes on the Box so content avoids any area the Scaffold reserves; the
    // Box stacks its children, so the background image is drawn first and the column overlays it.
    Scaffold(modifier = modifier) { scaffoldPaddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues = scaffoldPaddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // FillWidth scales the image to the full width while keeping its aspect ratio, so its
            // height follows the drawable rather than the screen.
            Image(
                painter = painterResource(id = R.drawable.obtaria_background_gradient),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )

            // Only horizontal padding is set here; the gap above the content comes from the logo's
            // own top padding.
            Column(
                modifier = Modifier.padding(horizontal = AppTheme.spacing.sizes.large),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(id = R.drawable.logo_elnorel),
                    contentDescription = null,
                    modifier = Modifier.padding(top = AppTheme.spacing.sizes.large)
                )

                Text(
                    text = stringResource(id = R.string.obtaria_rename_title),
                    modifier = Modifier
                        .padding(top = AppTheme.spacing.sizes.xxLarge)
                        .horizontalGradient(
                            listOf(
                                Color(0xFF4800E1),
                                Color(0xFFFF06E6)
                            )
                        ),
                    style = AppTheme.typography.headline,
                )

                Text(
                    text = stringResource(id = R.string.obtaria_rename_message),
                    modifier = Modifier.padding(top = AppTheme.spacing.sizes.medium),
                    style = AppTheme.typography.bodyMedium
                )

                Image(
                    painter = painterResource(id = R.drawable.obtaria_icon_group),
                    contentDescription = null,
                    modifier = Modifier.padding(top = AppTheme.spacing.sizes.xxxLarge)
                )

                // The weighted spacer takes all leftover height in the column, which pushes the
                // button down to the bottom of the screen area.
                Spacer(modifier = Modifier.weight(1f))

                // The button centers itself horizontally, overriding the column's Start alignment,
                // and the bottom padding keeps it off the lower edge.
                PrimaryButton(
                    text = stringResource(id = R.string.Continue),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = AppTheme.spacing.sizes.xxLarge),
                    onClick = onClickContinue
                )
            }
        }
    }
}
