/*
 * Renders a camera's detail page: a stateless body takes state and an event callback from a view
 * model and shows either Recordings and Live tabs or the Live tab alone. The Live tab embeds a
 * WebRTC view and hands the stream to a separate fullscreen activity, hiding the embedded view
 * while that activity is open. The Recordings tab drives one injected ExoPlayer through a
 * PlayerState of uninitialized, initialized or released. A lifecycle observer pauses, resumes or
 * resets that player, a media step loads the recording URL, and a fullscreen step passes URL and
 * position to another activity and seeks to the position it returns. Date and time pickers build a
 * search instant in the building's time zone, and previous/next buttons emit day events enabled by
 * the current sequence's neighbour file names.
 */
package com.elnorel.elnorel.feature.cameras

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.elnorel.elnorel.R
import com.fullstory.compose.fsMask
import app.component.HorizontalDivider.divider as SectionDivider
import component.header.BackAction
import component.header.BmxDetailsActionHeader as DetailsActionHeader
import logging3.AppLogger
import app.player.PlayerHolder
import app.player.PlayerState
import app.player.PlayerStateSaver
import app.support.DateTimeUtils
import theme.AppTheme
import theme.ThemeAccessor
import app.compose.cameras.CameraDetailViewState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/**
 * Camera Detail screen — Live (WebRTC) and Recordings tabs.
 *
 * Live tab: WebRTC video player with network status badge.
 * Recordings tab: filter by date/time, ExoPlayer for recorded clips.
 */

@Composable
fun CameraDetailScreen(
    cameraId: String,
    modifier: Modifier = Modifier,
    onClickGoBack: () -> Unit,
    model: CameraDetailViewModel = koinViewModel(parameters = { parametersOf(cameraId) }),
) {
    // Collects the view model's state flow as Compose state, so each new state recomposes this
    // screen.
    val state by model.state.collectAsState()
    // Until the loading states report ready, only a centered spinner is shown and the body, with
    // its tabs and players, is not composed at all.
    if (!state.loadingStates.isReady) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        // Calls the private overload, passing the connectivity flags separately and forwarding
        // every tab event to the view model's onEvent.
        CameraDetailScreen(
            modifier = modifier,
            viewState = state,
            isCameraOnline = state.isCameraOnline,
            isNetworkConnected = state.isNetworkConnected,
            onEvent = model::onEvent,
            onClickGoBack = onClickGoBack,
        )
    }
}

/**
 * Builds the themed scaffold with a back header, the tab row and the animated tab content; it owns
 * only the selected tab index, and everything else comes from viewState.
 */
