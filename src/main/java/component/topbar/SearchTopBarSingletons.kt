/*
 * Keeps composable lambdas as properties of one object, so each lambda is built once and keeps a
 * single reference wherever it is passed. The public search icon lambda draws the rounded search
 * glyph, padded from the start edge. The private lambdas show search fields and top bars with
 * fixed queries and empty callbacks, and each variant differs from its neighbour in one input. The
 * last column passes the accept-button lambda as the action icon slot of BmxTopBarWithActionIcon
 * and the search-field lambda as its addon slot, so those two lambdas are composed inside that
 * bar.
 */
package component.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.ThemeAccessor
import app.ui.button.BmxPrimaryIconButton
import com.elnorel.elnorel.component.top_bar.SearchTextField
import com.elnorel.elnorel.component.top_bar.TopBarSearchAddon
import com.elnorel.elnorel.component.top_bar.TopBarWithSearch

internal object SearchTopBarSingletons {
/**
 * Singleton lambda: searchIconContent
 */
val searchIconLambda: (@Composable () -> Unit) = {

    @Composable
    fun searchIconContent() {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it. No tint is passed, so the material3 default taken from the surrounding content color
        // applies, unlike the themed modal icons.
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            modifier = Modifier.padding(start = ThemeAccessor.dimens.spacing.small)
        )
    }
    searchIconContent()
}

/**
 * Singleton lambda: acceptButtonContent
 */
private val acceptButtonLambda: (@Composable () -> Unit) = {

    @Composable
    fun acceptButtonContent() {
        // The click handler is empty, so tapping the button has no effect.
        BmxPrimaryIconButton(
            onClick = {},
            imageVector = Icons.Default.Check,
            contentDescription = "Accept"
        )
    }
    acceptButtonContent()
}

/**
 * Singleton lambda: searchFieldContent
 */
private val searchFieldLambda: (@Composable () -> Unit) = {

    @Composable
    fun searchFieldContent() {
        // The query is fixed to an empty string and both callbacks are empty, so typed input does
        // not reach any state held here.
        TopBarSearchAddon(
            placeholder = "Search",
            searchQuery = "",
            onSearchChange = {},
            onClose = {},
            autoFocus = false
        )
    }
    searchFieldContent()
}

/**
 * Singleton lambda: searchFieldsContent
 */
private val searchFieldsColumnLambda: (@Composable () -> Unit) = {

    @Composable
    fun searchFieldsContent() {
        // The outer padding and the gap between items both use the theme's medium spacing. The two
        // fields differ only in their query, so an empty field is shown next to a filled one.
        Column(
            modifier = Modifier
                .padding(ThemeAccessor.dimens.spacing.medium),
            verticalArrangement = Arrangement.spacedBy(ThemeAccessor.dimens.spacing.medium),
            horizontalAlignment = Alignment.Start
        ) {
            SearchTextField(
                query = "",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Search",
                onQueryChange = {}
            )
            SearchTextField(
                query = "Search with text inputted",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Search",
                onQueryChange = {}
            )
        }
    }
    searchFieldsContent()
}

/**
 * Singleton lambda: searchBarsContent
 */
private val searchBarsLambda: (@Composable () -> Unit) = {

    @Composable
    fun searchBarsContent() {
            // Spacing here is a fixed 16.dp rather than a theme dimension, unlike the field column
            // above.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The first two bars pass an empty back handler, and the next two omit it, so that
                // parameter keeps its default. Each pair sets an empty query against a filled one,
                // and onCloseIconClick is null in all four.
                TopBarWithSearch(
                    title = "Search",
                    searchQuery = "",
                    onSearchChange = {},
                    onCloseIconClick = null,
                    onBackButtonClick = {},
                )
                TopBarWithSearch(
                    title = "Search",
                    searchQuery = "Search with text inputted",
                    onSearchChange = {},
                    onCloseIconClick = null,
                    onBackButtonClick = {},
                )
                TopBarWithSearch(
                    title = "Search without back",
                    searchQuery = "",
                    onSearchChange = {},
                    onCloseIconClick = null,
                )
                TopBarWithSearch(
                    title = "Search",
                    searchQuery = "Search without back with text inputted",
                    onSearchChange = {},
                    onCloseIconClick = null,
                )
                // TopBarSearchAddon - shown as an addon below a top bar with title and action button
                BmxTopBarWithActionIcon(
                    title = "TopBar with Search Addon",
                    actionIconContainer = acceptButtonLambda,
                    onBackButtonClick = null,
                    onAddonClick = {},
                    addonContainer = searchFieldLambda
                )
            }
    }
    searchBarsContent()
}
}
