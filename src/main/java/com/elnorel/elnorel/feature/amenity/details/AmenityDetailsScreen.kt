/*
 * Renders the details screen for one amenity. The entry composable gets a view model keyed on the
 * amenity id, collects its state and passes it to a stateless content composable. That composable
 * shows a loader, an error with retry, or the scrolling body, depending on the load status. The
 * body stacks a hero image, a details bar with a reservable tag, the description and policy links.
 * Reservation details and availability appear only when reservations are enabled. One scroll state
 * is shared by the top bar and the body. Fees, guest counts, durations and lead times become
 * localized strings here.
 */
package com.elnorel.elnorel.feature.amenity.details

import feature.amenity.component.AmenityBottomBar
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import button.PrimaryButton
import app.ui.button.BmxTextOnlyButton as TextOnlyButton
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope
import coil.request.ImageRequest
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewState.LoadStatus
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxImageSet
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.groupTimeRestrictions
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import app.component.HorizontalDivider.divider
import app.support.CurrencyFormatter.formatCents
import java.util.concurrent.TimeUnit
import app.ui.compose.BmxCircleLoader as CircleLoader
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import app.schedule.RecurringAccessTime
import theme.AppThemeAccessor
import topbar.TopBarWithBackAndClose

/**
 * Stateful entry point. The default model comes from Koin with amenityId as its parameter, so a
 * caller can pass its own model instead. Navigation and reserve go out through the caller's
 * callbacks, while retry goes to model::onEvent.
 */
@Composable
fun AmenityDetailsScreen(
    amenityId: String,
    onNavigateBack: () -> Unit,
    onClickReserve: () -> Unit,
    model: AmenityDetailsViewModel = koinViewModel(parameters = { parametersOf(amenityId) }),
) {
    // Collecting with the lifecycle follows state only while the lifecycle is at least STARTED, so
    // updates stop while the screen is stopped.
    val state by model.state.collectAsStateWithLifecycle()
    TrackScreenViewEffect(ScreenId.AMENITY_DETAILS)
    AmenityDetailsScreenContent(
        state = state,
        onNavigateBack = onNavigateBack,
        onClickReserve = onClickReserve,
        onEvent = model::onEvent,
    )
}

/**
 * Stateless body. All data arrives in state and all actions leave through the three callbacks, so
 * it can be driven without a view model.
 */
@Composable
private fun AmenityDetailsScreenContent(
    state: AmenityDetailsViewState,
    onNavigateBack: () -> Unit,
    onClickReserve: () -> Unit,
    onEvent: (AmenityDetailsAction) -> Unit,
) {
    val amenity = state.amenity
    // The title falls back to the generic page title whenever amenity is null, for example while
    // loading or after an error.
    val topBarTitle = amenity?.name ?: stringResource(R.string.amenity_page_title)
    // The same scroll state goes to the top bar and to AmenityContent's verticalScroll, so the top
    // bar receives the body's scroll position.
    val scrollState = rememberScrollState()

    Scaffold(
        topBar = {
            TopBarWithBackAndClose(
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                state = scrollState,
                title = topBarTitle,
                onBackClick = onNavigateBack,
            )
        },
        bottomBar = {
            if (amenity != null && amenity.isReservationsEnabled) {
                // The reserve bar exists only when an amenity is present and reservations are
                // enabled. It is the Scaffold's bottomBar, so innerPadding keeps the body clear of
                // it.
                AmenityBottomBar {
                    PrimaryButton(
                        label = stringResource(R.string.amenity_page_reserve_amenity),
                        onClick = onClickReserve,
                    )
                }
            }
        },
        backgroundColor = AppThemeAccessor.colors.screenBackground,
        contentColor = AppThemeAccessor.colors.onBackground,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // This when covers every LoadStatus value, so adding a status means adding a branch
            // here.
            when (state.loadStatus) {
                LoadStatus.LOADING -> CircleLoader(Modifier.align(Alignment.Center))
                // Retry sends the singleton RetryAmenityDetails action. Reloading is then up to
                // the view model, which updates state.
                LoadStatus.ERROR -> ErrorContent(onRetry = { onEvent(AmenityDetailsAction.RetryAmenityDetails.INSTANCE) })
                LoadStatus.LOADED -> {
                    val loadedAmenity = state.amenity
                    // A LOADED state with a null amenity draws nothing at all: no loader, no error
                    // and no body.
                    if (loadedAmenity != null) {
                        AmenityContent(loadedAmenity, state.feeStrategy, scrollState)
                    }
                }
            }
        }
    }
}