@Composable
private fun CameraDetailScreen(
    modifier: Modifier = Modifier,
    viewState: CameraDetailViewState,
    isCameraOnline: Boolean,
    isNetworkConnected: Boolean,
    onEvent: (CameraDetailEvent) -> Unit,
    onClickGoBack: () -> Unit,
) {
    // Tab titles are resolved strings and also serve as the keys that choose which tab body is
    // drawn below.
    val recordingsTab = stringResource(R.string.recordings)
    val liveTab = stringResource(R.string.live)
    // Rebuilt only when showLiveOnly changes: normally Recordings is index 0 and Live index 1,
    // while live-only mode leaves Live alone at index 0.
    val tabs = remember(viewState.showLiveOnly) {
        if (viewState.showLiveOnly) listOf(liveTab) else listOf(recordingsTab, liveTab)
    }
    // Saved across configuration changes and process recreation; it starts at 0, which is
    // Recordings unless the screen is live-only.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // The saved index may point past the end when the tab list shrinks
    val selectedIndex = selectedTab.coerceAtMost(tabs.lastIndex)

    AppTheme {
        Scaffold(
            modifier = modifier,
            topBar = {
                DetailsActionHeader(
                    title = viewState.cameraName ?: stringResource(R.string.camera_details),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Transparent,
                    leadingAction = BackAction { onClickGoBack() },
                )
            },
            backgroundColor = ThemeAccessor.colors.background.primary,
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .background(ThemeAccessor.colors.background.primary, ThemeAccessor.shapes.container),
            ) {
                // Tabs
                TabRow(
                    selectedTabIndex = selectedIndex,
                    backgroundColor = ThemeAccessor.colors.background.primary,
                    contentColor = Color(0xFF6600FF),
                    indicator = { tabPositions ->
                        TabRowDefaults.Indicator(
                            modifier = Modifier
                                .tabIndicatorOffset(tabPositions[selectedIndex])
                                .height(3.dp),
                            color = Color(0xFF6600FF),
                        )
                    },
                    divider = {},
                ) {
                    // Each tab writes its own index into selectedTab; highlighting compares
                    // against the coerced selectedIndex, so a stale index never highlights a
                    // missing tab.
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedIndex == index,
                            onClick = { selectedTab = index },
                            text = {
                                Text(
                                    text = title,
                                    color = if (selectedIndex == index) Color(0xFF6600FF) else Color.Gray,
                                    fontWeight = FontWeight.Medium,
                                    style = ThemeAccessor.typography.bodyBold,
                                )
                            },
                        )
                    }
                }

                // Tab content — only known tab names appear in `tabs`
                AnimatedContent(
                    targetState = tabs[selectedIndex],
                    transitionSpec = {
                        fadeIn() togetherWith fadeOut()
                    },
                ) { tabLabel ->
                    when (tabLabel) {
                        // The Recordings tab receives the whole viewState because it reads the
                        // URL, error, sequence, selected date, storage duration and time zone from
                        // it.
                        recordingsTab -> CameraRecordingTab(
                            isCameraOnline = isCameraOnline,
                            isNetworkConnected = isNetworkConnected,
                            viewState = viewState,
                            onEvent = onEvent,
                        )

                        // The live stream info pair is split into url and name; a missing pair
                        // yields empty strings rather than null.
                        liveTab -> CameraLiveTab(
                            url = viewState.liveStreamInfo?.first ?: "",
                            name = viewState.liveStreamInfo?.second ?: "",
                            isCameraOnline = isCameraOnline,
                            isNetworkConnected = isNetworkConnected,
                            showLiveOnly = viewState.showLiveOnlyMessage,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the WebRTC stream in a 16:9 box, or a network or camera offline message in its place, with
 * a status badge, a LIVE pill and an optional live-only note below.
 */
@Composable
private fun CameraLiveTab(
    url: String,
    name: String,
    isCameraOnline: Boolean,
    isNetworkConnected: Boolean,
    showLiveOnly: Boolean,
) {
    val mContext = LocalContext.current
    // True while the fullscreen live activity is open; saved, so a recreated screen keeps the
    // embedded view hidden until that activity returns.
    val mIsFullScreen = rememberSaveable { mutableStateOf(false) }

    // Any result from the fullscreen activity, whatever its code or data, clears the flag, which
    // lets the embedded WebRTC view render again.
    val fullscreenLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            AppLogger.instance.info(TAG_CAMERA_DETAIL, "Fullscreen activity returned, resetting isFullScreen=false")
            mIsFullScreen.value = false
        }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(ThemeAccessor.dimens.spacing.large),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Video Player
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF34343D))
                .fsMask(),
            contentAlignment = Alignment.Center,
        ) {
            // Checks run in order: no network wins over camera offline, and both replace the
            // player even when fullscreen is off.
            when {
                !isNetworkConnected -> NetworkUnavailableMessage()
                !isCameraOnline -> CameraOffline()
                // While fullscreen is open no branch matches, so the box holds only the badge and
                // the embedded stream is not composed.
                !mIsFullScreen.value -> {
                    AppLogger.instance.info(TAG_CAMERA_DETAIL, "Rendering embedded WebRtcWrapper")
                    // The fullscreen flag is set right after launching the activity; that removes
                    // this WebRtcWrapper from composition for as long as the activity is open.
                    WebRtcWrapper(
                        streamUrl = url,
                        authCookie = name,
                        onDisposed = {
                            AppLogger.instance.info(TAG_CAMERA_DETAIL, "onStreamEnded triggered")
                        },
                        isFullscreen = false,
                        onToggleFullScreen = { _ ->
                            AppLogger.instance.info(TAG_CAMERA_DETAIL, "Toggling to fullscreen")
                            fullscreenLauncher.launch(LiveCameraPlayerActivity.createIntent(mContext, url, name))
                            mIsFullScreen.value = true
                        },
                    )
                }
            }

            // Network Status Badge
            NetworkStatusBadge(
                modifier = Modifier
                    .padding(ThemeAccessor.dimens.spacing.small)
                    .align(Alignment.TopEnd),
                isOnline = isNetworkConnected && isCameraOnline,
            )
        }

        Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.large))

        // LIVE Indicator
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = ThemeAccessor.dimens.spacing.extraLarge),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // The pill background switches between two colours on the same network-and-camera
            // condition that the badge uses.
            Text(
                text = stringResource(R.string.live),
                color = Color.White,
                modifier = Modifier
                    .background(
                        if (isNetworkConnected && isCameraOnline) Color(0xFFFF3B30) else Color(0xFF4B4B58),
                        RoundedCornerShape(50),
                    )
                    .padding(
                        horizontal = ThemeAccessor.dimens.spacing.medium,
                        vertical = ThemeAccessor.dimens.spacing.extraSmall,
                    ),
                maxLines = 1,
                style = ThemeAccessor.typography.labelBold,
            )
        }

        Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.large))

        // Shown only when the view state asks for the live-only message, independently of whether
        // the Recordings tab is hidden.
        if (showLiveOnly) {
            Text(
                text = stringResource(R.string.cameras_live_streaming_only_message),
                modifier = Modifier
                    .padding(ThemeAccessor.dimens.spacing.large)
                    .fillMaxWidth(),
                color = ThemeAccessor.colors.palette.textMuted,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.body,
            )
        }
    }
}

