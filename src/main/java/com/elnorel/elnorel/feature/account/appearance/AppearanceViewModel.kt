/*
 * Holds the selected color mode for an appearance screen as a StateFlow. On creation it reads the
 * stored mode into the state. setColorMode applies and commits a new mode, mirrors it into the
 * state, then records an analytics event and a log line.
 */
package com.elnorel.elnorel.feature.account.appearance

import analytics.ColorModeAnalytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.Logger2
import appearance.AppearanceState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import theme2.NightModeReader
import theme2.NightModeUseCase

class AppearanceViewModel(
    private val changeColorModeUseCase: NightModeUseCase,
    private val getColorModeUseCase: NightModeReader,
    private val logColorModeChangedUseCase: ColorModeAnalytics
) : ViewModel() {

    private val mutableColorMode: MutableStateFlow<AppearanceState> = MutableStateFlow(AppearanceState())
    val colorMode: StateFlow<AppearanceState> = mutableColorMode

    init {
        viewModelScope.launch {
            mutableColorMode.update { mode -> mode.copy(colorMode = getColorModeUseCase.getMode()) }
        }
    }

    fun setColorMode(nightMode: Int) {
        viewModelScope.launch {
            // Apply and then commit before updating the state, so the value setColorMode exposes
            // changes only after the use case has been given the new mode.
            changeColorModeUseCase.applyNightMode(state = NightModeUseCase.NightModeState(nightMode))
            changeColorModeUseCase.commit()
            mutableColorMode.update { colorMode ->
                colorMode.copy(colorMode = nightMode)
            }
            logColorModeChangedUseCase.logColorModeChanged(nightMode)
            Logger2.info("AppearanceViewModel", "color mode changed to: $nightMode")
        }
    }
}