/**
 * Lays out the loaded amenity in one vertically scrolling column. Section order here is the order
 * on screen.
 */
@Composable
private fun AmenityContent(
    amenity: BmxAmenitySpace,
    feeStrategy: AmenityReservationsFeeStrategiesEnum?,
    scrollState: ScrollState,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeroImage(amenity.imageSet)
        AmenityDetailsBar(isReservable = amenity.isReservationsEnabled)

        // A blank description skips both the text and its trailing spacer, so there is no empty
        // gap.
        if (amenity.description.isNotBlank()) {
            Text(
                text = amenity.description,
                modifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.medium),
                style = AppThemeAccessor.typography.body,
            )
            Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.small))
        }

        // Policies come before the reservation-only block, so they show even for amenities that
        // cannot be reserved.
        PoliciesSection(amenity.policies)

        // This is the same flag that gates the reserve button, so the details, availability and
        // the button appear or hide together.
        if (amenity.isReservationsEnabled) {
            SectionDivider()
            ReservationDetailsSection(amenity, feeStrategy)
            SectionDivider()
            AvailabilitySection(amenity)
            Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.medium))
        }

        Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.large))
    }
}

/**
 * Shows the section title with the reservable tag at its end, padded on all sides by medium
 * spacing.
 */
@Composable
private fun AmenityDetailsBar(isReservable: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppThemeAccessor.dimens.spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = AppThemeAccessor.dimens.spacing.medium,
                    vertical = AppThemeAccessor.dimens.spacing.medium,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes weight 1f, which pushes the tag to the end of the row and lets a
            // long title wrap before the tag.
            Text(
                text = stringResource(R.string.amenity_page_details_title),
                modifier = Modifier.weight(1f),
                style = AppThemeAccessor.typography.sectionTitle,
            )
            ReservableTag(isReservable = isReservable)
        }
    }
}

@Composable
private fun ReservableTag(isReservable: Boolean) {
    val colors = AppThemeAccessor.colors
    val dimens = AppThemeAccessor.dimens
    // RoundedCornerShape(50) means 50 percent corners, which gives a pill shape at any size.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(colors.inactiveBackground)
            .padding(
                horizontal = dimens.spacing.vertical,
                vertical = dimens.spacing.extraSmall,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shows one of two labels depending on isReservable. The tag itself is drawn in both
        // cases.
        Text(
            text = if (isReservable) {
                stringResource(R.string.amenities_list_reservable)
            } else {
                stringResource(R.string.amenity_page_not_reservable)
            },
            style = AppThemeAccessor.typography.label,
        )
    }
}

/**
 * Writes the reservation rules as a title, an optional fee line, then bullet lines for guests,
 * maximum duration and lead times.
 */
