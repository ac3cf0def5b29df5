/*
 * Local boolean preferences are read and written synchronously, and the current user is kept in a
 * data store and can be observed as a Flow. Profile and preference updates are suspend calls that
 * report failure through a Result.
 */
package account.terms

import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import feature.activitymessages.DoorOpenPreference
import feature.activitymessages.MessagesPreferences
import kotlinx.coroutines.flow.Flow

/** Implemented by AccountPreferencesRepositoryImpl; the members are those that it implements. */
interface RequestService {
    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean
    suspend fun updateUserName(firstName: String, lastName: String): Result<Unit>
    suspend fun updateAccessActivityNotifications( tenantId: String, door: DoorOpenPreference, messages: MessagesPreferences ): Result<Unit>
    fun saveBooleanPreference(key: String, value: Boolean)
    suspend fun updateDoNotDisturbPreference(userId: String, doNotDisturb: Boolean): Result<Unit>
    suspend fun loadCurrentUserFromDataStore(): Result<BmxUser>
    suspend fun updateVisitorCallPreference(preference: TenantCallPreferenceEnum): Result<Unit>
    /**
     * Saving returns nothing, unlike loading, which wraps the stored user in a Result.
     */
    suspend fun saveCurrentUserToDataStore(user: BmxUser)
    /**
     * The Flow's element is nullable, so collectors must handle a null user.
     */
    fun observeCurrentUser(): Flow<BmxUser?>
    suspend fun updateAwayMessage(awayMessage: String): Result<Unit>
    suspend fun updateUserPassword( currentPassword: String, newPassword: String, passwordConfirmation: String ): Result<Unit>
}
