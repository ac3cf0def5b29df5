/*
 * Supplies the image placeholder slots and a sample rendering for the amenity details screen. The
 * two public lambdas match the loading and error slot types of Coil's SubcomposeAsyncImage. Both
 * slots draw the same fallback amenity image and ignore the painter state they receive. The
 * private preview builds a LOADED view state from fixed sample data and passes it to the shared
 * details content with empty callbacks.
 */
package com.elnorel.elnorel.feature.amenity.details

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewState.LoadStatus
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxAmenitySpace.RateType
import com.elnorel.elnorel.model.domain.BmxImageSet
import com.elnorel.elnorel.model.domain.BmxPanelTimeRestrictions
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

object AmenityDetailsComposables {
    /**
     * Kept as a lambda value so callers can pass it straight into the loading slot.
     */
    val loadingPlaceholder: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
        { loadingPlaceholderContent(it) }

    /**
     * Shows the same fallback as loading, so a failed image looks the same as one still in
     * progress, and no error detail is shown.
     */
    val errorPlaceholder: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
        { errorPlaceholderContent(it) }

    private val previewContent: @Composable () -> Unit = { preview() }

    @Composable
    private fun SubcomposeAsyncImageScope.loadingPlaceholderContent(
        state: AsyncImagePainter.State.Loading
    ) {
        showAmenityFallbackImage()
    }

    @Composable
    private fun SubcomposeAsyncImageScope.errorPlaceholderContent(
        state: AsyncImagePainter.State.Error
    ) {
        showAmenityFallbackImage()
    }

    @Composable
    private fun preview() {
        // Sample data only. The image set holds nothing but empty strings, and durationMax
        // evaluates to 365 * 24 * 60 * 60 = 31,536,000. The three panels give a weekday window, a
        // Saturday window and a Sunday window.
        val state = AmenityDetailsViewState(
            loadStatus = LoadStatus.LOADED,
            amenity = BmxAmenitySpace(
                id = "1",
                name = "Hotel California",
                capacity = 4,
                rateType = RateType.PER_HOUR,
                availabilityPolicyId = 1800,
                reservationPolicyId = 0,
                votesCount = 100,
                promoEnabled = true,
                images = BmxImageSet("", "", "", "", "", ""),
                description = "Such a lovely place. Such a lovely face.",
                durationMax = 365 * 24 * 60 * 60,
                policyPdfs = listOf(
                    BmxPolicyPdf(
                        filename = "ElnoRel Brand Guidelines",
                        remoteUrl = ""
                    )
                ),
                availabilityPanels = listOf(
                    BmxPanelTimeRestrictions(
                        startAt = "00:00",
                        endAt = "00:00",
                        days = listOf("mon","tue","wed","thu","fri")
                    ),
                    BmxPanelTimeRestrictions(
                        startAt = "00:00",
                        endAt = "18:00",
                        days = listOf("sat")
                    ),
                    BmxPanelTimeRestrictions(
                        startAt = "13:00",
                        endAt = "16:00",
                        days = listOf("sun")
                    )
                )
            ),
            feeStrategy = AmenityReservationsFeeStrategiesEnum.DISPLAY_FEES
        )

        // The callbacks do nothing, so the sample renders the loaded layout and no interaction has
        // any effect.
        showAmenityDetailsContent(
            state = state,
            onPrimaryAction = { },
            onSecondaryAction = { },
            onEvent = { }
        )
    }
}
