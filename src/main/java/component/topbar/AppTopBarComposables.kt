/*
 * Holds composable lambdas for top bars: a back-arrow icon tinted with the theme's primary text
 * colour and labelled from a string resource, and a column that stacks four AppTopBar variants
 * built from different mixes of title, icon and click handlers. Because the lambdas are stored in
 * object properties, each read returns the same lambda object.
 */
package component.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Create
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.elnorel.elnorel.R

import app.theme.ThemeAccessor

internal object AppTopBarComposables {
    /**
     * Public so callers can pass it wherever a composable slot for a back icon is expected; it
     * only draws the icon and handles no clicks itself.
     */
    val arrowBackIconLambda = @Composable { ArrowBackIconContent() }

    private val topBarContentLambda = @Composable { AppTopBarContent() }

    @Composable
    private fun AppTopBarContent() {
        // The gap between the stacked bars comes from the theme's small spacing value.
        Column(
            verticalArrangement = Arrangement.spacedBy(ThemeAccessor.dimens.spacing.small),
        ) {
            AppTopBar(title = "Title")
            AppTopBar(
                title = "Back Button",
                onBackButtonClick = ::onBackButtonClick,
            )
            AppTopBar(
                title = "Action Button",
                icon = Icons.Rounded.Create,
                onActionClick = ::onActionButtonClick,
            )
            AppTopBar(
                title = "Back and Action Buttons",
                onBackButtonClick = ::onBackAndActionBackClick,
                onActionClick = ::onBackAndActionActionClick,
            )
        }
    }

    private fun onBackButtonClick() {

    }

    private fun onActionButtonClick() {

    }

    private fun onBackAndActionBackClick() {

    }

    private fun onBackAndActionActionClick() {

    }

    @Composable
    private fun ArrowBackIconContent() {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.go_back),
            tint = ThemeAccessor.colors.text.primary,
        )
    }
}