@Composable
private fun ReservationDetailsSection(
    amenity: BmxAmenitySpace,
    feeStrategy: AmenityReservationsFeeStrategiesEnum?,
) {
    Text(
        text = stringResource(R.string.amenity_page_reservation_detail),
        modifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.medium),
        style = AppThemeAccessor.typography.sectionTitle,
    )
    Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.medium))

    // Fees are shown only for strategies that display or record payments.
    val displayFee = feeStrategy == AmenityReservationsFeeStrategiesEnum.DISPLAY_FEES ||
        feeStrategy == AmenityReservationsFeeStrategiesEnum.RECORD_PAYMENTS
    // A fee line needs both a fee-showing strategy and a positive fee. A null strategy, or a fee
    // of zero, hides it.
    if (displayFee && amenity.reservationFeeCents > 0) {
        val amount = formatCents(amenity.reservationFeeCents.toLong())
        // This when covers every RateType, so a new rate type needs its own string here.
        val rateText = when (amenity.rateType) {
            BmxAmenitySpace.RateType.PER_HOUR -> stringResource(R.string.amenity_page_cost_per_hour, amount)
            BmxAmenitySpace.RateType.PER_DAY -> stringResource(R.string.amenity_page_cost_per_day, amount)
        }
        Text(
            text = rateText,
            modifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.medium),
            style = AppThemeAccessor.typography.bodyHighlight,
        )
        Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.medium))
    }

    // Zero or negative occupancy hides the line. A value of 1 reads as no outside guests. For
    // example, 4 picks the plural form for 4 and also passes 4 as its format argument.
    if (amenity.maxOccupancy > 0) {
        val text = if (amenity.maxOccupancy == 1) {
            stringResource(R.string.amenity_page_no_outside_guests)
        } else {
            pluralStringResource(
                R.plurals.amenity_page_max_guests,
                amenity.maxOccupancy,
                amenity.maxOccupancy,
            )
        }
        BulletLine(text)
    }

    // This line always shows, because formatMaxDuration returns a no-maximum text when the
    // duration is zero or negative.
    BulletLine(formatMaxDuration(amenity))

    // Lead times are in seconds and are cut down to whole days. For example, 129600 s (36 h) shows
    // 1 day, and anything under 86400 s shows 0 days even though the line appears.
    if (amenity.minimumLeadTime > 0) {
        BulletLine(
            stringResource(
                R.string.amenity_details_min_lead_time,
                TimeUnit.SECONDS.toDays(amenity.minimumLeadTime.toLong()).toInt(),
            ),
        )
    }
    if (amenity.maximumLeadTime > 0) {
        BulletLine(
            stringResource(
                R.string.amenity_details_max_lead_time,
                TimeUnit.SECONDS.toDays(amenity.maximumLeadTime.toLong()).toInt(),
            ),
        )
    }
}

@Composable
private fun formatMaxDuration(amenity: BmxAmenitySpace): String {
    val maxDuration = amenity.maxReservationDurationMillis
    if (maxDuration <= 0) {
        return stringResource(R.string.amenity_page_no_max_time)
    }
    // Two or more whole hours are shown in hours, anything else in minutes.
    val maxHours = TimeUnit.MILLISECONDS.toHours(maxDuration).toInt()
    // Worked cases: 7,200,000 ms is exactly 2 h and shows 2 hours. 5,400,000 ms gives toHours 1,
    // which is under 2, so it shows 90 minutes. 9,000,000 ms gives 2 h but is not exact, so it
    // shows 150 minutes. 3,600,000 ms shows 60 minutes.
    val hasWholeHours = maxHours >= 2 && maxDuration == TimeUnit.HOURS.toMillis(maxHours.toLong())
    return if (hasWholeHours) {
        pluralStringResource(R.plurals.amenity_page_max_hours, maxHours, maxHours)
    } else {
        // The minutes count is truncated, so for example 90,500 ms shows 1 minute.
        stringResource(
            R.string.amenity_page_max_minutes,
            TimeUnit.MILLISECONDS.toMinutes(maxDuration).toInt(),
        )
    }
}

/**
 * The bullet and the text are separate Texts in a Row, so wrapped lines of a long text line up
 * after the bullet instead of under it.
 */
@Composable
private fun BulletLine(text: String) {
    Row(
        modifier = Modifier.padding(
            horizontal = AppThemeAccessor.dimens.spacing.medium,
            vertical = AppThemeAccessor.dimens.spacing.tiny,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text("• ", style = AppThemeAccessor.typography.body)
        Text(text = text, style = AppThemeAccessor.typography.body)
    }
}

@Composable
private fun AvailabilitySection(amenity: BmxAmenitySpace) {
    Text(
        text = stringResource(R.string.amenity_page_availability),
        modifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.medium),
        style = AppThemeAccessor.typography.sectionTitle,
    )
    Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.small))
    Text(
        text = stringResource(
            if (amenity.reservationApprovalRequired) {
                R.string.amenity_page_availability_manual_info
            } else {
                R.string.amenity_page_availability_auto_info
            },
        ),
        modifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.medium),
        style = AppThemeAccessor.typography.body,
    )
    // In inspection mode, fixed sample weekdays are shown, so the section has content without real
    // amenity data.
    val restrictions = when {
        LocalInspectionMode.current -> listOf(
            RecurringAccessTime("Mon", listOf("Available 24 hours")),
            RecurringAccessTime("Tue", listOf("Available 24 hours")),
            RecurringAccessTime("Wed", listOf("Available 24 hours")),
            RecurringAccessTime("Thu", listOf("Available 24 hours")),
            RecurringAccessTime("Fri", listOf("Available 24 hours")),
        )
        else -> amenity.timeRestrictions.orEmpty().groupTimeRestrictions()
    }
    // With no restrictions, the section ends after the approval text and adds no trailing spacer.
    if (restrictions.isEmpty()) return

    Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.medium))
    // Spacers go only between rows. The gap before the first row comes from the spacer above.
    restrictions.forEachIndexed { index, row ->
        if (index > 0) {
            Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.medium))
        }
        AvailabilityRow(row)
    }
}

