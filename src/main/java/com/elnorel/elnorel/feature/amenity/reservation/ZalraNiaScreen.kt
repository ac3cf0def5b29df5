/*
 * Renders the review step of an amenity booking. It shows the chosen space, its rate and booked
 * duration, an optional total fee, and rows to change the date or time, with a button that submits
 * the request. ZalraNiaScreen collects the shared view model's state and turns the content's
 * callbacks into BookingSharedUiEvent.Dismiss events plus navigation. ZalraNiaContent keeps two
 * local flags for the discard and policy sheets and picks an overlay from submissionState: a
 * loading sheet while submitting, or a confirmation sheet after success or error. Until the state
 * holds an amenity and at least one timeslot, the body shows a loader and the bottom bar stays
 * empty.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.feature.amenity.utils.AmenityDateFormat
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxImageSet
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import java.util.concurrent.TimeUnit
import app.component.HorizontalDivider.divider as HorizontalDivider
import app.support.CurrencyFormatter
import theme.AppTheme as ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton as PrimaryButton
import app.ui.compose.BmxCircleLoader
import app.amenity.preview.formatTimeRange
import bottomsheet.BmxLoadingBottomSheet as LoadingBottomSheet
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose
import feature.amenity.component.AmenityBottomBar
import analytics.events.digitsOnly
import zalrania.ZalraNiaComposables
import r8.AmenityChevronItem
import reservation.DiscardReservationSheet as showDiscardReservationSheet
import reservation.DocumentsBottomSheet as showDocumentsSheet
import reservation.ReservationConfirmationBottomSheet as showReservationConfirmation

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun ZalraNiaContent(
    state: BookingSharedViewState,
    onResetSharedState: () -> Unit,
    onDiscard: () -> Unit,
    onEditDate: () -> Unit,
    onEditTime: () -> Unit,
    onSubmit: (BookingSharedUiEvent) -> Unit,
    onNavigateBack: () -> Unit,
    onResetAndNavigateBack: () -> Unit,
    onOpenReservationDetail: () -> Unit,
    onResetAndEditDate: () -> Unit,
    onClearSharedState: () -> Unit
) {
    val space = state.amenity
    // Sorting by start time lets first() give the earliest start and last() the latest end, which
    // the duration, the fee and the time-range row all depend on.
    val timeslots = state.selectedTimeslots.sortedBy { it.start.timeInMillis }
    // One flag gates both the body and the bottom bar. It also keeps first(), last() and the
    // non-null assertion in the body from running on an empty list or a null space.
    val hasData = space != null && timeslots.isNotEmpty()

    // These flags use plain remember, not rememberSaveable, so an open discard or policy sheet
    // closes if the composition is recreated, for example on a configuration change.
    var showDiscardDialog by remember { mutableStateOf(false) }
    var showPolicySheet by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current
    // One ScrollState goes to both the top bar and the scrolling body, so the bar reads the same
    // scroll position the body writes.
    val scrollState = rememberScrollState()

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        containerColor = ButterflyThemeAccessor.getColors().screenBackground,
        contentColor = ButterflyThemeAccessor.getColors().textPrimary,
        topBar = { ZalraNiaTopBar(scrollState, onNavigateBack) { showDiscardDialog = true } },
        bottomBar = { ReservationBottomBar(hasData, state, onSubmit) { showPolicySheet = true } },
        content = { paddings ->
            ZalraNiaBody(
                hasData = hasData,
                scrollState = scrollState,
                space = space,
                timeslots = timeslots,
                state = state,
                onEditDate = onEditDate,
                onEditTime = onEditTime,
                innerPadding = paddings
            )
        }
    )

    // On confirm, the flag is cleared before onDiscard runs; cancel just hides the sheet and
    // leaves the booking untouched.
    if (showDiscardDialog) {
        showDiscardReservationSheet(
            onDiscard = {
                showDiscardDialog = false
                onDiscard()
            },
            onCancel = { showDiscardDialog = false }
        )
    }

    // Policies come from the space, or an empty list when it is null. A policy whose url is blank
    // is ignored on click, so no URI is opened for it.
    if (showPolicySheet) {
        showDocumentsSheet(
            policies = space?.policies.orEmpty(),
            onPolicyClick = { policy -> policy.url.takeIf { it.isNotBlank() }?.let(uriHandler::openUri) },
            onDismiss = { showPolicySheet = false }
        )
    }

    // Success and error both show the confirmation sheet and differ only in isSuccess. Success is
    // matched by type and the others by identity. isReviewRequest falls back to false when there
    // is no space.
    when (val submissionState = state.submissionState) {
        is BookingSharedViewState.SubmissionState.SubmissionStateSuccess, BookingSharedViewState.SubmissionState.SubmissionStateError -> showReservationConfirmation(
            isSuccess = submissionState is BookingSharedViewState.SubmissionState.SubmissionStateSuccess,
            isReviewRequest = space?.reservationApprovalRequired ?: false,
            spaceName = space?.name,
            requestMessage = space?.reservationApprovalSubmissionMessage,
            onNavigateToHome = onResetAndNavigateBack,
            onNavigateToDetails = onOpenReservationDetail,
            onSelectDifferentTime = onResetAndEditDate,
            onClose = onClearSharedState,
            onDismiss = onResetSharedState
        )
        // While submitting, this loading sheet overlays the screen, and the bottom bar's button is
        // disabled from the same state.
        BookingSharedViewState.SubmissionState.SubmissionStateSubmitting -> {
            LoadingBottomSheet(
                message = stringResource(R.string.submitting)
            )
        }
        BookingSharedViewState.SubmissionState.SubmissionStateIdle -> Unit
    }
}

/**
 * Wires the shared view model to the stateless content. Every exit from the confirmation sheet
 * sends BookingSharedUiEvent.Dismiss first, so the shared submission state is reset before any
 * navigation.
 */