/**
 * Ties the shared ExoPlayer to the recording URL and the host lifecycle, picks what the player box
 * shows from connectivity, error and loading state, and sends search and day navigation back to
 * the view model as events.
 */
@Composable
private fun CameraRecordingTab(
    isCameraOnline: Boolean,
    isNetworkConnected: Boolean,
    viewState: CameraDetailViewState,
    onEvent: (CameraDetailEvent) -> Unit,
) {
    // rememberUpdatedState keeps the latest recordingUrl in a State object; url below is read from
    // it on each composition.
    val urlState = rememberUpdatedState(viewState.recordingUrl)

    // The player comes from the DI container rather than being created here, and nothing in this
    // tab releases it; the steps below only stop, clear, pause or reload it.
    val playerHolder = koinInject<PlayerHolder>()
    val player = playerHolder.player

    // Saved with PlayerStateSaver so the player state survives recreation; it starts
    // uninitialized, which makes PrepareMediaItem load the URL on first composition.
    val playerState = rememberSaveable(stateSaver = PlayerStateSaver.saver) {
        mutableStateOf<PlayerState>(PlayerState.UninitializedState)
    }

    val url = urlState.value
    // True only when a URL exists and the player has been prepared with media.
    val isMediaReady = url != null && playerState.value is PlayerState.InitializedState
    val hasError = viewState.errorMessage != null

    // Set by the player's fullscreen icon; HandleFullscreenIntent reacts to it and clears it when
    // the fullscreen activity returns.
    var isFullScreen by rememberSaveable { mutableStateOf(false) }

    // Observe lifecycle
    ObservePlayerLifecycle(player, playerState.value) { playerState.value = it }

    // Prepare MediaItem
    PrepareMediaItem(player, url, playerState.value) { playerState.value = it }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(ThemeAccessor.dimens.spacing.large),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Video Player
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF34343D)),
            contentAlignment = Alignment.Center,
        ) {
            // Loading covers both the view model fetching and the player not being initialized, so
            // an uninitialized or released player shows the spinner.
            val isLoading = viewState.isLoading || playerState.value != PlayerState.InitializedState
            // Branch order matters: network, camera, error, then loading. With an initialized
            // player but a null URL, neither isLoading nor isMediaReady holds and the box shows
            // only the badge.
            when {
                !isNetworkConnected -> NetworkUnavailableMessage()
                !isCameraOnline -> CameraOffline()
                hasError -> NoRecordingPlaceholder(stringResource(R.string.cameras_no_recordings_available_message))
                isLoading -> CircularProgressIndicator()
                // The icon callback passed here sets isFullScreen, which starts the fullscreen
                // launch in HandleFullscreenIntent.
                isMediaReady -> {
                    ExoPlayerView(player) {
                        isFullScreen = true
                    }
                }
            }

            // Network Status Badge
            NetworkStatusBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(ThemeAccessor.dimens.spacing.small),
                isOnline = isNetworkConnected && isCameraOnline,
            )
        }

        Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.small))

        // Only an explicit hasMatch of false shows the closest-video notice; a null sequence or a
        // true value hides it.
        if (viewState.sequence?.hasMatch == false) {
            Text(
                text = stringResource(R.string.cameras_closest_video_found_message),
                modifier = Modifier
                    .padding(bottom = ThemeAccessor.dimens.spacing.small)
                    .fillMaxWidth(),
                color = Color.Red,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.body,
            )
            Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.extraSmall))
        }

        // Recording Search Controls
        RecordingSearchControls(
            date = viewState.selectedDate ?: Date(),
            recordingDays = viewState.storageDuration,
            timeZoneId = viewState.buildingTimeZoneId,
            onDateTimeChange = { date ->
                onEvent(CameraDetailEvent.SearchWithDate(date))
            },
        )

        SectionDivider(modifier = Modifier.padding(vertical = ThemeAccessor.dimens.spacing.small))

        // Navigation Buttons
        RecordingNavButtons(
            onPrevious = { onEvent(CameraDetailEvent.PreviousDay) },
            onNext = { onEvent(CameraDetailEvent.NextDay) },
            hasPrevious = !viewState.sequence?.previousFilename.isNullOrEmpty(),
            hasNext = !viewState.sequence?.nextFilename.isNullOrEmpty(),
        )
    }

    // Handle Fullscreen if requested
    HandleFullscreenIntent(isFullScreen, { isFullScreen = it }, url, player)
}

