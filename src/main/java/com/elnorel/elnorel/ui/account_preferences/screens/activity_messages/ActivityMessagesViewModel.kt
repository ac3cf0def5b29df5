/*
 * Holds a tenant's notification and delivery channel toggles for an account preferences screen,
 * keeping a saved baseline beside an edited copy. When the tenant manager pushes a non-null
 * tenant, the listener copies its channel lists into flows, rebuilds both baseline and edit state
 * from them, and recomputes the dirty flag. The setters change only the edit copy. savePreferences
 * sends the edit copy to the repository and, on success, refetches tenants so the current-tenant
 * store gets the matching tenant. The listener is registered once at construction and removed in
 * onCleared.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.activity_messages

import app.repository.AccountPreferencesRepository
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.sys.base.BaseViewModel
import com.elnorel.elnorel.ui.account_preferences.ActivityIndicatorState
import com.elnorel.gql.type.TenantNotificationPreferenceEnum
import app.repository.GraphQLRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notificationpreferences.DeliveryChannelToggles
import notificationpreferences.NotificationChannelToggles
import notificationpreferences.NotificationPreferencesState
import tenants.BmxTenantManager
import tenants.CurrentTenantStore
import utils.Logger
import utils.sanitize

class ActivityMessagesViewModel(
    private val bmxTenantManager: BmxTenantManager,
    private val graphQLRepository: GraphQLRepository,
    private val accountPreferencesRepository: AccountPreferencesRepository
) : BaseViewModel() {
    override val logTag = ActivityMessagesViewModel::class.java.simpleName

    /**
     * Baseline built from the last tenant received; it stays null until a non-null tenant arrives.
     */
    private val _savedPreferences = MutableStateFlow<NotificationPreferencesState?>(null)
    /**
     * Edited state; while it is null, both setters leave it null.
     */
    private val _currentPreferences = MutableStateFlow<NotificationPreferencesState?>(null)

    private val _notificationChannels = MutableStateFlow<List<TenantNotificationPreferenceEnum>>(emptyList())
    val notificationChannels: StateFlow<List<TenantNotificationPreferenceEnum>> = _notificationChannels

    private val _availableChannels = MutableStateFlow<List<TenantNotificationPreferenceEnum>>(emptyList())
    val availableChannels: StateFlow<List<TenantNotificationPreferenceEnum>> = _availableChannels

    private val _hasChanges = MutableStateFlow(false)
    val hasChanges: StateFlow<Boolean> = _hasChanges

    private fun refreshNotificationChannels() {
        _notificationChannels.value = tenant?.details?.notificationPreferences?.notificationChannels ?: emptyList()
    }

    private fun refreshAvailableChannels() {
        _availableChannels.value = tenant?.details?.notificationPreferences?.availableChannels ?: emptyList()
    }

    /**
     * Turns the enum lists into booleans, so it must run after both refresh calls. For example,
     * notification channels [EMAIL] and available channels [NOTIFICATION, SMS] give notification
     * toggles notification=false, email=true and delivery toggles notification=true, email=false,
     * sms=true.
     */
    private fun rebuildPreferenceState() {
        val currentState =
            NotificationPreferencesState(
                notificationChannels = NotificationChannelToggles(
                    notification = _notificationChannels.value.contains(TenantNotificationPreferenceEnum.NOTIFICATION),
                    email = _notificationChannels.value.contains(TenantNotificationPreferenceEnum.EMAIL)
                ),
                deliveryChannels = DeliveryChannelToggles(
                    notification = _availableChannels.value.contains(TenantNotificationPreferenceEnum.NOTIFICATION),
                    email = _availableChannels.value.contains(TenantNotificationPreferenceEnum.EMAIL),
                    sms = _availableChannels.value.contains(TenantNotificationPreferenceEnum.SMS)
                )
            )
        _savedPreferences.value = currentState
        // Replacing both values drops any unsaved edits whenever a tenant update arrives.
        _currentPreferences.value  = currentState.copy()
    }

    private var tenant: BmxTenant? = null

    /**
     * A null tenant is ignored, so the last tenant and its state are kept.
     */
    private val tenantListener: (BmxTenant?) -> Unit = { bmxTenant ->
        if (bmxTenant != null) {
            Logger.e(logTag, "tenantListener update")
            tenant = bmxTenant
            refreshNotificationChannels()
            refreshAvailableChannels()
            rebuildPreferenceState()
            updateDirtyFlag()
        }
    }

    /**
     * Prevents a second registration and tells onCleared whether there is anything to unregister.
     */
    private var listenerRegistered: Boolean = false

    init {
        registerTenantListener()
    }

    private val _saveStatus = MutableStateFlow<ActivityIndicatorState?>(null)
    val saveStatus = _saveStatus.asStateFlow()

    fun clearSaveStatus() {
        _saveStatus.value = null
    }

    fun savePreferences() {
        // Set synchronously before the coroutine starts, so observers see Saving at once.
        _saveStatus.value = ActivityIndicatorState.Saving
        viewModelScope.launch {
            tenant?.let { tenant ->
                val preferences = _currentPreferences.value
                // Not cancellable, so the save and its status update always complete
                withContext(NonCancellable) {
                    // If the edited state is null, result stays null and the else branch reports
                    // Failed.
                    val result = preferences?.let {
                        accountPreferencesRepository.saveNotificationPreferences(
                            tenantId = tenant.id.sanitize(),
                            notificationChannel = it.notificationChannels,
                            deliveryChannel = it.deliveryChannels
                        )
                    }
                    if (result?.isSuccess == true) {
                        _saveStatus.value = ActivityIndicatorState.Saved
                        requestTenantUpdate()
                        // The baseline is not replaced here; it changes only when the listener
                        // rebuilds from a tenant.
                        _hasChanges.value = false
                    } else {
                        _saveStatus.value = ActivityIndicatorState.Failed
                    }
                }
            }
        }
    }

    private fun updateDirtyFlag() {
        // Compares by value, so edits that return every toggle to its loaded value clear the flag
        // again.
        _hasChanges.value = _currentPreferences.value != _savedPreferences.value
    }

    /**
     * Only NOTIFICATION and EMAIL change a toggle here. Any other value, such as SMS, leaves both
     * unchanged but still recomputes the dirty flag. For example, turning EMAIL off and then on
     * again ends equal to the baseline, so hasChanges becomes false.
     */
    fun setNotificationPreference(
        preference: TenantNotificationPreferenceEnum,
        value: Boolean
    ) {
        _currentPreferences.value = _currentPreferences.value?.let { current ->
            current.copy(
                notificationChannels = current.notificationChannels.copy(
                    notification = if (preference == TenantNotificationPreferenceEnum.NOTIFICATION) value else current.notificationChannels.notification,
                    email = if (preference == TenantNotificationPreferenceEnum.EMAIL) value else current.notificationChannels.email
                )
            )
        }
        updateDirtyFlag()
    }

    /**
     * Maps NOTIFICATION, EMAIL and SMS to their delivery toggles. Other values change nothing.
     */
    fun setDeliveryPreference(
        preference: TenantNotificationPreferenceEnum,
        value: Boolean
    ) {
        _currentPreferences.value = _currentPreferences.value?.let { current ->
            current.copy(
                deliveryChannels = current.deliveryChannels.copy(
                    notification = if (preference == TenantNotificationPreferenceEnum.NOTIFICATION) value else current.deliveryChannels.notification,
                    email = if (preference == TenantNotificationPreferenceEnum.EMAIL) value else current.deliveryChannels.email,
                    sms = if (preference == TenantNotificationPreferenceEnum.SMS) value else current.deliveryChannels.sms
                )
            )
        }
        updateDirtyFlag()
    }

    /**
     * NetworkOnly makes the fetch go to the network instead of reading the Apollo cache.
     */
    fun requestTenantUpdate() {
        launchSafely {
            // With no tenant loaded the id is empty, and the first fetched tenant is chosen
            // instead of one matched by id.
            val tenantId = tenant?.id.orEmpty()
            // Each emitted result is handled. A success with no matching tenant sets nothing, and
            // a failure rethrows its exception inside launchSafely.
            graphQLRepository.fetchTenants(FetchPolicy.NetworkOnly).collect {
                it.getOrNull()?.let { tenants ->
                    if (tenantId.isEmpty()) {
                        tenants.firstOrNull()
                    } else {
                        tenants.firstOrNull { tenant -> tenant.id == tenantId }
                    }?.let { matchedTenant ->
                        CurrentTenantStore.setCurrentTenant(matchedTenant)
                    }
                } ?: it.exceptionOrNull()?.let { throw it }
            }
        }
    }

    /**
     * Called only from init, so the listener is registered once per view model.
     */
    private fun registerTenantListener() {
        if (!listenerRegistered) {
            bmxTenantManager.register(tenantListener)
            listenerRegistered = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops the manager from calling a listener that still refers to this view
        // model.
        if (listenerRegistered) {
            bmxTenantManager.unregister(tenantListener)
            listenerRegistered = false
        }
    }
}