@Composable
fun ZalraNiaScreen(
    sharedViewModel: AmenityReservationSharedViewModel,
    onNavigateBack: () -> Unit,
    onEditDate: () -> Unit,
    onEditTime: () -> Unit,
    onDiscard: () -> Unit,
    onFinish: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value.
    val state by sharedViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    TrackScreenViewEffect(screenId = ScreenId.RESERVE_AMENITY_REVIEW)
    // System back calls onNavigateBack directly, like the top bar's back arrow, and does not open
    // the discard sheet.
    BackHandler(onBack = onNavigateBack)

    ZalraNiaContent(
        state = state,
        onResetSharedState = { sharedViewModel.handleUiEvent(BookingSharedUiEvent.Dismiss) },
        onDiscard = onDiscard,
        onEditDate = onEditDate,
        onEditTime = onEditTime,
        onSubmit = sharedViewModel::handleUiEvent,
        onNavigateBack = onNavigateBack,
        onResetAndNavigateBack = {
            sharedViewModel.handleUiEvent(BookingSharedUiEvent.Dismiss)
            onFinish()
        },
        onOpenReservationDetail = {
            val successState = state.submissionState as? BookingSharedViewState.SubmissionState.SubmissionStateSuccess
            successState?.reservation
                ?.id
                ?.let { reservationId ->
                    ReservationDetailRootActivity.start(
                        context,
                        isReservationFlow = true,
                        reservationId = reservationId.digitsOnly()
                    )
                    // The detail activity is started first, then shared state is reset and the
                    // flow finishes, so the flow is left behind once the detail screen is open.
                    sharedViewModel.handleUiEvent(BookingSharedUiEvent.Dismiss)
                    onFinish()
                }
        },
        onResetAndEditDate = {
            sharedViewModel.handleUiEvent(BookingSharedUiEvent.Dismiss)
            onEditDate()
        },
        onClearSharedState = {
            sharedViewModel.handleUiEvent(BookingSharedUiEvent.Dismiss)
        }
    )
}

/**
 * Builds one centered caption from three string resources. Only the middle part is clickable and
 * colored as a link, and its surrounding spaces fall inside the link span. The tag "rules" is not
 * read anywhere in this file; a tap simply calls onClick.
 */
@Composable
private fun RulesAndRegulationsText(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val rulesLink = LinkAnnotation.Clickable(
        tag = "rules",
        styles = TextLinkStyles(
            style = SpanStyle(
                color = ButterflyThemeAccessor.getColors().link.main
            )
        ),
        linkInteractionListener = { onClick() }
    )
    Text(
        text = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = ButterflyThemeAccessor.getColors().textPrimary
                )
            ) {
                append(stringResource(R.string.review_rules_and_regulations_1))
            }
            withLink(rulesLink) {
                append(" ")
                append(stringResource(R.string.review_rules_and_regulations_2))
                append(" ")
            }
            withStyle(
                style = SpanStyle(
                    color = ButterflyThemeAccessor.getColors().textPrimary
                )
            ) {
                append(stringResource(R.string.review_rules_and_regulations_3))
            }
        },
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = ButterflyThemeAccessor.getTypography().caption
    )
}

/**
 * Lays out a label on the left and a value pushed to the right edge by a weighted spacer.
 * highlight switches both texts to bodyHighlight and the value's color from textSecondary to
 * textPrimary.
 */