@Composable
private fun ExoPlayerView(
    player: ExoPlayer,
    onBack: () -> Unit,
) {
    val playerViewState = remember { mutableStateOf<ToggleablePlayerView?>(null) }

    Box {
        AndroidView(
            factory = { ctx ->
                ToggleablePlayerView(ctx).apply {
                    playerViewState.value = this
                    this.player = player
                    setShowPreviousButton(false)
                    setShowNextButton(false)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        IconButton(
            onClick = {
                playerViewState.value?.hideController()
                onBack()
            },
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(ThemeAccessor.dimens.spacing.small)
                .background(Color.Black.copy(alpha = 0.4f), CircleShape),
        ) {
            Icon(
                imageVector = Icons.Default.Fullscreen,
                contentDescription = null,
                tint = Color.White,
            )
        }
    }
}

/**
 * Keeps an editable day (startDate) and time (endDate) locally, seeded from date, and on Search
 * merges them through DateTimeUtils into one Date in the building zone.
 */
@Composable
private fun RecordingSearchControls(
    date: Date,
    recordingDays: Int,
    timeZoneId: String?,
    onDateTimeChange: (Date) -> Unit,
) {
    // A null building zone falls back to UTC for the pickers, the labels and the combine step
    // alike.
    val effectiveTimeZoneId = timeZoneId ?: "UTC"
    val selectedTimeZone = TimeZone.getTimeZone(effectiveTimeZoneId)

    // Keyed on date and zone, so a new selected date from the view model resets both local values.
    // This one is midnight of date's day in that zone: a date at 14:30 gives 00:00 of the same
    // day.
    val startDate = rememberSaveable(date, selectedTimeZone) {
        mutableStateOf(
            Calendar.getInstance(selectedTimeZone).apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.time,
        )
    }
    // Same keys; keeps the full instant of date, so the time button starts at the currently
    // selected time, for example 14:30.
    val endDate = rememberSaveable(date, selectedTimeZone) {
        mutableStateOf(
            Calendar.getInstance(selectedTimeZone).apply {
                time = date
            }.time,
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Picking a day replaces only startDate; endDate keeps its time of day for the combine
        // step.
        DateButton(
            date = startDate.value,
            recordingDays = recordingDays,
            timeZone = selectedTimeZone,
            onDateChange = { startDate.value = it },
        )

        // Weights 1 and 6 split the leftover width, keeping the time button near the date button
        // and pushing Search to the far end.
        Spacer(modifier = Modifier.weight(1f))

        TimeButton(
            date = endDate.value,
            startDate = startDate.value,
            timeZone = selectedTimeZone,
            onTimeChange = { endDate.value = it },
        )

        Spacer(modifier = Modifier.weight(6f))

        // Nothing reaches the view model until Search is tapped; the pickers alone only change
        // local state.
        Button(
            onClick = {
                onDateTimeChange(
                    DateTimeUtils.combineDateAndTime(startDate.value, endDate.value, effectiveTimeZoneId),
                )
            },
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = ThemeAccessor.colors.palette.accent,
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(
                horizontal = ThemeAccessor.dimens.spacing.medium,
                vertical = ThemeAccessor.dimens.spacing.small,
            ),
        ) {
            Text(text = stringResource(R.string.search))
        }
    }
}

/**
 * Shows the chosen day formatted in the given zone and opens a date picker bounded by
 * recordingDays before now and by now.
 */
@Composable
private fun DateButton(
    date: Date,
    recordingDays: Int,
    timeZone: TimeZone,
    onDateChange: (Date) -> Unit,
) {
    val context = LocalContext.current
    // Recreated when date or zone changes; supplies the year, month and day the picker opens on.
    val calendar = remember(date, timeZone) {
        Calendar.getInstance(timeZone).apply {
            time = date
        }
    }
    // Cached per zone and set to that zone, so the label shows the day as seen in the building
    // zone rather than the device zone.
    val formatter = remember(timeZone) {
        SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).apply {
            this.timeZone = timeZone
        }
    }
    val label = formatter.format(date)

    // The picker callback rebuilds midnight of the picked day in the zone, the same form
    // RecordingSearchControls uses for startDate.
    OutlinedButton(
        onClick = {
            val now = Calendar.getInstance(timeZone)
            val minDate = Calendar.getInstance(timeZone).apply {
                // With recordingDays of 7 the earliest selectable day is seven days before now and
                // the latest is today; with 0 only today can be picked.
                add(Calendar.DAY_OF_YEAR, -recordingDays)
            }
            DatePickerDialog(
                context,
                R.style.DateTimePicker,
                { _, year, month, dayOfMonth ->
                    onDateChange(
                        Calendar.getInstance(timeZone).apply {
                            set(year, month, dayOfMonth)
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }.time,
                    )
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
            ).apply {
                // Both bounds are set before show(), so the dialog opens already limited.
                datePicker.minDate = minDate.timeInMillis
                datePicker.maxDate = now.timeInMillis
            }.show()
        },
        shape = RoundedCornerShape(6.dp),
        border = BorderStroke(0.dp, Color.Transparent),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFF787880).copy(alpha = 0.12f),
            contentColor = ThemeAccessor.colors.dateTimeButton.content,
        ),
        contentPadding = PaddingValues(
            horizontal = ThemeAccessor.dimens.spacing.medium,
            vertical = ThemeAccessor.dimens.spacing.small,
        ),
    ) {
        Text(text = label, fontSize = 14.sp)
    }
}

/**
 * Shows the chosen time of day and opens a 12-hour time picker; the picked hour and minute are
 * applied to startDate's day, and a future time on today is refused with a toast.
 */
@Composable
private fun TimeButton(
    date: Date,
    startDate: Date,
    timeZone: TimeZone,
    onTimeChange: (Date) -> Unit,
) {
    val context = LocalContext.current
    // The picker opens two minutes before date: a shown time of 10:05 opens the picker at 10:03.
    val calendar = remember(date, timeZone) {
        Calendar.getInstance(timeZone).apply {
            time = date
            add(Calendar.MINUTE, -2)
        }
    }
    val formatter = remember(timeZone) {
        // Formats 12-hour time with an AM/PM marker in the given zone, for example 2:30 PM.
        SimpleDateFormat("h:mm a", Locale.getDefault()).apply {
            this.timeZone = timeZone
        }
    }
    val label = formatter.format(date)

    OutlinedButton(
        onClick = {
            val now = Calendar.getInstance(timeZone)
            val selectedDate = Calendar.getInstance(timeZone).apply {
                // The day comes from startDate, not from date, so "today" here means the day
                // chosen in DateButton.
                time = startDate
            }
            val isSelectedDateToday = now.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR)

            TimePickerDialog(
                context,
                R.style.DateTimePicker,
                { _, hourOfDay, minute ->
                    val selectedTime = Calendar.getInstance(timeZone).apply {
                        // Builds the candidate on startDate's day with seconds and milliseconds
                        // zeroed.
                        time = startDate
                        set(Calendar.HOUR_OF_DAY, hourOfDay)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // Future times are refused only when the chosen day is today; on an earlier
                    // day any hour passes. At 09:00 today, picking 10:00 shows the toast and keeps
                    // the previous time.
                    if (isSelectedDateToday && selectedTime.after(now)) {
                        Toast.makeText(context, "Cannot select a future time.", Toast.LENGTH_SHORT).show()
                        return@TimePickerDialog
                    }
                    // The accepted value carries startDate's day; RecordingSearchControls stores
                    // it as endDate and combines it with startDate again on Search.
                    onTimeChange(selectedTime.time)
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false,
            ).show()
        },
        shape = RoundedCornerShape(6.dp),
        border = BorderStroke(0.dp, Color.Transparent),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFF787880).copy(alpha = 0.12f),
            contentColor = ThemeAccessor.colors.dateTimeButton.content,
        ),
        contentPadding = PaddingValues(
            horizontal = ThemeAccessor.dimens.spacing.medium,
            vertical = ThemeAccessor.dimens.spacing.small,
        ),
    ) {
        Text(text = label, fontSize = 14.sp)
    }
}

/**
 * Places previous-day and next-day buttons at the row's two ends; each is disabled when the
 * current sequence has no neighbour file name on that side.
 */
@Composable
private fun RecordingNavButtons(
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    hasPrevious: Boolean,
    hasNext: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(ThemeAccessor.dimens.spacing.medium),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons use a 500 ms cooldown, so a second tap within that time is ignored and only
        // one day event is sent.
        SeekButton(
            text = stringResource(R.string.previous),
            icon = Icons.Default.ChevronLeft,
            onClick = onPrevious,
            enabled = hasPrevious,
            durationMillis = 500L,
        )

        SeekButton(
            text = stringResource(R.string.next),
            iconEnd = Icons.Default.ChevronRight,
            onClick = onNext,
            enabled = hasNext,
            durationMillis = 500L,
        )
    }
}

