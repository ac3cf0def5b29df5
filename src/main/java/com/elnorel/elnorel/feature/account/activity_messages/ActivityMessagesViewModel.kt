/*
 * Holds a user's door-open and message notification channel choices, taken from the current
 * tenant, and lets the UI toggle and save them. The tenant listener registered in init copies the
 * tenant's option lists into state flows. It then builds a saved snapshot and an edited copy of
 * the preferences and recomputes whether saving is possible. The toggle methods change only the
 * edited copy. savePreferences sends that copy to the repository, publishes an AccountAction
 * status, and on success refetches tenants from the network.
 */
package com.elnorel.elnorel.feature.account.activity_messages

import androidx.lifecycle.viewModelScope
import app.support.Logger2
import app.support.TenantStore
import account.terms.CallService
import account.terms.RequestService
import analytics.events.StringUtils
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.legacy.LegacyBaseViewModel
import com.elnorel.elnorel.feature.account.AccountAction
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum
import feature.activitymessages.DoorOpenPreference
import feature.activitymessages.MessagesPreferences
import feature.activitymessages.NotificationPreferences
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityMessagesViewModel(
    private val bmxTenantManager: TenantStore,
    private val graphQLRepository: CallService,
    private val accountPreferencesRepository: RequestService,
) : LegacyBaseViewModel() {
    override val tag: String = ActivityMessagesViewModel::class.java.simpleName

    private var tenant: BmxTenant? = null
    private var listening = false

    /**
     * savedPreferences holds the values last loaded from the tenant, and editedPreferences holds
     * the user's pending changes; canSave is true while the two are not equal.
     */
    private val savedPreferences = MutableStateFlow<NotificationPreferences?>(null)
    private val editedPreferences = MutableStateFlow<NotificationPreferences?>(null)

    private val _tenantOptions = MutableStateFlow<List<TenantNotificationPreferenceEnum>>(emptyList())
    val tenantOptionsState: StateFlow<List<TenantNotificationPreferenceEnum>> = _tenantOptions

    private val _accountOptions = MutableStateFlow<List<TenantNotificationPreferenceEnum>>(emptyList())
    val accountOptionsState: StateFlow<List<TenantNotificationPreferenceEnum>> = _accountOptions

    private val _canSave = MutableStateFlow(false)
    val canSaveState: StateFlow<Boolean> = _canSave

    /**
     * Null tenants are ignored. The order matters: updatePreferenceState reads the option flows
     * that the two load calls have just set, and updateCanSave compares the snapshots that
     * updatePreferenceState builds.
     */
    private val tenantListener: (BmxTenant?) -> Unit = {
        it?.let {
            Logger2.info(tag, "tenantListener update")
            tenant = it
            loadTenantOptions()
            loadAccountOptions()
            updatePreferenceState()
            updateCanSave()
        }
    }

    private fun updatePreferenceState() {
        val tenantOptions = _tenantOptions.value
        val accountOptions = _accountOptions.value
        // Example: door options [EMAIL] and message options [NOTIFICATION, SMS] give door flags
        // (false, true) and message flags (true, false, true).
        val notificationPreferences = NotificationPreferences(
            doorOpenPreference = DoorOpenPreference(
                tenantOptions.contains(TenantNotificationPreferenceEnum.NOTIFICATION),
                tenantOptions.contains(TenantNotificationPreferenceEnum.EMAIL),
            ),
            messagesPreferences = MessagesPreferences(
                accountOptions.contains(TenantNotificationPreferenceEnum.NOTIFICATION),
                accountOptions.contains(TenantNotificationPreferenceEnum.EMAIL),
                accountOptions.contains(TenantNotificationPreferenceEnum.SMS),
            )
        )
        savedPreferences.value = notificationPreferences
        // The edited value starts as a copy of the saved one, so canSave becomes false right after
        // each load.
        editedPreferences.value = notificationPreferences.copy()
    }

    private fun loadTenantOptions() {
        // A null at any level of the preference chain gives an empty list, so every door channel
        // then reads as disabled.
        _tenantOptions.value = tenant?.notificationPreference?.notificationPreferenceFragment?.doorOpen ?: emptyList()
    }

    private fun loadAccountOptions() {
        _accountOptions.value = tenant?.notificationPreference?.notificationPreferenceFragment?.message ?: emptyList()
    }

    init {
        registerTenantListener()
    }

    private fun registerTenantListener() {
        // The listening flag stops the listener from being registered more than once.
        if (!listening) {
            bmxTenantManager.observeTenantChanges(tenantListener)
            listening = true
        }
    }

    fun requestTenantUpdate() {
        launchDataLoad {
            // With no tenant loaded the id is empty, and TenantUpdateCollector then takes the
            // first fetched tenant.
            val tenantId = tenant?.id ?: ""
            graphQLRepository.fetchTenants(FetchPolicy.NetworkOnly)
                .collect(TenantUpdateCollector(tenantId))
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (listening) {
            bmxTenantManager.observeTenant(tenantListener)
            listening = false
        }
    }

    private fun updateCanSave() {
        _canSave.value = editedPreferences.value != savedPreferences.value
    }

    private val _saveStatus = MutableStateFlow<AccountAction?>(null)
    val saveStatusState = _saveStatus.asStateFlow()

    fun clearSaveStatus() {
        _saveStatus.value = null
    }

    fun savePreferences() {
        // The status is set to DismissAccount before the request starts, and it stays set until
        // clearSaveStatus resets it to null.
        _saveStatus.value = AccountAction.DismissAccount.INSTANCE
        viewModelScope.launch {
            tenant?.let { currentTenant ->
                val preferences = editedPreferences.value
                // Runs without cancellation so the save outcome is always reported.
                withContext(NonCancellable) {
                    // A null edited value and a failed result both count as failure, and both map
                    // to RefreshAccount.
                    val success = preferences?.let {
                        accountPreferencesRepository.updateAccessActivityNotifications(
                            tenantId = StringUtils.digitsOnly(currentTenant.id),
                            door = it.doorOpenPreference,
                            messages = it.messagesPreferences
                        ).isSuccess
                    } == true
                    when (success) {
                        true -> {
                            _saveStatus.value = AccountAction.ConfirmAccount.INSTANCE
                            // canSave is cleared directly here, because the saved snapshot is
                            // rebuilt only when a refreshed tenant reaches the listener.
                            requestTenantUpdate()
                            _canSave.value = false
                        }
                        else -> {
                            _saveStatus.value = AccountAction.RefreshAccount.INSTANCE
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only the door-open channels. NOTIFICATION replaces the first flag, EMAIL replaces
     * the second, and any other value leaves both flags as they were. Before any tenant has
     * loaded, the edited value is null and stays null.
     */
    fun updateNotificationPreference(
        preference: TenantNotificationPreferenceEnum,
        value: Boolean
    ) {
        editedPreferences.value = editedPreferences.value?.copy(
            doorOpenPreference = with (editedPreferences.value!!.doorOpenPreference) {
                copy(
                    if (preference == TenantNotificationPreferenceEnum.NOTIFICATION) value else isNotificationEnabled,
                    if (preference != TenantNotificationPreferenceEnum.EMAIL) isEmailEnabled else value
                )
            }
        )
        updateCanSave()
    }

    /**
     * Works like updateNotificationPreference but on the three message flags. For example, (SMS,
     * true) applied to (true, false, false) gives (true, false, true).
     */
    fun updateSmsPreference(
        preference: TenantNotificationPreferenceEnum,
        value: Boolean
    ) {
        editedPreferences.value = editedPreferences.value?.copy(
            messagesPreferences = with (editedPreferences.value!!.messagesPreferences) {
                copy(
                    if (preference == TenantNotificationPreferenceEnum.NOTIFICATION) value else isNotificationEnabled,
                    if (preference == TenantNotificationPreferenceEnum.EMAIL) value else isEmailEnabled,
                    if (preference != TenantNotificationPreferenceEnum.SMS) isSmsEnabled else value
                )
            }
        )
        updateCanSave()
    }
}
