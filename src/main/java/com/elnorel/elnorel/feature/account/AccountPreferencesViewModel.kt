/*
 * Backs the account screen by holding the current tenant and user, the account menu, call and
 * do-not-disturb settings, the password, name, phone and photo edits, and the MFA hand-off. A
 * tenant from the tenant store sets currentTenant, rebuilds the menu, rereads do-not-disturb and
 * fetches the user from the network. That fetched user is written to the data store. The
 * data-store observer started in init is the one place that publishes the user, the screen state,
 * the saved call preference and the photo banner flag. Each edit sets actionState to
 * DismissAccount while it runs, then to ConfirmAccount on success (followed by a user or tenant
 * refetch) or RefreshAccount on failure; the screen clears it with clearActivityState.
 */
package com.elnorel.elnorel.feature.account

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.MenuCategory
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.utils.logScreenViewWithBundle
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import changephone.ChangePhoneNumberHelper
import changephone.findDefaultCountry
import changephone2.ChangePhoneOtpFacade
import app.bmx.BmxMenuOption
import app.support.PermissionsManager
import app.support.TenantStore
import app.repository.AccountPreferencesRepository
import app.repository.GraphQLRepository
import navigation.MfaNavigator
import app.logging2.DispatcherProvider
import logging3.AppLogger
import app.support.SingleUseValue
import password.PasswordValidationState
import profilebanner.PhotoBannerPolicy