@Composable
private fun AvailabilityRow(row: RecurringAccessTime) {
    Row(
        modifier = Modifier
            .padding(horizontal = AppThemeAccessor.dimens.spacing.medium)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each weekday is cut to its first two characters, so "Mon" becomes "Mo". The fixed width
        // keeps the time columns aligned across rows.
        Text(
            text = row.weekday.take(2),
            modifier = Modifier.width(AppThemeAccessor.dimens.spacing.huge),
            style = AppThemeAccessor.typography.bodyStrong,
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each time range entry gets its own line, converted with toString.
            row.timeRange.forEach { timeText ->
                Text(
                    text = timeText.toString(),
                    color = AppThemeAccessor.colors.secondaryText,
                    style = AppThemeAccessor.typography.body,
                )
            }
        }
    }
}

@Composable
private fun PoliciesSection(policies: List<BmxPolicyPdf>?) {
    // A null or empty list returns before anything is emitted, so the screen adds no spacing for
    // it.
    if (policies.isNullOrEmpty()) return
    val context = LocalContext.current
    // One modifier value is reused by every policy button.
    val buttonModifier = Modifier.padding(horizontal = AppThemeAccessor.dimens.spacing.extraSmall)
    // Each button opens the policy url through an ACTION_VIEW intent started from the current
    // context.
    policies.forEach { policy ->
        TextOnlyButton(
            text = policy.name,
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(policy.url))) },
            modifier = buttonModifier,
        )
    }
}

@Composable
private fun HeroImage(imageSet: BmxImageSet) {
    // A blank url becomes null data. Coil then ends in its error state, so errorPlaceholder shows
    // the fallback image instead of a request to an empty address.
    val url = imageSet.getUrlForSize(BmxImageSet.ImageSize.MEDIUM)
    SubcomposeAsyncImage(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f),
        model = ImageRequest.Builder(LocalContext.current)
            .data(if (url.isBlank()) null else url)
            .crossfade(true)
            .build(),
        contentDescription = stringResource(R.string.cd_amenity_list_image),
        contentScale = ContentScale.Crop,
        loading = AmenityDetailsComposables.loadingPlaceholder,
        error = AmenityDetailsComposables.errorPlaceholder,
    )
}

/**
 * Centers a failure message above a retry button and fills the area the loader would occupy.
 */
@Composable
private fun ErrorContent(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(AppThemeAccessor.dimens.spacing.large),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.reservation_loading_failed),
            style = AppThemeAccessor.typography.bodyStrong,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(AppThemeAccessor.dimens.spacing.large))
        PrimaryButton(
            label = stringResource(R.string.retry),
            onClick = onRetry,
        )
    }
}

/**
 * Decorative fallback, with no content description, cropped to fill the 16:9 hero box.
 */
@Composable
private fun AmenityFallbackImage() {
    Image(
        painter = painterResource(R.drawable.amenity_fallback),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Adds medium space above the divider and large space below it, separating the reservation
 * sections.
 */
@Composable
private fun SectionDivider() {
    divider(
        modifier = Modifier.padding(
            top = AppThemeAccessor.dimens.spacing.medium,
            bottom = AppThemeAccessor.dimens.spacing.large,
        ),
    )
}

/**
 * Holds the image slot lambdas as properties, so HeroImage passes the same instances on every
 * recomposition. The loader fills the hero box while loading, and the fallback image replaces it
 * on error.
 */
private object AmenityDetailsComposables {
    val loadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        {
            CircleLoader(modifier = Modifier.fillMaxSize())
        }
    val errorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        {
            AmenityFallbackImage()
        }
}