/**
 * Calls onClick and then disables itself for durationMillis; optionally shows a leading icon, a
 * trailing icon and an upper-cased label.
 */
@Composable
private fun SeekButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isUpperCase: Boolean = false,
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    iconEnd: androidx.compose.ui.graphics.vector.ImageVector? = null,
    durationMillis: Long = 0L,
) {
    // Plain remember, not saved: recreating the screen clears the pending state.
    val isPending = remember { mutableStateOf(false) }

    // Restarts whenever isPending changes and clears the flag after the delay. Once it clears, the
    // effect runs again and sets false once more, which changes nothing; with durationMillis 0 the
    // button re-enables on the next frame.
    LaunchedEffect(isPending.value) {
        delay(durationMillis)
        isPending.value = false
    }

    // Enabled only when the caller allows it and no cooldown is pending; onClick runs before the
    // flag is set.
    Button(
        onClick = {
            onClick()
            isPending.value = true
        },
        modifier = modifier
            .height(34.dp)
            .defaultMinSize(minWidth = ButtonDefaults.MinWidth),
        enabled = enabled && !isPending.value,
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
        shape = ThemeAccessor.shapes.button,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = ThemeAccessor.colors.seekButton.background,
            contentColor = ThemeAccessor.colors.seekButton.content,
            disabledBackgroundColor = ThemeAccessor.colors.seekButton.disabledBackground,
            disabledContentColor = ThemeAccessor.colors.seekButton.disabledContent,
        ),
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.padding(end = ButtonDefaults.IconSpacing),
            )
        }
        // Upper-casing uses Locale.ROOT, so the result does not depend on the device language.
        Text(
            text = if (isUpperCase) text.uppercase(Locale.ROOT) else text,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = ThemeAccessor.typography.button.copy(lineHeight = 20.sp),
        )
        if (iconEnd != null) {
            Icon(
                imageVector = iconEnd,
                contentDescription = null,
                modifier = Modifier.padding(start = ButtonDefaults.IconSpacing),
            )
        }
    }
}

