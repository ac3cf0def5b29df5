/*
 * Keeps composable slot contents for the camera detail screen as lambdas stored once on an object,
 * so each read of a property returns the same function instance. Three are public: a divider
 * placeholder, a white fullscreen icon and a one-line search label. The private ones render sample
 * camera detail content, a previous-seek button and recording search controls. The sample content
 * uses fixed values, and every callback goes to a private handler with an empty body, so events
 * from these composables change nothing.
 */
package app.compose.cameras

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.component.HorizontalDivider
import app.theme.ButterflyThemeAccessor as AppTheme
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.cameras.CameraDetailEvent
import com.elnorel.elnorel.feature.cameras.showCameraDetailContent
import com.elnorel.elnorel.feature.cameras.showRecordingSearchControls
import com.elnorel.elnorel.feature.cameras.showSeekButton
import java.util.Date

/**
 * Singleton composable instances used by the camera detail screen.
 */
object CameraDetailSingletons {

    // CameraDetailScreen slots
    val PlaceholderContent: @Composable () -> Unit = { PlaceholderContent() }

    /**
     * Differs from CameraDetailPreview only in rendering with isFullscreen set to true and in
     * routing its callbacks to its own empty handlers.
     */
    private val ExpandedCameraDetail: @Composable () -> Unit = { ExpandedCameraDetailContent() }

    private val CameraDetailPreview: @Composable () -> Unit = { CameraDetailPreviewContent() }

    // Seek button
    private val PreviousButton: @Composable () -> Unit = { PreviousButtonContent() }

    // Zone date picker
    private val ZoneDatePicker: @Composable () -> Unit = { ZoneDatePickerContent() }

    // Slot labels
    val FullscreenIcon: @Composable () -> Unit = { FullscreenIconContent() }

    /**
     * The RowScope receiver lets this be passed where a row-scoped content slot is expected; the
     * body itself does not use the scope.
     */
    val SearchButtonLabel: @Composable RowScope.() -> Unit = { SearchLabelContent() }

    // ── Sample-data composables ──────────────────────────────────────────────

    @Composable
    private fun CameraDetailPreviewContent() {
        // The four nulls and the false are positional and fill the parameters between selectedDate
        // and selectedIndex in declaration order, so reordering the constructor's parameters can
        // silently shift these values if the types still match.
        val state = CameraDetailViewState(
            cameraName = "Camera 1",
            cameraStatus = false,
            selectedDate = Date(),
            null,
            null,
            null,
            null,
            false,
            selectedIndex = 0,
            selectedRecording = null,
        )
        // Events and back clicks reach onCameraSelected and onCloseClick, which do nothing.
        showCameraDetailContent(
            state = state,
            isLoading = false,
            isFullscreen = false,
            onEvent = { onCameraSelected(it) },
            onBack = { onCloseClick() }
        )
    }

    @Composable
    private fun ZoneDatePickerContent() {
        // Passes fixed sample values; a picked date goes to onDateSelected, whose body is empty.
        showRecordingSearchControls(
            selectedDate = Date(),
            totalDuration = 30,
            currentTimeZoneId = "zoneId",
            onDateSelected = { onDateSelected(it) }
        )
    }

    // ── Slot composables ─────────────────────────────────────────────────────

    @Composable
    private fun PlaceholderContent() = HorizontalDivider.divider()

    @Composable
    private fun PreviousButtonContent() {
        // A click reaches onPreviousClick, which has an empty body.
        showSeekButton(
            contentDescription = "Previous",
            onClick = { onPreviousClick() }
        )
    }

    @Composable
    private fun FullscreenIconContent() = Icon(
        imageVector = Icons.Default.Fullscreen,
        contentDescription = "Enter Fullscreen",
        tint = Color.White
    )

    /**
     * stringResource can only be read during composition, so the label is a composable function
     * rather than a precomputed string.
     */
    @Composable
    private fun SearchLabelContent() = Text(
        text = stringResource(R.string.search),
        style = AppTheme.typography.button1,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun onCameraSelected(event: CameraDetailEvent) {
    }

    private fun onDateSelected(date: Date) {
    }

    private fun onCloseClick() {
    }

    private fun onPreviousClick() {
    }

    @Composable
    private fun ExpandedCameraDetailContent() {
        // Builds the same fixed sample state as CameraDetailPreviewContent.
        val state = CameraDetailViewState(
            cameraName = "Camera 1",
            cameraStatus = false,
            selectedDate = Date(),
            null,
            null,
            null,
            null,
            false,
            selectedIndex = 0,
            selectedRecording = null,
        )
        showCameraDetailContent(
            state = state,
            isLoading = false,
            isFullscreen = true,
            onEvent = { onExpandedCameraSelected(it) },
            onBack = { onExpandedClose() }
        )
    }

    private fun onExpandedCameraSelected(event: CameraDetailEvent) {
    }

    private fun onExpandedClose() {
    }

}
