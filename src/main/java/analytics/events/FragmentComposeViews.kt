/*
 * Builds ComposeViews for Fragments and opens the system location settings. The nullable builder
 * returns null when the fragment has no context. The other builder defaults to requireContext(),
 * which throws when the fragment is not attached.
 */
package analytics.events

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

/**
 * Creates a [ComposeView] using [Fragment.getContext] by default.
 * Returns null when no context is available.
 */
fun Fragment.createComposeViewOrNull(
    compositionStrategy: ViewCompositionStrategy = ViewCompositionStrategy.DisposeOnDetachedFromWindow,
    context: Context? = this.context,
    content: @Composable () -> Unit,
): ComposeView? = context?.let { ComposeView(it) }?.apply {
    setViewCompositionStrategy(compositionStrategy)
    setContent(content)
}

fun Fragment.openLocationSettings() {
    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    // Fragment.startActivity requires the fragment to be attached to a host.
    startActivity(myIntent)
}

/**
 * Creates a [ComposeView] using [Fragment.requireContext] by default.
 */
fun Fragment.createComposeView(
    compositionStrategy: ViewCompositionStrategy = ViewCompositionStrategy.DisposeOnDetachedFromWindow,
    context: Context = requireContext(),
    content: @Composable () -> Unit,
) = ComposeView(context).apply {
    // With the default DisposeOnDetachedFromWindow, the composition is disposed when the view
    // leaves its window.
    setViewCompositionStrategy(compositionStrategy)
    setContent(content)
}