/**
 * Pill badge with a white background in both cases; only the label and text colour follow
 * isOnline.
 */
@Composable
private fun NetworkStatusBadge(
    modifier: Modifier = Modifier,
    isOnline: Boolean,
) {
    val bgColor: Color
    val textColor: Color
    val text: String
    if (isOnline) {
        bgColor = Color.White
        textColor = Color(0xFF00C853)
        text = stringResource(R.string.online)
    } else {
        bgColor = Color.White
        textColor = Color(0xFFFF3B30)
        text = stringResource(R.string.offline)
    }
    // Fixed at 64 by 28 dp regardless of label length.
    Surface(
        modifier = modifier
            .width(64.dp)
            .height(28.dp),
        shape = RoundedCornerShape(50),
        color = bgColor,
        elevation = 4.dp,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = textColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.labelBold,
            )
        }
    }
}

/**
 * Offline icon centered inside the player box.
 */
@Composable
private fun CameraOffline() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_camera_offline),
            contentDescription = "Video Unavailable",
            modifier = Modifier.size(64.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Connection-error panel: a heading, an image filling the remaining height, and explanatory text.
 */
@Composable
private fun NetworkUnavailableMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF34343D))
            .padding(ThemeAccessor.dimens.spacing.medium),
    ) {
        Text(
            text = stringResource(R.string.connection_error),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            style = ThemeAccessor.typography.headline,
        )
        // weight(1f) lets the image take the height left between the two texts within the parent
        // box.
        Image(
            painter = painterResource(id = R.drawable.ic_connection_error),
            contentDescription = null,
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterHorizontally)
                .padding(vertical = ThemeAccessor.dimens.spacing.large),
        )
        Text(
            text = stringResource(R.string.cameras_no_internet_available),
            color = Color.White,
            style = ThemeAccessor.typography.body,
        )
    }
}

