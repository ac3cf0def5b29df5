/*
 * Holds composable lambdas created once at file level: one calls an error sheet with a fixed
 * title, the other renders an empty column body.
 */
package bottomsheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

private val titleLambda: @Composable () -> Unit = {
    errorTitle()
}

internal val errorContentLambda: @Composable ColumnScope.() -> Unit = {
    errorContent()
}

@Composable
private fun errorTitle() {
    BmxErrorBottomSheet(
        title = "Oops. ",
    )
}

@Composable
private fun ColumnScope.errorContent() {
}