@Composable
private fun SummaryRow(
    label: String,
    value: String,
    highlight: Boolean = false
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = label,
            style = if (highlight) {
                ButterflyThemeAccessor.getTypography().bodyHighlight
            } else {
                ButterflyThemeAccessor.getTypography().label
            }
        )
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = value,
            color = if (highlight) {
                ButterflyThemeAccessor.getColors().textPrimary
            } else {
                ButterflyThemeAccessor.getColors().textSecondary
            },
            style = if (highlight) {
                ButterflyThemeAccessor.getTypography().bodyHighlight
            } else {
                ButterflyThemeAccessor.getTypography().body
            }
        )
    }
}

@Composable
private fun ThumbnailImage(imageSet: BmxImageSet) {
    // A blank small-size URL becomes null, so the image is handled as missing rather than
    // requested with an empty address.
    val imageData = imageSet.getUrlForSize(BmxImageSet.ImageSize.SMALL).takeIf(String::isNotBlank)

    // Width comes from the theme and height from the 1.5 aspect ratio, so a 96dp-wide thumbnail is
    // 64dp tall, clipped to the thumbnail shape.
    Box(
        modifier = Modifier
            .width(ButterflyThemeAccessor.getDimens().image.thumbnailWidth)
            .aspectRatio(1.5f)
            .clip(ButterflyThemeAccessor.getShapes().thumbnail),
        contentAlignment = Alignment.TopStart
    ) {
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageData)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            loading = ZalraNiaComposables.fallbackImageLambda,
            error = ZalraNiaComposables.errorImageLambda,
            contentScale = ContentScale.Crop
        )
    }
}

// Prorates the hourly or daily rate over the booked minutes.
private fun calculateFee(durationMillis: Long, space: BmxAmenitySpace): Long {
    // toMinutes truncates, so any leftover seconds in the duration are not billed.
    val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis)

    // Worked numbers: PER_HOUR at 1200 cents for 90 minutes gives 1200 / 60 * 90 = 1800. PER_DAY
    // at 4800 cents for 180 minutes gives 4800 / 1440 * 180 = 600. Fractional cents are dropped by
    // toLong.
    return when (space.rateType) {
        BmxAmenitySpace.RateType.PER_HOUR ->
            (space.reservationFeeCents.toDouble() / 60 * minutes).toLong()
        BmxAmenitySpace.RateType.PER_DAY ->
            (space.reservationFeeCents.toDouble() / (24 * 60) * minutes).toLong()
    }
}

@Composable
private fun formatDurationText(durationMillis: Long): String {
    // Under an hour, only minutes are shown, and zero gives the zero-minute plural. Otherwise 150
    // minutes becomes 2 hours plus 30 minutes, and 120 becomes just 2 hours.
    val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis).toInt()

    return if (totalMinutes < 60) {
        pluralStringResource(R.plurals.x_minutes, totalMinutes, totalMinutes)
    } else {
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        if (minutes == 0) {
            pluralStringResource(R.plurals.x_hours, hours, hours)
        } else {
            "${pluralStringResource(R.plurals.x_hours, hours, hours)} ${pluralStringResource(R.plurals.x_minutes, minutes, minutes)}"
        }
    }
}

@Composable
private fun formatRateText(space: BmxAmenitySpace): String {
    // The per-unit fee is formatted once and placed into the per-hour or per-day string that
    // matches the rate type.
    val amount = CurrencyFormatter.formatCents(space.reservationFeeCents.toLong())
    return when (space.rateType) {
        BmxAmenitySpace.RateType.PER_HOUR -> stringResource(R.string.amenity_page_cost_per_hour, amount)
        BmxAmenitySpace.RateType.PER_DAY -> stringResource(R.string.amenity_page_cost_per_day, amount)
    }
}

/**
 * HIDE_FEES never shows a total and DISPLAY_FEES always does, even at zero. RECORD_PAYMENTS shows
 * it only for a positive fee, and a null or any other strategy hides it.
 */
private fun shouldShowTotalFee(strategy: AmenityReservationsFeeStrategiesEnum?, feeCents: Int): Boolean {
    return when (strategy) {
        AmenityReservationsFeeStrategiesEnum.HIDE_FEES -> false
        AmenityReservationsFeeStrategiesEnum.DISPLAY_FEES -> true
        AmenityReservationsFeeStrategiesEnum.RECORD_PAYMENTS -> feeCents > 0
        else -> false
    }
}

