/*
 * Keeps the list route's content as one stored lambda that shows CamerasListScreen and ignores the
 * back stack entry it receives.
 */
package app.compose.cameras

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.elnorel.elnorel.feature.cameras.CamerasListScreen

object CameraNavHostSingletons {

    val CameraListEntry: @Composable (NavBackStackEntry) -> Unit = { CameraListEntryContent(it) }

    @Composable
    private fun CameraListEntryContent(entry: NavBackStackEntry) {
        CamerasListScreen()
    }
}