/**
 * Centered icon above a red message, shown when viewState carries an error message.
 */
@Composable
private fun NoRecordingPlaceholder(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(ThemeAccessor.dimens.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Default.VideocamOff,
            contentDescription = null,
            tint = Color.Gray,
            modifier = Modifier.size(ThemeAccessor.dimens.iconSize.large),
        )
        Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.small))
        Text(
            text = message,
            color = Color.Red,
            textAlign = TextAlign.Center,
            style = ThemeAccessor.typography.body,
        )
    }
}

/**
 * Orchestrates the fullscreen intent launch for the video player.
 */
@Composable
private fun HandleFullscreenIntent(
    isFullScreen: Boolean,
    onFullScreenChange: (Boolean) -> Unit,
    url: String?,
    player: ExoPlayer,
) {
    val context = LocalContext.current

    // Reads END_POSITION from the returned intent: no intent gives null and a missing extra gives
    // -1, and both skip the seek. The fullscreen flag is cleared in every case.
    val playerIntentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // Sync position back from fullscreen player
        val endPosition = result.data?.getLongExtra("END_POSITION", -1L)
        if (endPosition != null && endPosition >= 0) {
            player.seekTo(endPosition)
        }
        // Reset state in embedded composable when returning
        onFullScreenChange(false)
    }

    // Runs when isFullScreen or url changes; a true flag with a URL launches the activity once per
    // change, and clearing the flag re-runs the effect without doing anything.
    LaunchedEffect(isFullScreen, url) {
        if (isFullScreen && url != null) {
            val intent = Intent(context, CameraPlayerActivity::class.java).apply {
                putExtra("RECORDING_URL", url)
                // Sends the embedded player's position at launch time; the END_POSITION returned
                // by the activity is applied by the result handler above.
                putExtra("START_POSITION", player.currentPosition)
            }
            playerIntentLauncher.launch(intent)
        }
    }
}

