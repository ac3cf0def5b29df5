/*
 * Supplies the current user's email for the request details screen. email starts as an empty
 * string and is filled once, when the ViewModel is created, by a coroutine in viewModelScope that
 * asks the repository for the current user. A null user sets it to empty, and a result that does
 * not succeed leaves it unchanged.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import app.repository.AccountPreferencesRepository

class RequestDetailsViewModel(
    accountPreferencesRepository: AccountPreferencesRepository
) : ViewModel() {

    private val mutableEmail: MutableStateFlow<String> = MutableStateFlow("")
    val email: StateFlow<String> = mutableEmail

    init {
        viewModelScope.launch {
            accountPreferencesRepository.getCurrentUser().onSuccess {
                mutableEmail.update { _ -> it?.email ?: "" }
            }
        }
    }
}
