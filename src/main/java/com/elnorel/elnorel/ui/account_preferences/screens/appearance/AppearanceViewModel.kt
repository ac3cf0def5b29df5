/*
 * Keeps the current color mode in a Channel held by a StateFlow for the screen to collect. On
 * creation it loads the stored mode through getColorModeUseCase. setColorMode saves a new mode
 * through changeColorModeUseCase, updates the state, then logs an analytics event. Both jobs run
 * in viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.appearance

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elnorel.elnorel.application.ElnoRelApplication

import colormode.Channel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import logging.Logger

import usecase.ChangeColorModeUseCase
import usecase.GetColorModeUseCase

class AppearanceViewModel(
    private val changeColorModeUseCase: ChangeColorModeUseCase,
    private val getColorModeUseCase: GetColorModeUseCase
) : ViewModel() {
    /**
     * Starts from a default Channel(), so collectors see that value until the init load finishes.
     */
    private val mutableState: MutableStateFlow<Channel> = MutableStateFlow(Channel())
    /**
     * Exposed as a read-only StateFlow, so only this class can write it.
     */
    val state: StateFlow<Channel> = mutableState

    init {
        viewModelScope.launch {
            mutableState.update { channel ->
                channel.withColorMode(getColorModeUseCase.execute())
            }
        }
    }

    fun setColorMode(colorMode: Int) {
        viewModelScope.launch {
            changeColorModeUseCase.execute(ChangeColorModeUseCase.Params(colorMode))
            // The state update below runs only after execute and commit both return. If either
            // throws, the coroutine ends and the state keeps the old mode.
            changeColorModeUseCase.commit()

            mutableState.update { channel ->
                channel.withColorMode(colorMode)
            }
            // The event name and the bundle key are the same string. The value is the raw int
            // mode, for example MODE_NIGHT_YES.
            val bundle = Bundle().apply {
                putInt("color_mode_changed", colorMode)
            }
            ElnoRelApplication.getAnalytics().logEvent("color_mode_changed", bundle)
            Logger.e("AppearanceViewModel", "color mode changed to: $colorMode")
        }
    }
}
