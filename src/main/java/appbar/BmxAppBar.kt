package appbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import component.topbar.AppTopBar

/**
 * The screen's app bar: the title, with a back button at its start when a navigation button is
 * given (the design system's AppTopBar).
 */
@Composable
fun BmxAppBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationButton: BmxAppBarDefaults.NavigationButton? = null,
) = AppTopBar(modifier = modifier, title = title, onBackButtonClick = navigationButton?.onClick)

object BmxAppBarDefaults {
    /** The app bar's back button: onClick runs when it is tapped. */
    class NavigationButton(val onClick: () -> Unit)
}
