package com.elnorel.elnorel.api

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.preference.PreferenceManager
import android.text.TextUtils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.data.repositories.user.UserRepositoryImpl
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.PanelWidget
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.model.dto.ContactPref
import com.elnorel.elnorel.model.dto.BluetoothBeaconSettings
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Json
import result.ApiResult
import events.PrivacyUpdateEvent
import kotlin.KotlinNullPointerException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import moe.banana.jsonapi2.Document
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.JsonApi
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.concurrent.CancellationException

@JsonApi(type = "users")
class User internal constructor(

    // region JSON attributes
    @field:Json(name = "name")
    var displayName: String? = null,

    @field:Json(name = "first_name")
    var firstName: String? = null,

    @field:Json(name = "last_name")
    var lastName: String? = null,

    @field:Json(name = "email")
    var email: String? = null,

    @field:Json(name = "avatar")
    var avatar: Images? = null,

    @field:Json(name = "sip_username")
    var sipUsername: String? = null,

    @field:Json(name = "xmpp_username")
    var xmppUsername: String? = null,

    @field:Json(name = "phone_number")
    var phoneNumber: String? = null,

    @field:Json(name = "backup_phone_number")
    var backupPhoneNumber: String? = null,

    @field:Json(name = "sms_phone_number")
    var smsPhoneNumber: String? = null,

    @field:Json(name = "contact_preference")
    var contactPref: ContactPref? = null,

    @field:Json(name = "qr_key_enabled")
    var isVKEnabled: Boolean = false,

    @field:Json(name = "devices_count")
    var devicesCount: Int = 0

    // endregion
) : APIResource() {
    // region HasMany attributes
    private var units: HasMany<Unit>? = null

    private var tenants: HasMany<Tenant>? = null
    // endregion

    //region Fun
    fun getTenants(): MutableList<Tenant> {
        // Without a relationship this returns a new empty list each call, so adding to it changes
        // nothing on the user.
        return tenants?.get(document) ?: mutableListOf()
    }

    fun getUnits(): List<Unit> {
        return units?.get(document) ?: arrayListOf()
    }

    /**
     * Units and tenants are compared as resolved lists, so two users with equal related resources
     * are equal even when their documents differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false
        if (!super.equals(other)) return false

        if (displayName != other.displayName) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (email != other.email) return false
        if (avatar != other.avatar) return false
        if (sipUsername != other.sipUsername) return false
        if (xmppUsername != other.xmppUsername) return false
        if (phoneNumber != other.phoneNumber) return false
        if (smsPhoneNumber != other.smsPhoneNumber) return false
        if (backupPhoneNumber != other.backupPhoneNumber) return false
        if (contactPref != other.contactPref) return false
        if (isVKEnabled != other.isVKEnabled) return false
        if (getUnits() != other.getUnits()) return false
        if (getTenants() != other.getTenants()) return false

        return true
    }

    /**
     * Units and tenants enter the hash through the same resolved lists used by equals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (sipUsername?.hashCode() ?: 0)
        result = 31 * result + (xmppUsername?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (backupPhoneNumber?.hashCode() ?: 0)
        result = 31 * result + (smsPhoneNumber?.hashCode() ?: 0)
        result = 31 * result + (contactPref?.hashCode() ?: 0)
        result = 31 * result + isVKEnabled.hashCode()
        result = 31 * result + getUnits().hashCode()
        result = 31 * result + getTenants().hashCode()
        return result
    }

    override fun toString(): String {
        return "User(email=$email, avatar=$avatar, sipUsername=$sipUsername, xmppUsername=$xmppUsername, contactPref=$contactPref, isVKEnabled=$isVKEnabled, units=$units, tenants=$tenants, devicesCount=$devicesCount)"
    }
    //endregion

    companion object {
        //region Fun
        /** Selected [Unit] to be used in form controls. */
        @Volatile
        private var selectedUnit: Unit? = null

        /**
         * Companion state is shared process-wide, so every caller sees one user, one selected unit
         * and one sync job.
         */
        private val userRepository = UserRepositoryImpl()

        @Volatile
        private var userSyncJob: Job? = null

        @Volatile
        private var user: User? = null

        /**
         * Only a KotlinNullPointerException is caught and turned into false; any other exception
         * reaches the caller's handler. The "user" key is the one getUser() reads back.
         */
        internal fun cacheSyncedUserInfo(user: User): Boolean {
            try {
                val adapter = RetrofitSingleton.generateMoshi().adapter(Document::class.java)
                val update = adapter.toJson(user.document)
                // apply() writes to disk in the background; the value is visible to readers in
                // this process at once.
                PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext).edit()
                    .putString("user", update).apply()
                return true
            } catch (e: KotlinNullPointerException) {
                FirebaseCrashlytics.getInstance().log("user_onresponse_issue_runtime ${e.message}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return false
        }

        private fun getSavedSelectedUnitId(): String? {
            return PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext)
                .getString("selected_unit_id", null)
        }

        /**
         * Keeps the saved selection only if that unit still exists in the new user; otherwise the
         * selection is cleared so getSelectedUnit() falls back to the first unit.
         */
        private fun refreshSelectedUnit(user: User) {
            selectedUnit = null
            getSavedSelectedUnitId()?.let { savedId ->
                user.getUnits().firstOrNull { savedId == it.id }?.let { savedUnit ->
                    setSelectedUnit(savedUnit)
                }
            }
        }

        private fun startUserSync(): Job {
            // HTTP networking/parsing on IO
            val scope = CoroutineScope(Dispatchers.IO)
            val handler = CoroutineExceptionHandler { _, throwable ->
                Logger2.error("UserInfo/HTTP:", throwable.stackTraceToString())
                FirebaseCrashlytics.getInstance()
                    .log("user_onresponse_issue_runtime ${throwable.message}")
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
            return scope.launch(handler) {
                // build HTTP request
                val requestJob = async { fetchNewUser() }

                // send HTTP request
                val result = requestJob.await()
                // A missing payload throws here, so the handler logs and records it and no caching
                // or update happens.
                val response = result.data ?: throw NullPointerException(
                    "UserInfo/HTTP: User response contained no data and no error for unknown reason. Skipping post-sync updates."
                )

                // Cancelling the coroutine makes the next ensureActive() throw a
                // CancellationException, which the exception handler does not receive, so an error
                // response ends the job quietly apart from this message, before anything is cached.
                result.error?.let { error ->
                    cancel(
                        "UserInfo/HTTP: New User request returned error. Canceling job.\n" +
                                " code: ${error.code}, title: ${error.title}, detail: ${error.detail}"
                    )
                }
                ensureActive()

                // The user held before this sync, read before the response is cached.
                val currentUser = getUser()

                // Caching runs only after the error check above, so data that arrives with an
                // error is never written to preferences.
                if (!cacheSyncedUserInfo(response)) {
                    // The new user info could not be cached, so skip the post-sync work.
                    return@launch
                }

                // Each ensureActive() stops the job if syncUserInfo() cancelled it for a newer
                // sync, so an outdated response never replaces the current user.
                ensureActive()
                // currentUser was read before caching, so the comparison is against the user held
                // before this sync. devicesCount takes no part in equals, so a change to it alone
                // counts as the same user.
                if (response != currentUser) {
                    ensureActive()
                    updateUserInfoWithSyncResults(response)
                    // Widgets are refreshed only after the new user is stored, so they read the
                    // updated units.
                    updateAllWidgets()
                } else {
                    Logger2.info("UserInfo/HTTP:", "New user was same as current user: no update")
                }
            }
        }

        internal suspend fun fetchNewUser(): ApiResult<User, JsonApiError> {
            return coroutineScope {
                Logger2.info("UserInfo/fetchNewUser()")
                userRepository.getUserInfo()
            }
        }

        /** Updates all panel widgets. */
        internal fun updateAllWidgets() {
            val context: Application = ElnoRelApplication.getInstance()
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(
                ComponentName(context, PanelWidget::class.java)
            )
            // With no placed widgets, no update broadcast is sent.
            if (appWidgetIds.isNotEmpty()) { // If there are no widgets, we don't want to call on update
                val updateIntent =
                    Intent(context, PanelWidget::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    }
                context.sendBroadcast(updateIntent)
                val ids = appWidgetIds.joinToString(prefix = "[", postfix = "]", separator = ", ")
                Logger2.info(
                    "UserInfo",
                    "PanelWidget Call widget update ids ${appWidgetIds.size}: $ids"
                )
            }
        }

        /**
         * Stores the synced [user], refreshes the selected unit and posts an update event.
         */
        internal fun updateUserInfoWithSyncResults(user: User) {
            setUser(user)
            refreshSelectedUnit(user)
            Logger2.info("UserInfo/HTTP:", "User info has been updated")
            EventBus.getDefault().post(PrivacyUpdateEvent(user))
        }

        fun cancelUserSync() {
            userSyncJob?.cancel()
        }

        /**
         * Gets all `BluetoothBeaconSettings`s instances associated with the [user] instance.
         *
         * @return a list containing all `BluetoothBeaconSettings`s instances in the
         * given [user]'s [units] and [panels].
         */
        fun getBluetoothBeacons(): List<BluetoothBeaconSettings> {
            // A set, so a beacon config shared by several panels is returned once; the order of
            // the result is not defined.
            val bluetoothBeacons = HashSet<BluetoothBeaconSettings>()
            val units = getUser()?.getUnits() ?: arrayListOf()
            for (unit in units) { // For each unit
                unit.getPanels()?.filter { p -> p.bluetoothConfig != null }?.forEach { p ->
                    bluetoothBeacons.add(p.bluetoothConfig!!)
                }
            }
            return bluetoothBeacons.toList()
        }

        /**
         * Prefix by account type plus the selected tenant ID, for example a sandbox account with
         * tenant 7 gives "sndbx-tenant-7". With no selected tenant the ID interpolates as "null",
         * for example "prod-tenant-null".
         */
        fun getGraphQlSelectedTenantId(): String {
            val context = ElnoRelApplication.getInstance().applicationContext
            return when (AccountTypePreferences.getAccountType(context)) {
                AccountType.SANDBOX -> "sndbx"
                AccountType.TEST -> "stg"
                else -> "prod"
            } + "-tenant-${getSelectedTenant()?.id}"
        }

        /**
         * Gets the [Tenant] instance corresponding to the [Unit] instance currently set as selected on
         * the given [User] instance.
         *
         * @return a [Tenant] instance if the currently-selected [Unit] instance has an associated
         * [Tenant], or null if there is none set as selected or if the currently-selected [Unit] has no
         * associated [Tenant].
         */
        fun getSelectedTenant(): Tenant? {
            val unitId = getSelectedUnit()?.id ?: return null
            return getUser()?.getTenants()?.firstOrNull { it?.unitId == unitId }
        }

        /**
         * Gets the [Unit] currently set as selected on the given [User] instance. If none has been
         * explicitly set as selected, the user's first unit is returned.
         *
         * @return the currently-selected [Unit], the first unit if none is selected, or null if none is
         * selected and the given [user]'s units list is empty.
         */
        fun getSelectedUnit(): Unit? {
            // if not explicitly set this run, check disk for saved ID to set
            if (selectedUnit == null || TextUtils.isEmpty(selectedUnit.toString())) {
                // setSelectedUnit(null) saves "", which matches no unit, so the code falls through
                // to the first unit.
                val savedSelectedUnitId = getSavedSelectedUnitId()
                if (savedSelectedUnitId != null) {
                    // If several units share the saved ID, the last one wins.
                    getUser()?.getUnits()?.filter { savedSelectedUnitId == it.id }
                        ?.forEach {
                            selectedUnit = it
                        }
                }

                // still have no selected unit? select first one if available
                if (selectedUnit == null) {
                    // The fallback choice is persisted so later runs select the same unit.
                    selectedUnit = getUser()?.getUnits()?.firstOrNull()
                    selectedUnit?.also {
                        PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext).edit()
                            .putString("selected_unit_id", it.id).apply()
                    }
                }
            }
            return selectedUnit
        }

        /**
         * Gets the tenant ID (the ID of the [Tenant] object associated with the [Unit] object
         * [getSelectedUnit] returns) associated with the currently-logged-in user.
         *
         * @return the ID of the [Tenant] associated with the currently-selected [Unit], or null if
         * there is none set as selected or if the currently-selected [Unit] has no associated [Tenant].
         */
        fun getTenantId(): String? {
            val unitId = getSelectedUnit()?.id ?: return null
            return getUser()?.getTenants()?.firstOrNull { it?.unitId == unitId }?.id
        }

        /**
         * Gets the [User] object representing the currently-logged-in user.
         *
         * @return a [User] object representing the currently-logged-in user, or null if no user is
         * currently logged in.
         */
        fun getUser(): User? {
            // Loads lazily from preferences once. A parse failure leaves user null, so every later
            // call retries the parse.
            if (user == null) {
                val context = ElnoRelApplication.getInstance().applicationContext
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                val jsonUsr = sp.getString("user", null)
                if (jsonUsr != null) {
                    val adapter = RetrofitSingleton.generateMoshi().adapter(Document::class.java)
                    try {
                        val doc = adapter.fromJson(jsonUsr)
                        user = doc?.asObjectDocument<User>()?.get() as User?
                    } catch (e: IOException) {
                        Logger2.error("UserSingleton", "Parse error: ", e.stackTrace)
                    }
                }
            }
            return user
        }

        /**
         * Sets the given [Unit] instance as selected on the given [User] instance. After the previous
         * call, subsequent calls to [getSelectedUnit] called on the given [user] will return the given
         * [unit] instance.
         *
         * @param unit the [Unit] instance to set as selected.
         */
        fun setSelectedUnit(unit: Unit?) {
            selectedUnit = unit
            // A null unit is stored as "" rather than removing the key.
            val unitId = unit?.id ?: ""
            PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext).edit()
                .putString("selected_unit_id", unitId).apply()
        }

        /**
         * Sets the `user` instance representing the currently-logged-in user.
         *
         * @param user the [User] instance to be set as the active user.
         */
        fun setUser(user: User?) {
            this.user = user
        }

        fun syncUserInfo() {
            val activeSyncJob = userSyncJob
            if (activeSyncJob?.isActive == true) {
                // Registered before the cancel below so the cancellation message of the superseded
                // job gets logged.
                activeSyncJob.invokeOnCompletion { e: Throwable? ->
                    if (e is CancellationException) {
                        Logger2.info("UserInfo/HTTP:", e.message)
                    }
                }
                activeSyncJob.cancel("Currently user sync cancelled to start a new one")
            }
            // The new job replaces the reference, so cancelUserSync() only reaches the latest
            // sync.
            userSyncJob = startUserSync()
        }
        //endregion
    }
}
