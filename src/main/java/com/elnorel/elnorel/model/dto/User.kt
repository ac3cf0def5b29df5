/*
 * Holds a JSON:API "users" resource with profile fields and to-many links to tenants and units,
 * plus a companion cache of the current user and the selected unit. getUser lazily parses the JSON
 * string saved under "user" in the default shared preferences, and setUser replaces only that
 * in-memory copy. getSelectedUnit matches the saved "selected_unit_id" against the cached user's
 * units, falling back to the first unit and saving its id. The tenant lookups and the GraphQL
 * tenant id are all derived from that selected unit, so each of them can trigger the same parsing
 * and fallback.
 */
package com.elnorel.elnorel.model.dto

import android.preference.PreferenceManager
import android.text.TextUtils
import annotations.AccountUserState
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.network.rest.APIResource
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import java.io.IOException
import com.squareup.moshi.Json
import logging.Logger
import moe.banana.jsonapi2.Document
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.JsonApi

@AccountUserState
@JsonApi(type = "users")
class User(
    @field:Json(name = "name") var displayName: String? = null,
    @field:Json(name = "first_name") var firstName: String? = null,
    @field:Json(name = "last_name") var lastName: String? = null,
    @field:Json(name = "email") var email: String? = null,
    @field:Json(name = "avatar") var avatar: Images? = null,
    @field:Json(name = "sip_username") var sipUsername: String? = null,
    @field:Json(name = "xmpp_username") var xmppUsername: String? = null,
    @field:Json(name = "phone_number") var phoneNumber: String? = null,
    @field:Json(name = "backup_phone_number") var backupPhoneNumber: String? = null,
    @field:Json(name = "sms_phone_number") var smsPhoneNumber: String? = null,
    @field:Json(name = "contact_preference") var contactPref: ContactPref? = null,
    @field:Json(name = "qr_key_enabled") var isVKEnabled: Boolean = false,
    @field:Json(name = "devices_count") var devicesCount: Int = 0
) : APIResource() {

    /**
     * When null, getTenants skips resolution and returns a new empty list; otherwise the link is
     * resolved against the parsed document.
     */
    private var tenants: HasMany<Tenant>? = null

    private var units: HasMany<Unit>? = null

    // Relationships are resolved against the document this resource was parsed from
    fun getUnits(): List<Unit> = units?.get(document) ?: ArrayList()

    fun getTenants(): List<Tenant> = tenants?.get(document) ?: ArrayList()

    /**
     * The super.equals check comes first, then profile fields, then the resolved unit and tenant
     * lists; devicesCount is left out here and in hashCode alike, so the two stay consistent.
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
        return getTenants() == other.getTenants()
    }

    /**
     * The fields fold in the same order as equals with the usual 31 multiplier; a null field adds
     * 0.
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

    /**
     * Names and phone numbers are not printed, and units and tenants appear as the raw
     * relationship objects rather than resolved lists.
     */
    override fun toString(): String {
        return "User(email=$email, avatar=$avatar, sipUsername=$sipUsername, xmppUsername=$xmppUsername, " +
                "contactPref=$contactPref, isVKEnabled=$isVKEnabled, units=$units, tenants=$tenants, devicesCount=$devicesCount)"
    }

    companion object {

        /**
         * Null until getUser parses a saved user or setUser assigns one; shared by every caller in
         * the process.
         */
        private var cachedUser: User? = null
        private var cachedSelectedUnit: Unit? = null

        /**
         * Parsing runs only while the cache is null, so a missing key or a failed parse returns
         * null and is retried on the next call.
         */
        fun getUser(): User? {
            if (cachedUser == null) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                    ElnoRelApplication.getInstance().applicationContext
                )
                val json = prefs.getString("user", null)
                if (json != null) {
                    val jsonAdapter =
                        RetrofitSingleton.generateMoshi().adapter(Document::class.java)
                    try {
                        val parsed = jsonAdapter.fromJson(json)
                        // The document is read as a single-resource document and its primary data
                        // is cast to User.
                        val process = parsed?.asObjectDocument<User>()
                        cachedUser = process?.get() as User?
                    } catch (e: IOException) {
                        // Only IOException is caught; the cache stays null.
                        Logger.error("UserSingleton", "Parse error: ", e.stackTrace)
                    }
                }
            }
            return cachedUser
        }

        /**
         * Clearing the selected unit forces getSelectedUnit to resolve again against the new
         * user's units; nothing is written to preferences here.
         */
        fun setUser(newUser: User?) {
            cachedUser = newUser
            cachedSelectedUnit = null
        }

        /**
         * Preferences are read again on every access.
         */
        private val savedSelectedUnitId: String?
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                    ElnoRelApplication.getInstance().applicationContext
                )
                return prefs.getString("selected_unit_id", null)
            }

        // Throws if the saved unit is not among the new user's units
        private fun refreshSelectedUnit(newUser: User) {
            val unitId = savedSelectedUnitId ?: return
            setSelectedUnit(newUser.getUnits().first { unitId == it.id })
        }

        /**
         * Resolution runs only when nothing is cached; a cached unit is returned as is, even if
         * the user has since changed through other paths.
         */
        fun getSelectedUnit(): Unit? {
            if (cachedSelectedUnit == null || TextUtils.isEmpty(cachedSelectedUnit.toString())) {
                val unitId: String? = savedSelectedUnitId
                if (unitId != null) {
                    val user: User? = getUser()
                    if (user != null) {
                        val units: List<Unit?> = user.getUnits()
                        val filteredUnit = units.filter { unit -> unitId == unit?.id }
                        // When several units share the saved id, the last match wins, since each
                        // match overwrites the cache.
                        filteredUnit.forEach { unit -> cachedSelectedUnit = unit }
                    }
                }
                // Used when no id is saved or the saved id matches no unit; with no user or no
                // units the result stays null and nothing is saved.
                if (cachedSelectedUnit == null) {
                    cachedSelectedUnit = getUser()?.getUnits()?.firstOrNull()
                    if (cachedSelectedUnit != null) {
                        PreferenceManager.getDefaultSharedPreferences(
                            ElnoRelApplication.getInstance().applicationContext
                        ).edit()
                            .putString("selected_unit_id", cachedSelectedUnit?.id).apply()
                    }
                }
            }
            return cachedSelectedUnit
        }

        /**
         * A null unit stores "" rather than removing the key, so a later getSelectedUnit finds no
         * unit with that id (unless one has an empty id) and falls back to the first unit.
         */
        fun setSelectedUnit(unit: Unit?) {
            cachedSelectedUnit = unit
            PreferenceManager.getDefaultSharedPreferences(
                ElnoRelApplication.getInstance().applicationContext
            ).edit()
                .putString("selected_unit_id", cachedSelectedUnit?.id ?: "").apply()
        }

        /**
         * Returns the id of the first tenant whose unitId equals the selected unit's id, or null
         * when there is no selection or no match; for example, selected unit "7" with tenants
         * [unitId "3", unitId "7"] yields the second tenant's id.
         */
        fun getTenantId(): String? {
            val unitId = getSelectedUnit()?.id
            if (unitId != null) {
                val tenants: List<Tenant?>? = getUser()?.getTenants()
                tenants?.let {
                    for (tenant in it) {
                        if (tenant?.unitId == unitId) {
                            return tenant.id
                        }
                    }
                }
            }
            return null
        }

        /**
         * Uses the same match as getTenantId but returns the whole tenant.
         */
        fun getSelectedTenant(): Tenant? {
            val unitId = getSelectedUnit()?.id
            if (unitId != null) {
                val tenants: List<Tenant?>? = getUser()?.getTenants()
                tenants?.let {
                    for (tenant in it) {
                        if (tenant?.unitId == unitId) {
                            return tenant
                        }
                    }
                }
            }
            return null
        }

        /**
         * A HashSet collapses configs that are equal across units and panels, so the result has no
         * duplicates and its order does not follow unit order; with no user it is empty.
         */
        fun getBluetoothBeacons(): List<BluetoothBeaconSettings> {
            val allBeacons = HashSet<BluetoothBeaconSettings>()

            getUser()?.getUnits().orEmpty().forEach { unit ->
                val bluetoothBeacons: List<Panel> = unit.getPanels().orEmpty()
                    .filter { it.bluetoothConfig != null }
                // The filter above keeps only panels with a config, which is what lets the
                // non-null assertion hold.
                bluetoothBeacons.forEach { panel ->
                    allBeacons.add(panel.bluetoothConfig!!)
                }
            }
            return allBeacons.toList()
        }

        /**
         * Builds "<environment>-tenant-<tenant id>"; for example, a TEST account with tenant "42"
         * gives "stg-tenant-42", and with no selected tenant the id is interpolated as the text
         * "null".
         */
        fun getGraphQlSelectedTenantId(): String {
            val context = ElnoRelApplication.getInstance().applicationContext
            // Every account type not listed maps to "prod".
            val environment = when (AppAccountPreferences.getAccountType(context)) {
                AccountType.TEST -> "stg"
                AccountType.SANDBOX -> "sndbx"
                AccountType.CUSTOM -> "ra"
                else -> "prod"
            }
            val selectedTenantId = getSelectedTenant()?.id
            return "$environment-tenant-$selectedTenantId"
        }

    }
}
