/*
 * Drives the camera detail screen with a reducer: private loaders and the public onEvent turn
 * repository data, tenant data and user actions into ViewerEvent values sent through stateReducer,
 * and reducer folds each one into a new CameraDetailViewState copy. Construction runs in a fixed
 * order: camera info, then the initial date with its first recordings fetch, then live stream
 * info, then a connectivity subscription. A recording lookup turns the selected date into a UTC
 * timestamp string, fetches a recording sequence, and then fetches a URL for its current filename.
 */
package com.elnorel.elnorel.feature.cameras

import analytics.events.startOfToday
import androidx.lifecycle.viewModelScope
import app.compose.cameras.CameraDetailViewState
import app.support.DateTimeUtils
import app.support.TenantHolder
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.CameraRepository
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.DoorLogRepository

/**
 * The connectivity source is used only inside init, so it is not kept as a field.
 */
class CameraDetailViewModel(
    private val cameraId: String,
    private val cameraRepository: CameraRepository,
    networkMonitor: DoorLogRepository,
) : BaseViewModel<CameraDetailViewState, ViewerEvent>(
    initialState = CameraDetailViewState()
) {
    /**
     * setInitialDate already launches a recordings fetch before loadCamera runs, yet the
     * CameraRecordingsLoaded branch of reducer reads the building time zone that loadCamera sends.
     */
    init {
        showCameraInfo()
        setInitialDate()
        loadCamera()

        // Every emitted connectivity value becomes a SetIsNetworkConnected event, and collection
        // ends when viewModelScope is cancelled.
        networkMonitor.networkConnectivity()
            .onEach { connected ->
                stateReducer.onEvent(
                    ViewerEvent.SetIsNetworkConnected(connected)
                )
            }
            .launchIn(viewModelScope)
    }

    /**
     * Builds a new formatter on each call and renders the instant in UTC to the minute, so an
     * instant at 09:30 UTC yields the date, two hyphens, then 09-30, whatever the device zone is.
     */
    private fun formatDate(date: Date): String {
        val format = SimpleDateFormat(
            "yyyy-MM-dd--HH-mm",
            Locale.US
        )

        format.timeZone = TimeZone.getTimeZone("UTC")

        return format.format(date)
    }

    /**
     * Reads the camera again rather than reusing the lookup from showCameraInfo. The stream URL
     * and the cookie must both be non-null; otherwise one Error event is sent and the building
     * time zone is never set.
     */
    private fun loadCamera() {
         val camera = cameraRepository.getCameraById(cameraId)
        val currentTenant = TenantHolder.getCurrentTenant()
        val timeZoneId = currentTenant?.building?.timeZone

        if (camera != null && camera.videoStream != null && camera.videoCookie != null) {
            stateReducer.onEvent(
                ViewerEvent.SetLiveStreamInfo(camera.videoStream, camera.videoCookie)
            )
            // The zone id can still be null here when the tenant or its building is missing, and
            // parseDate then uses UTC.
            stateReducer.onEvent(ViewerEvent.SetBuildingTimeZone(timeZoneId))
        } else {
            stateReducer.onEvent(
                ViewerEvent.Error("Missing camera stream")
            )
        }
    }

    /**
     * Moves the calendar returned by startOfToday back two minutes, stores that as the selected
     * date and loads recordings for it at once.
     */
    private fun setInitialDate() {
        val calendar = Calendar.getInstance().startOfToday().apply {
            add(Calendar.MINUTE, -2)
        }
        AppLogger.getUiLogger().logInfo(
            "CameraDetailViewModel",
            "Setting initial date to: ${formatDate(calendar.time)}"
        )
        stateReducer.onEvent(ViewerEvent.SetSelectedDate(calendar.time))
        loadRecordings(calendar.time)
    }



    /**
     * A missing camera is not treated as an error here: it gives a null name, offline status, zero
     * storage and no recording access, which the reducer turns into live-only mode.
     */
    private fun showCameraInfo() {
        val camera = cameraRepository.getCameraById(cameraId)
        stateReducer.onEvent(
            ViewerEvent.SetCameraName(
                name = camera?.name,
                isCameraOnline = camera?.isOnline ?: false,
                storageDuration = camera?.storageDuration ?: 0,
                canViewRecordings = camera?.canViewRecordings ?: false
            )
        )
    }

    /**
     * A null date only logs an error and returns without sending Loading, so isLoading keeps its
     * previous value.
     */
    private fun loadRecordings(date: Date?) {
        val selectedDate = date ?: run {
            AppLogger.getUiLogger().logErrorMessage(
                "CameraDetailViewModel",
                "Selected date is null, cannot load recordings"
            )
            return
        }

        // In the reducer, Loading also clears any earlier error message.
        stateReducer.onEvent(ViewerEvent.Loading(true))

        AppLogger.getUiLogger()
            .logInfo("CameraDetailViewModel", "Selected Date (raw): $selectedDate")

        val formattedDate = formatDate(selectedDate)
        AppLogger.getUiLogger()
            .logInfo("CameraDetailViewModel", "Formatted for API: $formattedDate")

        // Every exception inside the coroutine, from the tenant lookup through both repository
        // calls, reaches the catch block, which logs it and sends an Error event with the
        // exception message or "Unknown error".
        viewModelScope.launch {
            try {
                val tenant = TenantHolder.getCurrentTenant()
                val buildingId = tenant?.building?.guid

                // With no building guid, no request is made, and the Error event also resets
                // isLoading to false.
                if (buildingId == null) {
                    stateReducer.onEvent(ViewerEvent.Error("Missing building ID"))
                    return@launch
                }

                // The selected date is passed as both the date and the time part, along with the
                // building time zone, and the result is then formatted in UTC for the request.
                val combinedDate = DateTimeUtils.combineDateAndTime(
                    selectedDate,
                    selectedDate,
                    tenant!!.building!!.timeZone
                )
                val formattedDate = formatDate(combinedDate)

                val sequence = cameraRepository.fetchRecordingSequence(buildingId, cameraId, formattedDate)

                val filename = sequence.currentFilename

                // A null or blank current filename gives nothing to request a URL for, so the
                // second call is skipped and an Error is shown.
                if (filename.isNullOrBlank()) {
                    stateReducer.onEvent(
                        ViewerEvent.Error("No recordings found for this time")
                    )
                    return@launch
                }

                // This request needs the filename from the sequence, so the two repository calls
                // must run in this order.
                val result = cameraRepository.fetchRecordingUrl(
                    buildingId = buildingId,
                    cameraId = cameraId,
                    filename = filename
                )

                // hasMatch is passed on so the reducer can choose between keeping the selected
                // date and taking one from the filename.
                stateReducer.onEvent(
                    ViewerEvent.CameraRecordingsLoaded(
                        sequence = sequence,
                        url = result.url,
                        hasMatch = sequence.hasMatch
                    )
                )
            } catch (e: Exception) {
                AppLogger.getUiLogger().logErrorMessage(
                    "CameraDetailViewModel",
                    "Error loading recordings",
                    e
                )
                stateReducer.onEvent(
                    ViewerEvent.Error(
                        e.localizedMessage ?: "Unknown error"
                    )
                )
            }
        }
    }

    /**
     * Parses the start of the text as a UTC timestamp to the second; only the leading part has to
     * match, and text that does not match yields null through the ParseException branch.
     */
    private fun parseDate(dateText: String?, timeZoneId: String?): Date? {
        val utcFormatter = SimpleDateFormat(
            "yyyy-MM-dd--HH-mm-ss",
            Locale.US
        )

        utcFormatter.timeZone = TimeZone.getTimeZone("UTC")

        // A null id selects UTC, and an id that TimeZone does not recognise gives GMT.
        val targetZone = TimeZone.getTimeZone(timeZoneId ?: "UTC")

        return try {
            utcFormatter.parse(dateText)?.let { parsedUtcDate ->
                val calendar = Calendar.getInstance(targetZone)
                calendar.timeInMillis = parsedUtcDate.time
                calendar.time
            }
        } catch (_: ParseException) {
            null
        }
    }

    /**
     * With no date selected yet, this only logs a warning. Otherwise it updates the selected date
     * and reloads, the same as the SearchWithDate path.
     */
    private fun shiftDate(days: Int) {
        val currentDate = state.value.selectedDate ?: run {
            AppLogger.getUiLogger().logWarningMessage(
                "CameraDetailViewModel",
                "Cannot shift date — selectedDate is null"
            )
            return
        }

        // The argument is added as days in the device's default zone, so -1 moves the date back
        // by one day.
        val newDate = Calendar.getInstance().apply {
            time = currentDate
            add(Calendar.DAY_OF_MONTH, days)
        }.time
        AppLogger.getUiLogger().logInfo(
            "CameraDetailViewModel",
            "Shifting date to: ${formatDate(newDate)} "
        )
        stateReducer.onEvent(ViewerEvent.SetSelectedDate(newDate))
        loadRecordings(newDate)
    }

    /**
     * Each branch returns a copy of the given state that changes only the fields it names, so
     * events arriving in any order leave unrelated fields as they were.
     */
    override fun reducer(
        state: CameraDetailViewState,
        event: ViewerEvent
    ): CameraDetailViewState =
        when (event) {

            is ViewerEvent.Loading -> {
                state.copy(
                    isLoading = event.isLoading,
                    errorMessage = null
                )
            }

            is ViewerEvent.CameraRecordingsLoaded -> {
                val sequence = event.sequence

                // When the server reports no exact match, the date comes from the returned
                // filename. If that cannot be parsed, the early return stores the sequence and URL
                // but leaves selectedDate untouched.
                val parsedDate =
                    if (!event.hasMatch) {
                        parseDate(sequence.currentFilename, state.buildingTimeZoneId)
                            ?: return state.copy(
                                isLoading = false,
                                sequence = sequence,
                                recordingUrl = event.url
                            )
                    } else {
                        // With a match, the date the user chose stays as it is.
                        state.selectedDate
                    }

                state.copy(
                    isLoading = false,
                    sequence = sequence,
                    recordingUrl = event.url,
                    selectedDate = parsedDate
                )
            }

            is ViewerEvent.Error -> {
                state.copy(
                    isLoading = false,
                    errorMessage = event.message,
                )
            }

            is ViewerEvent.SetSelectedDate -> {
                state.copy(
                    selectedDate = event.date
                )
            }

            is ViewerEvent.SetCameraName -> {
                // For example, storageDuration 0 with canViewRecordings true gives live-only with
                // a message, storageDuration 7 with canViewRecordings false gives live-only
                // without a message, and 7 with true gives neither.
                val showLiveOnly =
                    event.storageDuration == 0 ||
                            !event.canViewRecordings

                val showLiveOnlyMessage =
                    event.storageDuration == 0 &&
                            event.canViewRecordings

                state.copy(
                    cameraName = event.name,
                    isCameraOnline = event.isCameraOnline,
                    showLiveOnly = showLiveOnly,
                    showLiveOnlyMessage = showLiveOnlyMessage,
                    storageDuration = event.storageDuration,
                    loadingStates = state.loadingStates.copy(
                        isCameraInfoReady = true
                    )
                )
            }

            is ViewerEvent.SetLiveStreamInfo -> {
                // The URL and cookie are stored together as one pair. loadCamera sends this event
                // only when both are present, so isStreamInfoReady is never set for a partial
                // stream.
                state.copy(
                    liveStreamInfo = event.url to event.cookie,
                    loadingStates = state.loadingStates.copy(
                        isStreamInfoReady = true
                    )
                )
            }

            is ViewerEvent.SetBuildingTimeZone -> {
                state.copy(
                    buildingTimeZoneId = event.timeZoneId
                )
            }

            is ViewerEvent.SetIsNetworkConnected -> {
                state.copy(
                    isNetworkConnected = event.isConnected
                )
            }
        }

    /**
     * A search stores the chosen date and loads it directly, while NextDay and PreviousDay go
     * through shiftDate with +1 and -1.
     */
    fun onEvent(event: CameraDetailEvent) {
        when (event) {
            is CameraDetailEvent.SearchWithDate -> {
                AppLogger.getUiLogger().logInfo(
                    "CameraDetailViewModel",
                    "Date OnSearchClickedWithDate to: ${formatDate(event.date)} "
                )
                stateReducer.onEvent(ViewerEvent.SetSelectedDate(event.date))
                loadRecordings(event.date)
            }

            CameraDetailEvent.NextDay -> shiftDate(1)

            CameraDetailEvent.PreviousDay -> shiftDate(-1)


        }
    }
}
