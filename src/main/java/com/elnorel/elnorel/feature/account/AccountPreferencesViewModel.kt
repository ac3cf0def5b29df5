package com.elnorel.elnorel.feature.account

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.domain.model.MenuCategory
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.sys.base.BaseViewModel
import com.elnorel.elnorel.utils.logScreenViewWithBundle
import com.elnorel.gql.type.TenantCallPreferenceEnum
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.ChangePhoneNumberRepository
import com.elnorel.elnorel.legacy.preferences.changephone.otp.data.ChangePhoneOtpRepository
import tenant.BmxTenantManager
import app.support.TenantStore
import app.repository.AccountPreferencesRepository
import app.repository.GraphQLRepository
import mfa.MfaSetupManager
import userrepository.UserRepositoryGql
import dispatchers.DispatcherProvider
import logging.Logger
import events.Event
import menu.MenuItem
import password.PasswordFormState
import country.findDefaultCountry

class AccountPreferencesViewModel(
    private val accountPreferencesRepository: AccountPreferencesRepository,
    private val changePhoneNumberRepository: ChangePhoneNumberRepository,
    private val changePhoneOtpRepository: ChangePhoneOtpRepository,
    private val graphQLRepository: GraphQLRepository,
    private val mfaSetupManager: MfaSetupManager,
    private val userRepositoryGql: UserRepositoryGql,
    private val dispatcherProvider: DispatcherProvider,
    private val bmxTenantManager: BmxTenantManager,
    private val defaultPrefs: SharedPreferences
) : BaseViewModel() {

    var currentTenant: BmxTenant? = null
        private set
    override val tag: String = AccountPreferencesViewModel::class.java.simpleName

    private val _userUiState =
        MutableStateFlow<CurrentUserState>(CurrentUserState.Loading)
    val userUiState: StateFlow<CurrentUserState> = _userUiState

    private val _activityIndicatorStateFlow = MutableStateFlow<ActivityIndicatorState?>(null)
    val activityIndicatorStateFlow = _activityIndicatorStateFlow.asStateFlow()

    private val _mfaIntentFlow = MutableStateFlow<Event<Intent>?>(null)
    val mfaIntentFlow = _mfaIntentFlow.asStateFlow()

    /**
     * Holds a failure until the data store emits a user, so readers never see a null value.
     */
    private val currentUserMutableStateFlow = MutableStateFlow<Result<BmxUser>>(
        Result.failure(NoSuchElementException("No current user data"))
    )
    val currentUserStateFlow: StateFlow<Result<BmxUser>> = currentUserMutableStateFlow

    private val _passwordErrorStateFlow = MutableStateFlow<String?>(null)
    val passwordErrorStateFlow: StateFlow<String?> = _passwordErrorStateFlow

    private val _passwordFormState = MutableStateFlow(PasswordFormState())
    val passwordFormState: StateFlow<PasswordFormState> = _passwordFormState

    /**
     * Loading is both the initial value and the value every reset returns to.
     */
    private var _phoneNumberResource = MutableLiveData<Resource>(Resource.loading())
    private var _otpResource = MutableLiveData<Resource>(Resource.loading())

    val callPreferenceState = MutableStateFlow<AccountSheet>(AccountSheet.HiddenSheet)

    private val _accountOptionsState =
        MutableStateFlow(listOf<MenuItem>())
    val accountOptionsState: StateFlow<List<MenuItem>> = _accountOptionsState

    private val _menuCategoryState = MutableStateFlow<AccountPreferenceEvent>(AccountPreferenceEvent.None)
    val menuCategoryState = _menuCategoryState.asStateFlow()

    private val _selectedCountry = MutableStateFlow<Any?>(null)
    private val selectedCountry = _selectedCountry.asStateFlow()

    private val _savedCallPreference = MutableStateFlow<TenantCallPreferenceEnum?>(null)
    val selectedCallPreference = MutableStateFlow<TenantCallPreferenceEnum?>(null)

    val doNotDisturbState = MutableStateFlow(false)

    /**
     * True only while the selected call preference differs from the last saved one. It starts as
     * false and only recomputes while something collects it.
     */
    val isSaveEnabled: StateFlow<Boolean> = combine(
        selectedCallPreference,
        _savedCallPreference
    ) { selected, saved ->
        selected != saved
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    val countryList by lazy {
        getCountryList()
    }

    /**
     * Null tenants are ignored. setTenant must run before refreshDoNotDisturb, which reads
     * currentTenant rather than the argument.
     */
    private val tenantListener: (BmxTenant?) -> Unit = { tenant ->
        if (tenant != null) {
            setTenant(tenant)
            initAccountOptions(tenant)
            refreshDoNotDisturb()
            requestCurrentUserGql()
        }
    }

    /**
     * The listener registered here is removed in onCleared. Keep the two paired, because the
     * listener captures this view model.
     */
    init {
        bmxTenantManager.addTenantListener(tenantListener)
        observeCurrentUserFromDataStore()
    }

    private fun getCountryList() = changePhoneNumberRepository.getCountries()

    private fun initAccountOptions(tenant: BmxTenant?) {
        viewModelScope.launch {
            val menuItems = mutableListOf<MenuItem>().apply {
                add(
                    MenuItem(
                        R.string.account_option_account,
                        MenuCategory.ACCOUNT
                    )
                )
                // My access is listed when either kind of access is present.
                if (tenant?.primaryAccess != null || tenant?.secondaryAccess != null) {
                    add(
                        MenuItem(
                            R.string.account_option_my_access,
                            MenuCategory.ACCOUNT
                        )
                    )
                }

                // The lock entry is added only when the lock list is non-null and non-empty.
                tenant?.building?.saltoLocks
                    .takeIf { locks -> locks?.isEmpty() == false }
                    ?.also {
                        add(
                            MenuItem(
                                R.string.account_option_salto_ks_lock,
                                MenuCategory.ACCOUNT
                            )
                        )
                    }

                add(
                    MenuItem(
                        R.string.account_option_preferences,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    MenuItem(
                        R.string.account_option_preferences_calls,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    MenuItem(
                        R.string.account_option_preferences_activity_messages,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    MenuItem(
                        R.string.account_option_preferences_away_message,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    MenuItem(
                        R.string.account_option_appearance,
                        MenuCategory.PREFERENCES
                    )
                )
            }

            _accountOptionsState.update { menuItems }
        }

        // The first read of countryList triggers the fetch from changePhoneNumberRepository.
        _selectedCountry.value = findDefaultCountry(countryList)
    }

    private fun observeCurrentUserFromDataStore() {
        viewModelScope.launch {
            accountPreferencesRepository.observeCurrentUser().collect { result ->
                result.onSuccess {
                    currentUserMutableStateFlow.value = result
                    // currentUserMutableStateFlow must be assigned before this, because
                    // updateCallPreference reads the user back from currentUserStateFlow.
                    result.getOrNull()?.let { user ->
                        updateCallPreference()
                        _userUiState.value = CurrentUserState.Success(user)
                    } ?: Logger.getInstance().warn(tag, "BmxUser not loaded!")
                }

                result.exceptionOrNull()?.let {
                    Logger.getInstance()
                        .error(tag, "DataStore user fetch error: ${it.localizedMessage}")
                    _userUiState.value = CurrentUserState.Error(it)
                }
            }
        }
    }

    /**
     * Always goes to the network. The fetched user is not pushed to the UI directly: it is written
     * to the data store, and observeCurrentUserFromDataStore publishes it.
     */
    private fun requestCurrentUserGql() {
        launchSafe {
            val flow = userRepositoryGql.getCurrentUser(FetchPolicy.NetworkOnly)
                .flowOn(dispatcherProvider.io())
            flow.collect { result ->
                result.getOrNull()?.also { user ->
                    Logger.getInstance().info(tag, "BmxUser fetched successfully.")
                    saveCurrentUserToDataStore(user)
                    // This returns only from the lambda for this emission, so collection continues
                    // with later emissions.
                    return@collect
                }
                // Errors are rethrown so launchSafe receives them instead of them being dropped
                // here.
                result.exceptionOrNull()?.also { error ->
                    throw error
                }
            }
        }
    }

    private fun requestTenantUpdate() {
        launchSafe {
            val tenantId = currentTenant?.id ?: ""
            val flow = graphQLRepository.fetchTenants(FetchPolicy.NetworkOnly)
            flow.collect { result ->
                val tenants = result.getOrNull()
                if (tenants != null) {
                    // Without a known tenant id the first tenant is taken
                    val tenant = if (tenantId.isNotEmpty()) {
                        tenants.firstOrNull { it.id == tenantId }
                    } else {
                        tenants.firstOrNull()
                    }
                    // If no tenant matches the known id and the result carries no error, nothing
                    // is stored.
                    if (tenant != null) {
                        TenantStore.setTenant(tenant)
                        return@collect
                    }
                }
                result.exceptionOrNull()?.also { error ->
                    throw error
                }
            }
        }
    }

    /**
     * Save failures are only logged, and the UI keeps the previous user.
     */
    private fun saveCurrentUserToDataStore(user: BmxUser) {
        viewModelScope.launch {
            try {
                accountPreferencesRepository.saveCurrentUser(user)
                Logger.getInstance().info(tag, "BmxUser saved to DataStore.")
            } catch (e: Exception) {
                Logger.getInstance().error(tag, e.message.toString())
            }
        }
    }

    /**
     * Any missing link in the tenant chain counts as do-not-disturb off.
     */
    private fun refreshDoNotDisturb() {
        // Any missing link in the tenant chain counts as do-not-disturb off.
        doNotDisturbState.value = currentTenant
            ?.details
            ?.settings
            ?.doNotDisturb
            ?: false
    }

    /**
     * Results arrive through the phone number resource. An exception puts it back to loading.
     */
    fun updateUsersPhoneNumber(phoneNumber: String) {
        viewModelScope.launch {
            try {
                changePhoneNumberRepository.changePhoneNumber(phoneNumber, getPhoneNumberResource())
            } catch (e: Exception) {
                getPhoneNumberResource().value = Resource.loading()
            }
        }
    }

    /**
     * Called on every user emission from the data store. It resets the selection to the saved
     * value, so any unsaved choice is discarded whenever the user reloads. A missing user or
     * preference becomes UNKNOWN__, so after the first load neither value is null.
     */
    private fun updateCallPreference() {
        val user = currentUserStateFlow.value.getOrNull()
        _savedCallPreference.value =
            user?.callPreference ?: TenantCallPreferenceEnum.UNKNOWN__
        selectedCallPreference.value = _savedCallPreference.value
    }

    fun selectCallPreference(newCallPreference: TenantCallPreferenceEnum) {
        selectedCallPreference.value = newCallPreference
    }

    fun saveVisitorCallPreference() {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = ActivityIndicatorState.Saving
            try {
                // A null selection throws here, and the catch reports it as Failed.
                val guestCallPreference = selectedCallPreference.value!!
                val result = accountPreferencesRepository.saveCallPreference(guestCallPreference)
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Saved
                    // Reloading the user resets the saved and selected values to the server's,
                    // which disables saving again.
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
                    Logger.getInstance().error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
            }
        }
    }

    fun updateUserPassword(currentPassword: String, newPassword: String, repeatNewPassword: String) {
        Logger.getInstance().info(tag, "updateUserPassword()")
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = ActivityIndicatorState.Saving
            // The previous error is cleared before the request so a stale message is not shown
            // during a retry.
            _passwordErrorStateFlow.value = null
            try {
                val result = accountPreferencesRepository.updatePassword(currentPassword, newPassword, repeatNewPassword)
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Saved
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
                    // The failure message is exposed as-is for the password screen to display.
                    _passwordErrorStateFlow.value = result.exceptionOrNull()?.message
                    Logger.getInstance().error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
            }
        }
    }

    fun updateUserName(firstName: String, lastName: String) {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = ActivityIndicatorState.Saving
            try {
                val result = accountPreferencesRepository.updateUserName(
                    firstName,
                    lastName,
                )
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Saved
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
                    Logger.getInstance().error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
            }
        }
    }

    fun clearPasswordError() {
        _passwordErrorStateFlow.value = null
        resetPasswordForm()
    }

    fun validatePasswordForm(newPassword: String, repeatNewPassword: String) {
        // Example: "Password1" passes with upper, lower and digit. "password_1" fails because
        // underscore is a word character, so it is not matched by \W and only lower and digit
        // count. Spaces do count as symbols.
        _passwordFormState.value = _passwordFormState.value.withValidation(
            hasMinLength = newPassword.length >= PASSWORD_MIN_LENGTH,
            // At least three of: uppercase letter, lowercase letter, digit, symbol
            hasMixedChars = Regex(
                "(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)|(?=.*[A-Z])(?=.*[a-z])(?=.*\\W)|(?=.*[A-Z])(?=.*\\d)(?=.*\\W)|(?=.*[a-z])(?=.*\\d)(?=.*\\W)"
            ).containsMatchIn(newPassword),
            passwordsMatches = newPassword.isNotEmpty() && newPassword == repeatNewPassword
        )
    }

    /**
     * Results arrive through the OTP resource. An exception puts it back to loading.
     */
    fun confirmOtp(oneTimePasscode: String) {
        viewModelScope.launch {
            try {
                changePhoneOtpRepository.confirmOtp(oneTimePasscode, getOtpResource())
            } catch (e: Exception) {
                getOtpResource().value = Resource.loading()
            }
        }
    }

    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return accountPreferencesRepository.getBooleanPreference(key, defaultValue)
    }

    /**
     * A missing environment preference counts as production.
     */
    fun isProdEnvironment(): Boolean {
        return defaultPrefs.getString(
            "pref_environment",
            AccountType.PROD.toString()
        ) == AccountType.PROD.toString()
    }

    fun isValidPhoneNumber(target: String, regionCode: String?): Boolean {
        return try {
            val util = PhoneNumberUtil.getInstance()
            // A null region defaults to "US". Any exception while parsing is logged and treated as
            // an invalid number.
            util.I(util.W(target, regionCode ?: "US"))
        } catch (e: Exception) {
            Logger.getInstance().warn(tag, "Some exception during parsing phone number, phone number $target")
            false
        }
    }

    fun saveBooleanPreference(key: String, value: Boolean) {
        accountPreferencesRepository.saveBooleanPreference(key, value)
    }

    /**
     * This is returned as MutableLiveData because repositories write their results into it.
     */
    fun getOtpResource(): MutableLiveData<Resource> {
        return _otpResource
    }

    fun getPhoneNumberResource(): MutableLiveData<Resource> {
        return _phoneNumberResource
    }

    fun setCallPreference(type: AccountSheet) {
        callPreferenceState.value = type
    }

    fun setMenuCategory(type: AccountPreferenceEvent) {
        _menuCategoryState.value = type
    }

    fun clearActivityIndicatorState() {
        _activityIndicatorStateFlow.value = null
    }

    /**
     * Before the first user load the saved value is null, and this does nothing.
     */
    fun revertCallPreference() {
        _savedCallPreference.value?.also { callPreference ->
            selectedCallPreference.value = callPreference
        }
    }

    /**
     * Without a unit on the current tenant, no request is made and the state goes straight to
     * Failed.
     */
    fun saveDoNotDisturbPreference(enabled: Boolean) {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = ActivityIndicatorState.Saving
            try {
                currentTenant?.unit?.also { unit ->
                    logScreenViewWithBundle(
                        "account_dnd_change",
                        "CallSettingsScreen",
                        Bundle().apply { putBoolean("value", enabled) }
                    )

                    val result = accountPreferencesRepository.saveDoNotDisturb(
                        unit.id,
                        enabled
                    )
                    if (result.isSuccess) {
                        _activityIndicatorStateFlow.value = ActivityIndicatorState.Saved
                        // The switch state changes only after the server accepts the change. The
                        // tenant is then refetched so its stored settings match.
                        doNotDisturbState.value = enabled
                        requestTenantUpdate()
                    } else if (result.isFailure) {
                        _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
                        Logger.getInstance().error(tag, result.exceptionOrNull()?.message.toString())
                    }
                    return@launch
                }

                _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = ActivityIndicatorState.Failed
            }
        }
    }

    fun resetCallPreferenceState() {
        callPreferenceState.value = AccountSheet.HiddenSheet
    }

    /**
     * Returns both resources to loading and clears the pending menu event.
     */
    fun resetResources() {
        _phoneNumberResource.value = Resource.loading()
        _otpResource.value = Resource.loading()
        _menuCategoryState.value = AccountPreferenceEvent.None
    }

    fun setTenant(tenant: BmxTenant?) {
        currentTenant = tenant
    }

    fun resetPhoneNumberResource() {
        _phoneNumberResource.value = Resource.loading()
    }

    fun clearOtpResource() {
        _otpResource.value = Resource.loading()
    }

    fun resetPasswordForm() {
        _passwordFormState.value = PasswordFormState()
    }

    fun reloadCurrentUser() {
        requestCurrentUserGql()
    }

    fun requestMfaSetup() {
        viewModelScope.launch {
            try {
                val intent = mfaSetupManager.getSetupIntent()
                // Wrapped in Event so the intent is handled once, not again on each re-collection.
                _mfaIntentFlow.value = Event(intent)
            } catch (e: Throwable) {
                Logger.getInstance().error(tag, "Can't start MFA setup! ${e.message}")
            }
        }
    }

    fun requestChangeMfaMethod(): Job {
        return viewModelScope.launch {
            try {
                val intent = mfaSetupManager.getChangeMethodIntent()
                _mfaIntentFlow.value = Event(intent)
            } catch (e: Throwable) {
                Logger.getInstance().error(tag, "Can't start changing MFA method! ${e.message}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        bmxTenantManager.removeTenantListener(tenantListener)
    }

    /**
     * Always builds this view model whatever modelClass is requested, and the cast to T is
     * unchecked.
     */
    class Factory(
        private val accountPreferencesRepository: AccountPreferencesRepository,
        private val changePhoneNumberRepository: ChangePhoneNumberRepository,
        private val changePhoneOtpRepository: ChangePhoneOtpRepository,
        private val graphQLRepository: GraphQLRepository,
        private val mfaSetupManager: MfaSetupManager,
        private val userRepositoryGql: UserRepositoryGql,
        private val dispatcherProvider: DispatcherProvider,
        private val bmxTenantManager: BmxTenantManager,
        private val defaultPrefs: SharedPreferences
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return AccountPreferencesViewModel(
                accountPreferencesRepository = accountPreferencesRepository,
                changePhoneNumberRepository = changePhoneNumberRepository,
                changePhoneOtpRepository = changePhoneOtpRepository,
                graphQLRepository = graphQLRepository,
                mfaSetupManager = mfaSetupManager,
                userRepositoryGql = userRepositoryGql,
                dispatcherProvider = dispatcherProvider,
                bmxTenantManager = bmxTenantManager,
                defaultPrefs = defaultPrefs,
            ) as T
        }
    }

    companion object {
        /**
         * Used by validatePasswordForm: eight characters or more satisfy the length rule.
         */
        private const val PASSWORD_MIN_LENGTH = 8
    }
}