class AccountPreferencesViewModel(
    private val accountPreferencesRepository: AccountPreferencesRepository,
    private val changePhoneNumberRepository: ChangePhoneNumberHelper,
    private val changePhoneOtpRepository: ChangePhoneOtpFacade,
    private val graphQLRepository: GraphQLRepository,
    private val mfaSetupManager: MfaNavigator,
    private val userRepositoryGql: UserRepository,
    private val defaultPrefs: SharedPreferences,
    private val dispatcherProvider: DispatcherProvider,
    private val bmxTenantManager: TenantStore,
    private val photoBannerPolicy: PhotoBannerPolicy,
    private val permissionsManager: PermissionsManager
) : ViewModel() {

    /**
     * Set only through setTenant. The photo-banner flag, do-not-disturb state, tenant refetch and
     * do-not-disturb update read it, so all of them see null until the first non-null tenant
     * arrives.
     */
    var currentTenant: BmxTenant? = null
        private set
    private val tag: String = AccountPreferencesViewModel::class.java.simpleName

    private val _userUiState =
        MutableStateFlow<AccountUserState>(AccountUserState.Loading)
    /**
     * Starts as Loading and moves to Success or Error only in the data-store observer, never
     * directly from the network fetch.
     */
    val accountState: StateFlow<AccountUserState> = _userUiState

    /**
     * Null means no edit is running or its outcome was handled. Edits set DismissAccount on start,
     * ConfirmAccount on success and RefreshAccount on a failed Result or an exception.
     */
    private val _activityIndicatorStateFlow = MutableStateFlow<AccountAction?>(null)
    val actionState = _activityIndicatorStateFlow.asStateFlow()

    /**
     * Holds the latest MFA intent from toggleMfa or changeMfaMethod; this class replaces it but
     * never clears it.
     */
    private val _mfaIntentFlow = MutableStateFlow<SingleUseValue<Intent>?>(null)
    val intentEvent = _mfaIntentFlow.asStateFlow()

    /**
     * Holds a failure until the data store emits a user, and afterwards only successful emissions
     * overwrite it, so a later null emission leaves the last user in place. user and currentUser
     * below are this same flow.
     */
    private val currentUserMutableStateFlow = MutableStateFlow<Result<BmxUser>>(
        Result.failure(NoSuchElementException("No current user data"))
    )
    val user: StateFlow<Result<BmxUser>> = currentUserMutableStateFlow
    val currentUser: StateFlow<Result<BmxUser>> = currentUserMutableStateFlow

    private val _passwordErrorStateFlow = MutableStateFlow<String?>(null)
    /**
     * Null while there is no error. It is set to the message of a failed password change, and
     * cleared when a change starts or the password sheet is dismissed.
     */
    val passwordErrorStateFlow: StateFlow<String?> = _passwordErrorStateFlow

    /**
     * Replaced wholesale by validatePasswords and returned to a fresh PasswordValidationState by
     * resetPasswordForm.
     */
    private val _passwordFormState = MutableStateFlow(PasswordValidationState())
    fun passwordValidationState(): StateFlow<PasswordValidationState> = _passwordFormState
    fun errorCode(): StateFlow<String?> = passwordErrorStateFlow
    fun activityIndicatorState(): StateFlow<AccountAction?> = actionState
    fun activityStateFlow(): StateFlow<AccountAction?> = actionState

    /**
     * IdleState, then LoadingState2 during uploadPhoto, then IdleState on success or ErrorState on
     * any failure.
     */
    private val _photoUploadState = MutableStateFlow<LoadState2?>(LoadState2.IdleState.INSTANCE)
    val photoUploadState: StateFlow<LoadState2?> = _photoUploadState

    private val _showAddPhotoBanner = MutableStateFlow(false)
    /**
     * Recomputed by photoBannerPolicy on each user emission and forced to false by
     * dismissAddPhotoBanner.
     */
    val showAddPhotoBanner: StateFlow<Boolean> = _showAddPhotoBanner

    /** ResendCodeStep keeps the phone sheet's inner (country or code) sheet hidden. */
    val phoneVerificationStep =
        MutableStateFlow<PhoneVerificationStep>(PhoneVerificationStep.ResendCodeStep)

    /**
     * Both start as loading(null) and are returned to it on dismissal or exception. sendOtp and
     * verifyOtp hand these same LiveData objects to the phone helper and OTP facade.
     */
    private var _phoneNumberResource = MutableLiveData<Resource<Boolean>>(Resource.loading(null))
    private var _otpResource = MutableLiveData<Resource<Boolean>>(Resource.loading(null))
    val sendOtpStatus: LiveData<Resource<Boolean>> get() = _phoneNumberResource
    val verifyOtpStatus: LiveData<Resource<Boolean>> get() = _otpResource

    /** SubmitEvent keeps the details screen's sheet hidden; any other event shows its sheet. */
    val bottomSheetEvent = MutableStateFlow<AccountUiEvent?>(AccountUiEvent.SubmitEvent)

    private val _accountOptionsState =
        MutableStateFlow(listOf<BmxMenuOption>())
    val menuOptions: StateFlow<List<BmxMenuOption>> = _accountOptionsState

    /**
     * Set to the default country each time the account menu is rebuilt.
     */
    private val _selectedCountry = MutableStateFlow<Any?>(null)
    private val selectedCountry = _selectedCountry.asStateFlow()

    /**
     * The preference last read from the loaded user, while selectedCallPreference is the unsaved
     * choice on screen; comparing the two drives isSaveEnabled.
     */
    private val _savedCallPreference = MutableStateFlow<TenantCallPreferenceEnum?>(null)
    val selectedCallPreference = MutableStateFlow<TenantCallPreferenceEnum?>(null)

    val doNotDisturbState = MutableStateFlow(false)

    /**
     * True only while the on-screen choice differs from the stored one. After a user with no
     * contact preference loads, both are UNKNOWN__ and Save is off; setCallPreference with another
     * value turns it on, and onCallSettingsClosed or a user reload turns it off again. It starts
     * false and is computed only while collected.
     */
    val isSaveEnabled: StateFlow<Boolean> = combine(
        selectedCallPreference,
        _savedCallPreference
    ) { selected, saved ->
        selected != saved
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * First read inside initAccountOptions, so the country list is fetched once, when the first
     * non-null tenant arrives.
     */
    val countryCodes by lazy {
        getCountryList()
    }

    /**
     * Null tenants are ignored. setTenant runs first because refreshDoNotDisturb reads
     * currentTenant. The network user fetch runs last, and its result reaches the UI only through
     * the data store.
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
     * The listener is handed to the tenant store, and the data-store collection runs in
     * viewModelScope until the ViewModel is cleared.
     */
    init {
        bmxTenantManager.observeTenantChanges(tenantListener)
        observeCurrentUserFromDataStore()
    }

    override fun onCleared() {
        super.onCleared()
        bmxTenantManager.observeTenant(tenantListener)
    }

    private fun getCountryList() = changePhoneNumberRepository.getCountries()

    /**
     * Builds the menu in display order: Account always first, then the optional My access, My
     * vehicles, lock and virtual fob entries, then five fixed preference entries. For example, a
     * tenant with a pinCode, no plate recognition, no tags and no virtual fob entry yields
     * Account, My access and the five preference entries, seven in all. A null tenant yields six.
     */
    private fun initAccountOptions(tenant: BmxTenant?) {
        viewModelScope.launch {
            val menuItems = mutableListOf<BmxMenuOption>().apply {
                add(
                    BmxMenuOption(
                        R.string.account_option_account,
                        MenuCategory.ACCOUNT
                    )
                )
                // My access is listed when either kind of PIN is present.
                if (tenant?.pinCode != null || tenant?.legacyPinCode != null) {
                    add(
                        BmxMenuOption(
                            R.string.account_option_my_access,
                            MenuCategory.ACCOUNT
                        )
                    )
                }

                // My vehicles is listed where the building reads licence plates.
                if (tenant?.building?.hasCapability(BmxBuildingCapability.LicensePlateRecognitionEnabled) == true) {
                    add(
                        BmxMenuOption(
                            R.string.account_option_my_vehicles,
                            MenuCategory.ACCOUNT
                        )
                    )
                }

                // The lock entry is added only when the building's integration list is non-null and non-empty.
                tenant?.building?.tags
                    .takeIf { locks -> locks?.isEmpty() == false }
                    ?.also {
                        add(
                            BmxMenuOption(
                                R.string.account_option_salto_ks_lock,
                                MenuCategory.ACCOUNT
                            )
                        )
                    }

                // Manage virtual fobs is listed when the tenant may enter with a virtual fob.
                if (tenant?.virtualFobEntryEnabled == true) {
                    add(
                        BmxMenuOption(
                            R.string.account_option_manage_virtual_fobs,
                            MenuCategory.ACCOUNT
                        )
                    )
                }

                add(
                    BmxMenuOption(
                        R.string.account_option_preferences,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    BmxMenuOption(
                        R.string.account_option_preferences_calls,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    BmxMenuOption(
                        R.string.account_option_preferences_activity_messages,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    BmxMenuOption(
                        R.string.account_option_preferences_away_message,
                        MenuCategory.PREFERENCES
                    )
                )
                add(
                    BmxMenuOption(
                        R.string.account_option_appearance,
                        MenuCategory.PREFERENCES
                    )
                )
            }

            // The whole list is replaced, so entries from a previous tenant never remain.
            _accountOptionsState.update { menuItems }
        }

        // Runs on every rebuild and overwrites any earlier country selection with the default.
        _selectedCountry.value = countryCodes.findDefaultCountry()
    }

    /**
     * Every data-store emission passes through here. A non-null user becomes the current user, the
     * saved call preference, a Success state and the banner flag. A null user becomes an Error
     * holding NoSuchElementException. Because updateCallPreference resets the selection, any
     * unsaved call-preference choice is dropped whenever a user arrives.
     */
    private fun observeCurrentUserFromDataStore() {
        viewModelScope.launch {
            accountPreferencesRepository.observeCurrentUser().collect { user ->
                val result = user?.let { Result.success(it) }
                    ?: Result.failure(NoSuchElementException("No current user data"))
                result.onSuccess {
                    // Must be set before updateCallPreference, which reads the user back from
                    // currentUser.
                    currentUserMutableStateFlow.value = result
                    result.getOrNull()?.let { user ->
                        updateCallPreference()
                        _userUiState.value = AccountUserState.Success(user)
                        // Without a current tenant, the photo-required capability counts as false.
                        _showAddPhotoBanner.value = photoBannerPolicy.shouldShowBanner(
                            currentTenant?.building?.hasCapability(BmxBuildingCapability.UserPhotoRequired) ?: false,
                            user
                        )
                    } ?: AppLogger.coreLogger.warn(tag, "BmxUser not loaded!")
                }

                result.exceptionOrNull()?.let {
                    AppLogger.coreLogger.error(tag, "DataStore user fetch error: ${it.localizedMessage}")
                    _userUiState.value = AccountUserState.Error(it)
                }
            }
        }
    }

    /**
     * Always asks the network, on the IO dispatcher. A fetched user is only saved, and the screen
     * updates when the data-store observer sees the save. A failure is rethrown so that launchSafe
     * logs it; nothing else changes.
     */
    fun requestCurrentUserGql() {
        launchSafe {
            val result = withContext(dispatcherProvider.io()) {
                userRepositoryGql.getCurrentUser(FetchPolicy.NetworkOnly)
            }
            result.getOrNull()?.also { user ->
                AppLogger.coreLogger.info(tag, "BmxUser fetched successfully.")
                saveCurrentUserToDataStore(user)
                return@launchSafe
            }
            result.exceptionOrNull()?.also { error ->
                throw error
            }
        }
    }

    private fun requestTenantUpdate() {
        launchSafe {
            val tenantId = currentTenant?.id ?: ""
            val flow = graphQLRepository.fetchTenants(FetchPolicy.NetworkOnly)
            // Each emission is checked in turn, and a tenant found is handed to the tenant store.
            // A list with no match and no error changes nothing. An error is thrown out of
            // collect, which ends the collection, and launchSafe logs it.
            flow.collect { result ->
                val tenants = result.getOrNull()
                if (tenants != null) {
                    // Without a known tenant id the first tenant is taken
                    val tenant = if (tenantId.isNotEmpty()) {
                        tenants.firstOrNull { it.id == tenantId }
                    } else {
                        tenants.firstOrNull()
                    }
                    if (tenant != null) {
                        bmxTenantManager.setTenant(tenant)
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
     * Save failures are only logged, so the screen keeps the previous user and state.
     */
    private fun saveCurrentUserToDataStore(user: BmxUser) {
        viewModelScope.launch {
            try {
                accountPreferencesRepository.saveCurrentUserToDataStore(user)
                AppLogger.coreLogger.info(tag, "BmxUser saved to DataStore.")
            } catch (e: Exception) {
                AppLogger.coreLogger.error(tag, e.message.toString())
            }
        }
    }

    /**
     * False when the tenant or any link in the preference chain is null.
     */
    private fun refreshDoNotDisturb() {
        doNotDisturbState.value = currentTenant
            ?.notificationPreference
            ?.notificationPreferenceFragment
            ?.doNotDisturb
            ?: false
    }

    /**
     * The helper receives the same LiveData that sendOtpStatus exposes. If the helper throws, the
     * status goes back to loading rather than to an error.
     */
    fun sendOtp(phoneNumber: String) {
        viewModelScope.launch {
            try {
                changePhoneNumberRepository.submitPhoneNumber(phoneNumber, getPhoneNumberResource())
            } catch (e: Exception) {
                getPhoneNumberResource().value = Resource.loading(null)
            }
        }
    }

    /**
     * Reads the user that observeCurrentUserFromDataStore has just stored; a missing user or
     * contact preference becomes UNKNOWN__. The selection is set equal to the saved value, so
     * isSaveEnabled turns false.
     */
    private fun updateCallPreference() {
        val user = currentUser.value.getOrNull()
        _savedCallPreference.value =
            user?.contactPreference ?: TenantCallPreferenceEnum.UNKNOWN__
        selectedCallPreference.value = _savedCallPreference.value
    }

    fun callPreferenceFlow(): StateFlow<TenantCallPreferenceEnum?> = selectedCallPreference

    fun dndEnabledFlow(): StateFlow<Boolean> = doNotDisturbState

    fun saveEnabledFlow(): StateFlow<Boolean> = isSaveEnabled

    fun setCallPreference(newCallPreference: TenantCallPreferenceEnum) {
        selectedCallPreference.value = newCallPreference
    }

    /**
     * A null selection makes the !! throw, and the catch turns that into RefreshAccount without
     * calling the repository. On success the user is refetched, which refreshes the saved
     * preference through the data store and disables Save.
     */
    fun saveCallSettings() {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = AccountAction.DismissAccount.INSTANCE
            try {
                val guestCallPreference = selectedCallPreference.value!!
                val result = accountPreferencesRepository.updateVisitorCallPreference(guestCallPreference)
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = AccountAction.ConfirmAccount.INSTANCE
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
                    AppLogger.coreLogger.error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
            }
        }
    }

    /**
     * The error message is cleared before the request, so an earlier failure does not linger. Only
     * a failed Result sets a message; a thrown exception gives RefreshAccount with no message.
     */
    fun changePassword(currentPassword: String, newPassword: String, repeatNewPassword: String) {
        AppLogger.coreLogger.info(tag, "updateUserPassword()")
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = AccountAction.DismissAccount.INSTANCE
            _passwordErrorStateFlow.value = null
            try {
                val result = accountPreferencesRepository.updateUserPassword(currentPassword, newPassword, repeatNewPassword)
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = AccountAction.ConfirmAccount.INSTANCE
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
                    _passwordErrorStateFlow.value = result.exceptionOrNull()?.message
                    AppLogger.coreLogger.error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
            }
        }
    }

    /**
     * Follows the same status sequence as saveCallSettings. On success the user is refetched, and
     * the screen shows whatever the data store then holds.
     */
    fun updateName(firstName: String, lastName: String) {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = AccountAction.DismissAccount.INSTANCE
            try {
                val result = accountPreferencesRepository.updateUserName(
                    firstName,
                    lastName,
                )
                if (result.isSuccess) {
                    _activityIndicatorStateFlow.value = AccountAction.ConfirmAccount.INSTANCE
                    requestCurrentUserGql()
                } else if (result.isFailure) {
                    _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
                    AppLogger.coreLogger.error(tag, result.exceptionOrNull()?.message.toString())
                }
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
            }
        }
    }

    /** Clears the password error and form, and hides the password sheet. */
    fun dismissEditPassword() {
        // Cleared first so that reopening the sheet does not show the old message.
        _passwordErrorStateFlow.value = null
        resetPasswordForm()
        onBottomSheetHidden()
    }

    /**
     * Recomputes all three rules from scratch on each call. "Abcdefg1" has eight characters plus
     * upper, lower and digit, so it passes both length and mix; "abcdefgh" fails the mix; "ab1!"
     * passes the mix but not the length. \W does not count an underscore as a symbol. The match
     * rule needs a non-empty new password equal to the repeat.
     */
    fun validatePasswords(newPassword: String, repeatNewPassword: String) {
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
     * Mirrors sendOtp for the code step: the facade receives the verifyOtpStatus LiveData, and a
     * thrown exception resets it to loading.
     */
    fun verifyOtp(oneTimePasscode: String) {
        viewModelScope.launch {
            try {
                changePhoneOtpRepository.sendOtp2(oneTimePasscode, getOtpResource())
            } catch (e: Exception) {
                getOtpResource().value = Resource.loading(null)
            }
        }
    }

    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return accountPreferencesRepository.getBooleanPreference(key, defaultValue)
    }

    /**
     * A missing pref_environment counts as PROD, so this is true unless some other environment was
     * stored.
     */
    fun isReleaseBuild(): Boolean {
        return defaultPrefs.getString(
            "pref_environment",
            AccountType.PROD.toString()
        ) == AccountType.PROD.toString()
    }

    /**
     * A null region falls back to "US", and a number with a leading + is read by its own country
     * code instead. Any parse exception is logged and returns false.
     */
    fun isValidPhoneNumber(target: String, regionCode: String?): Boolean {
        return try {
            val util = PhoneNumberUtil.getInstance()
            util.isValidNumber(util.parse(target, regionCode ?: "US"))
        } catch (e: Exception) {
            AppLogger.coreLogger.warn(tag, "Some exception during parsing phone number, phone number $target")
            false
        }
    }

    fun setBooleanPreference(key: String, value: Boolean) {
        accountPreferencesRepository.saveBooleanPreference(key, value)
    }

    /**
     * Returns the mutable object itself: the one handed to the OTP facade and exposed read-only as
     * verifyOtpStatus.
     */
    fun getOtpResource(): MutableLiveData<Resource<Boolean>> {
        return _otpResource
    }

    /**
     * Returns the mutable object itself: the one handed to the phone helper and exposed read-only
     * as sendOtpStatus.
     */
    fun getPhoneNumberResource(): MutableLiveData<Resource<Boolean>> {
        return _phoneNumberResource
    }

    /**
     * Sheets are closed with onBottomSheetHidden, which writes SubmitEvent back.
     */
    fun showBottomSheet(type: AccountUiEvent) {
        bottomSheetEvent.value = type
    }

    fun setEditPhoneNumberSheetType(step: PhoneVerificationStep) {
        phoneVerificationStep.value = step
    }

    /**
     * Null tells the screen the last edit's outcome has been handled; clearActionState and
     * resetChangePasswordState do the same thing.
     */
    fun clearActivityState() {
        _activityIndicatorStateFlow.value = null
    }

    fun clearActionState() = clearActivityState()

    fun resetChangePasswordState() = clearActivityState()

    /**
     * Drops an unsaved choice. Before any user has loaded, the saved value is null and the
     * selection is left as it is.
     */
    fun onCallSettingsClosed() {
        _savedCallPreference.value?.also { callPreference ->
            selectedCallPreference.value = callPreference
        }
    }

    /**
     * Without a tenant unit it goes straight to RefreshAccount and sends nothing. The analytics
     * event is logged before the request, so it is recorded even when the update fails.
     */
    fun setDoNotDisturb(enabled: Boolean) {
        viewModelScope.launch {
            _activityIndicatorStateFlow.value = AccountAction.DismissAccount.INSTANCE
            try {
                currentTenant?.unit?.also { unit ->
                    logScreenViewWithBundle(
                        "account_dnd_change",
                        "CallSettingsScreen",
                        Bundle().apply { putBoolean("value", enabled) }
                    )

                    val result = accountPreferencesRepository.updateDoNotDisturbPreference(
                        unit.id,
                        enabled
                    )
                    if (result.isSuccess) {
                        _activityIndicatorStateFlow.value = AccountAction.ConfirmAccount.INSTANCE
                        // Set locally at once, because the tenant refetch runs asynchronously and
                        // may find no matching tenant.
                        doNotDisturbState.value = enabled
                        requestTenantUpdate()
                    } else if (result.isFailure) {
                        _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
                        AppLogger.coreLogger.error(tag, result.exceptionOrNull()?.message.toString())
                    }
                    // Skips the RefreshAccount below, which applies only when there is no unit.
                    return@launch
                }

                _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
            } catch (e: Exception) {
                _activityIndicatorStateFlow.value = AccountAction.RefreshAccount.INSTANCE
            }
        }
    }

    fun onBottomSheetHidden() {
        bottomSheetEvent.value = AccountUiEvent.SubmitEvent
    }

    fun hideEditPhoneNumberSheetType() {
        phoneVerificationStep.value = PhoneVerificationStep.ResendCodeStep
    }

    /**
     * Returns both resources to loading and the phone sheet to its first step (inner sheet hidden).
     */
    fun onSheetDismissed() {
        _phoneNumberResource.value = Resource.loading(null)
        _otpResource.value = Resource.loading(null)
        phoneVerificationStep.value = PhoneVerificationStep.ResendCodeStep
    }

    /** The number is verified: the phone sheet resets and closes. */
    fun finishEditPhoneNumber() {
        onSheetDismissed()
        onBottomSheetHidden()
    }

    /**
     * Resets the phone flow only and, unlike finishEditPhoneNumber, does not close the outer
     * sheet.
     */
    fun saveChanges() = onSheetDismissed()

    /**
     * Refetches the user from the network, so the new number reaches the screen through the data
     * store.
     */
    fun onPhoneNumberVerified() = requestCurrentUserGql()

    /**
     * The policy records the dismissal. The flag can come back on a later data-store emission if
     * shouldShowBanner returns true.
     */
    fun dismissAddPhotoBanner() {
        photoBannerPolicy.recordDismissWithoutAction()
        _showAddPhotoBanner.value = false
    }

    fun hasCameraPermission(): Boolean =
        permissionsManager.hasPermissions(setOf(Manifest.permission.CAMERA))

    fun requestCameraPermission(onResult: (Boolean) -> Unit) =
        permissionsManager.requestPermissions(setOf(Manifest.permission.CAMERA), onResult = onResult)

    /** Uploads the picked image, sets it as the user's photo, then reloads the user. */
    fun uploadPhoto(uri: Uri) {
        viewModelScope.launch {
            _photoUploadState.value = LoadState2.LoadingState2.INSTANCE
            try {
                // getOrThrow turns either failed Result into an exception, so a failed upload
                // never reaches the apply step, and both kinds of failure end in ErrorState.
                val photoId = userRepositoryGql.uploadUserProfilePhoto(uri).getOrThrow().data.id
                userRepositoryGql.applyUserProfilePhoto(photoId).getOrThrow()
                _photoUploadState.value = LoadState2.IdleState.INSTANCE
                requestCurrentUserGql()
            } catch (e: Exception) {
                AppLogger.coreLogger.error(tag, "Photo upload failed: ${e.message}")
                _photoUploadState.value = LoadState2.ErrorState.INSTANCE
            }
        }
    }

    /**
     * Within this class only the tenant listener calls it. On its own it neither rebuilds the menu
     * nor refreshes any state.
     */
    fun setTenant(tenant: BmxTenant?) {
        currentTenant = tenant
    }

    fun resetSendOtpStatus() {
        _phoneNumberResource.value = Resource.loading(null)
    }

    fun resetVerifyOtpStatus() {
        _otpResource.value = Resource.loading(null)
    }

    fun resetPasswordForm() {
        _passwordFormState.value = PasswordValidationState()
    }

    /**
     * Refetches the user from the network, as onPhoneNumberVerified does.
     */
    fun onIntentResult() {
        requestCurrentUserGql()
    }

    /**
     * Any Throwable from the navigator is logged, and no intent is published.
     */
    fun toggleMfa() {
        viewModelScope.launch {
            try {
                val intent = mfaSetupManager.goToAddPhone()
                // Wrapped in SingleUseValue so the intent is handled once, not again on each re-collection.
                _mfaIntentFlow.value = SingleUseValue(intent)
            } catch (e: Throwable) {
                AppLogger.coreLogger.error(tag, "Can't start MFA setup! ${e.message}")
            }
        }
    }

    /**
     * Works like toggleMfa for the change-phone flow, but returns the Job so a caller can wait on
     * it or cancel it.
     */
    fun changeMfaMethod(): Job {
        return viewModelScope.launch {
            try {
                val intent = mfaSetupManager.goToChangePhone()
                _mfaIntentFlow.value = SingleUseValue(intent)
            } catch (e: Throwable) {
                AppLogger.coreLogger.error(tag, "Can't start changing MFA method! ${e.message}")
            }
        }
    }

    /** Runs block on viewModelScope; what it throws is logged, not rethrown. */
    private fun launchSafe(block: suspend () -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            AppLogger.coreLogger.error(tag, e.message ?: "An unknown error occurred")
        }
    }

    /**
     * Ignores modelClass and always builds AccountPreferencesViewModel with the dependencies given
     * here; the cast to T is unchecked.
     */
    class Factory(
        private val accountPreferencesRepository: AccountPreferencesRepository,
        private val changePhoneNumberRepository: ChangePhoneNumberHelper,
        private val changePhoneOtpRepository: ChangePhoneOtpFacade,
        private val graphQLRepository: GraphQLRepository,
        private val mfaSetupManager: MfaNavigator,
        private val userRepositoryGql: UserRepository,
        private val dispatcherProvider: DispatcherProvider,
        private val bmxTenantManager: TenantStore,
        private val defaultPrefs: SharedPreferences,
        private val photoBannerPolicy: PhotoBannerPolicy,
        private val permissionsManager: PermissionsManager
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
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
                photoBannerPolicy = photoBannerPolicy,
                permissionsManager = permissionsManager,
            ) as T
        }
    }

    companion object {
        /**
         * Used by validatePasswords: eight characters or more satisfy the length rule.
         */
        private const val PASSWORD_MIN_LENGTH = 8
    }
}

/** The account screen's user: loading until the data store gives one, then it or the error. */
sealed class AccountUserState {
    object Loading : AccountUserState()
    data class Success(val user: BmxUser) : AccountUserState()
    /**
     * Filled only by observeCurrentUserFromDataStore, holding a NoSuchElementException when the
     * data store emits no user.
     */
    data class Error(val error: Throwable) : AccountUserState()
}