/**
 * Keeps the player in step with the host lifecycle: pauses a prepared clip on pause, resumes it on
 * resume, and on leaving composition stops and clears a released player or pauses a prepared one.
 */
@Composable
private fun ObservePlayerLifecycle(
    player: ExoPlayer,
    playerState: PlayerState,
    onStateChange: (PlayerState) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // Only lifecycleOwner is the key, so the observer and onDispose read the latest playerState
    // through currentPlayerState rather than the one passed in when this effect started.
    val currentPlayerState by rememberUpdatedState(playerState)
    // Keyed on the owner alone, so one observer is registered; a new owner runs onDispose,
    // removing the old observer before the new one is added.
    DisposableEffect(lifecycleOwner) {
        // Set when ON_PAUSE pauses a playing clip, so ON_RESUME plays it again.
        var playOnResume = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A released player is moved back to uninitialized so media can be loaded again;
                // otherwise playback restarts only if ON_PAUSE paused it while it was set to play.
                Lifecycle.Event.ON_RESUME -> {
                    if (currentPlayerState is PlayerState.ReleasedState) {
                        onStateChange(PlayerState.UninitializedState)
                    } else if (playOnResume) {
                        player.play()
                    }
                    // Cleared on every resume, so a later resume does not restart a clip that was
                    // already paused before the host paused.
                    playOnResume = false
                }
                Lifecycle.Event.ON_PAUSE -> {
                    if (currentPlayerState is PlayerState.InitializedState) {
                        // playWhenReady is read before pause() changes it, so the flag records
                        // whether the clip was playing.
                        playOnResume = player.playWhenReady
                        player.pause()
                    }
                }
                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Runs when the owner changes or the tab leaves composition, for example on switching to
        // Live.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (currentPlayerState is PlayerState.ReleasedState) {
                player.stop()
                player.clearMediaItems()
                onStateChange(PlayerState.UninitializedState)
            } else if (currentPlayerState is PlayerState.InitializedState) {
                player.pause()
            }
        }
    }
}

/**
 * Loads the recording URL into the shared player according to the current PlayerState and reports
 * state changes through onStateChange.
 */
@Composable
private fun PrepareMediaItem(
    player: ExoPlayer,
    url: String?,
    playerState: PlayerState,
    onStateChange: (PlayerState) -> Unit,
) {
    // Keyed on url only: the playerState used is the one from the composition where url last
    // changed, and a state change alone does not restart this block.
    LaunchedEffect(url) {
        if (url != null) {
            when (playerState) {
                // Released only resets the state to uninitialized here; no media is set in this
                // pass.
                PlayerState.ReleasedState -> {
                    onStateChange(PlayerState.UninitializedState)
                }
                PlayerState.UninitializedState -> {
                    // setMediaItem then prepare; the state is reported as initialized as soon as
                    // prepare() returns, which is before buffering finishes.
                    player.setMediaItem(MediaItem.fromUri(url))
                    player.prepare()
                    onStateChange(PlayerState.InitializedState)
                }
                PlayerState.InitializedState -> {
                    // Compares the loaded item's URI string with url, so the same URL does not
                    // reload and reset playback while a different one replaces the item; no
                    // current item gives null and also reloads.
                    val currentUrl = player.currentMediaItem?.localConfiguration?.uri?.toString()
                    if (currentUrl != url) {
                        player.setMediaItem(MediaItem.fromUri(url))
                        player.prepare()
                    }
                }
            }
        }
    }
}

/**
 * Log tag used by the Live tab's AppLogger calls.
 */
private const val TAG_CAMERA_DETAIL = "CameraDetailScreen"
