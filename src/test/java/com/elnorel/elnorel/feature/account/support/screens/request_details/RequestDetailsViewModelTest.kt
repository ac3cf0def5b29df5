/*
 * Builds RequestDetailsViewModel twice over a stub RequestService: once with a successful user
 * lookup and once with a failing one. After the main looper is idled, it reads what each model's
 * userNameFlow holds. The success case must hold the user's e-mail. The failure case must hold an
 * empty string rather than throwing or staying unset.
 */
package com.elnorel.elnorel.feature.account.support.screens.request_details

import account.terms.RequestService
import android.app.Application
import android.os.Looper
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.domain.user.UserMfaConfig
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import feature.activitymessages.DoorOpenPreference
import feature.activitymessages.MessagesPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A support request's details show the signed-in user's e-mail, read from the account store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestDetailsViewModelTest {

    /**
     * Only loadCurrentUserFromDataStore varies: it returns the Result the stub was built with.
     * Every other override answers with its default value, a success, or Unit, and
     * observeCurrentUser emits a single null and completes, so the two models differ only in the
     * user lookup.
     */
    private class Account(private val user: Result<BmxUser>) : RequestService {
        override suspend fun loadCurrentUserFromDataStore() = user
        override fun getBooleanPreference(key: String, defaultValue: Boolean) = defaultValue
        override suspend fun updateUserName(firstName: String, lastName: String) = Result.success(Unit)
        override suspend fun updateAccessActivityNotifications(tenantId: String, door: DoorOpenPreference, messages: MessagesPreferences) = Result.success(Unit)
        override fun saveBooleanPreference(key: String, value: Boolean) = Unit
        override suspend fun updateDoNotDisturbPreference(userId: String, doNotDisturb: Boolean) = Result.success(Unit)
        override suspend fun updateVisitorCallPreference(preference: TenantCallPreferenceEnum) = Result.success(Unit)
        override suspend fun saveCurrentUserToDataStore(user: BmxUser) = Unit
        override fun observeCurrentUser(): Flow<BmxUser?> = flowOf(null)
        override suspend fun updateAwayMessage(awayMessage: String) = Result.success(Unit)
        override suspend fun updateUserPassword(currentPassword: String, newPassword: String, passwordConfirmation: String) = Result.success(Unit)
    }

    /**
     * The fourth constructor argument is the one the test asserts on as the e-mail; the others
     * only fill the constructor.
     */
    private val user = BmxUser(
        "1", "Ada", "Lovelace", "ada@example.com", null, null, false,
        TenantCallPreferenceEnum.VIDEO_CALL, UserMfaConfig(false, false, emptyList()), null,
    )

    @Test
    fun theDetailsShowTheUsersEmailAndNothingWhenTheLookupFails() {
        val model = RequestDetailsViewModel(Account(Result.success(user)))
        val failed = RequestDetailsViewModel(Account(Result.failure(IllegalStateException("no user"))))
        // Both models are built before this one drain, so whatever loading work they queue on the
        // main looper settles together before either value is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ada@example.com", model.userNameFlow.value)
        // A failed lookup must leave the flow at the empty string, with the exception absorbed by
        // the model.
        assertEquals("", failed.userNameFlow.value)
    }
}