@Composable
private fun ReservationInfoCard(
    space: BmxAmenitySpace,
    timeslots: List<BmxReservableTimeslot>,
    feeStrategy: AmenityReservationsFeeStrategiesEnum?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ButterflyThemeAccessor.getColors().surfaceContainer)
            .padding(ButterflyThemeAccessor.getDimens().spacing.large),
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.getDimens().spacing.medium),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            ThumbnailImage(imageSet = space.imageSet)
            Spacer(modifier = Modifier.size(ButterflyThemeAccessor.getDimens().spacing.small))
            Text(
                text = space.name.orEmpty(),
                modifier = Modifier.weight(1f),
                style = ButterflyThemeAccessor.getTypography().title
            )
        }

        // Duration spans the earliest start to the latest end, so slots 10:00–10:30 and
        // 10:30–11:00 give 60 minutes. This needs a non-empty list, which hasData guarantees.
        val durationMillis = timeslots.last().end.timeInMillis - timeslots.first().start.timeInMillis
        val rateText = formatRateText(space)
        val durationText = formatDurationText(durationMillis)
        // The check uses the space's per-unit fee. The shown total is that fee prorated over the
        // duration, and it is computed only when it will be displayed.
        val totalFeeText = if (shouldShowTotalFee(feeStrategy, space.reservationFeeCents)) {
            CurrencyFormatter.formatCents(calculateFee(durationMillis, space))
        } else {
            null
        }

        SummaryRow(label = stringResource(R.string.rate), value = rateText)
        SummaryRow(label = stringResource(R.string.duration), value = durationText)

        // The divider and highlighted total row appear only when a total was computed.
        totalFeeText?.let {
            HorizontalDivider()
            SummaryRow(
                label = stringResource(R.string.total),
                value = it,
                highlight = true
            )
        }
    }
}

@Composable
private fun ZalraNiaBody(
    hasData: Boolean,
    scrollState: ScrollState,
    space: BmxAmenitySpace?,
    timeslots: List<BmxReservableTimeslot>,
    state: BookingSharedViewState,
    onEditDate: () -> Unit,
    onEditTime: () -> Unit,
    innerPadding: PaddingValues
) {
    // Without data, this shows a centered loader inside the scaffold padding and returns before
    // any timeslot or space access.
    if (!hasData) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            BmxCircleLoader(Modifier.align(Alignment.Center))
        }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The non-null assertion depends on hasData being computed from this same space; passing
        // an inconsistent pair would throw here.
        ReservationInfoCard(space = space!!, timeslots = timeslots, feeStrategy = state.feeStrategy)
        // Shows the earliest slot's start date in the state's time zone; tapping it goes back to
        // date selection.
        AmenityChevronItem(
            text = AmenityDateFormat.FULL.format(
                timeslots.first().start,
                timeZone = state.timeZone
            ),
            onClick = onEditDate,
            icon = Icons.Filled.CalendarToday
        )
        HorizontalDivider()
        // Shows the range from the earliest start to the latest end in the same time zone; tapping
        // it goes back to time selection.
        AmenityChevronItem(
            text = formatTimeRange(
                start = timeslots.first().start,
                end = timeslots.last().end,
                tz = state.timeZone
            ),
            onClick = onEditTime,
            icon = Icons.Filled.Schedule
        )
    }
}

@Composable
private fun ZalraNiaTopBar(
    scrollState: ScrollState,
    onNavigateBack: () -> Unit,
    onDismiss: () -> Unit
) {
    // onDismiss is bound to the close button, which in the content opens the discard sheet.
    BmxTopBarWithBackAndClose(
        scrollState,
        title = stringResource(R.string.reservation_review_title),
        onCloseClick = onDismiss,
        onBackClick = onNavigateBack
    )
}

@Composable
private fun ReservationBottomBar(
    hasData: Boolean,
    state: BookingSharedViewState,
    onSubmit: (BookingSharedUiEvent) -> Unit,
    onShowPolicySheet: () -> Unit
) {
    // With no data, the bottom bar composes nothing, so submit cannot be pressed before the space
    // and timeslots exist.
    if (hasData) {
        AmenityBottomBar {
            ReservationBottomBarContent(
                space = state.amenity,
                onSubmit = onSubmit,
                submitting = state.submissionState is BookingSharedViewState.SubmissionState.SubmissionStateSubmitting,
                onShowPolicySheet = onShowPolicySheet
            )
        }
    }
}

@Composable
private fun ColumnScope.ReservationBottomBarContent(
    space: BmxAmenitySpace?,
    onSubmit: (BookingSharedUiEvent) -> Unit,
    submitting: Boolean,
    onShowPolicySheet: () -> Unit
) {
    val policies = space?.policies

    // The rules text appears only when the space has at least one policy, and a tap opens the
    // policy sheet in the content.
    if (policies.isNullOrEmpty().not()) {
        RulesAndRegulationsText(
            onClick = onShowPolicySheet
        )
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.getDimens().spacing.small))
    }

    PrimaryButton(
        text = stringResource(R.string.reservation_submit_request),
        onClick = { onSubmit(BookingSharedUiEvent.SubmitRequest) },
        enabled = !submitting
    )
}
