/*
 * Checks that the JaldaFen ViewModel's PIN uniqueness checks are not decided by a stale backend
 * answer. A fake LorraDorDataSource parks each isPinUnique call on a CompletableDeferred keyed by
 * PIN, so the test decides when, and in what order, answers arrive. The fake's other methods
 * throw, so any call to them fails the test. Both dispatchers are Unconfined, so each check runs
 * on the calling thread up to its await. The test types two PINs, answers them in reverse order,
 * and expects the later PIN's answer to stand for both the four- and six-digit PIN.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.viewmodel

import analytics.PinAnalytics
import android.app.Application
import android.os.Looper
import app.logging2.DispatcherProvider
import app.support.PinValidator
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.PinType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JaldaFenViewModelTest {

    /** The backend's answer to each PIN's uniqueness check, given when the test completes it. */
    private val answers = mutableMapOf<String, CompletableDeferred<Resource<Boolean>>>()

    private val dataSource = object : LorraDorDataSource {
        override suspend fun isPinUnique(pin: String?, unitId: String?, pinType: PinType) =
            answers.getOrPut(pin!!) { CompletableDeferred() }.await()
        override suspend fun requestRandomPin(unitId: String?, pinType: PinType) = throw UnsupportedOperationException()
        override suspend fun combinePin(tenantId: String?) = throw UnsupportedOperationException()
        override suspend fun setPinSixDigit(pin: String?, tenantId: String?) = throw UnsupportedOperationException()
        override suspend fun setPinFourDigit(pin: String?, unitId: String?) = throw UnsupportedOperationException()
    }

    private val viewModel = ViewModel(
        PinValidator(), dataSource,
        object : DispatcherProvider {
            override fun io() = Dispatchers.Unconfined
            override fun main() = Dispatchers.Unconfined
        },
        Mockito.mock(PinAnalytics::class.java), Mockito.mock(AnalyticsRepository::class.java)
    )

    @Test
    fun aPinsLateAnswerDoesNotDecideTheValidityOfThePinTypedAfterIt() {
        // The resident types 1234, then 1235, which is taken; the answer for 1234 comes last.
        viewModel.pinValidFourDigit("12 34")
        viewModel.pinValidFourDigit("12 35")
        // 1235 is answered first as taken, and then 1234 is answered as unique, out of order.
        answers.getValue("1235").complete(Resource.success(false))
        answers.getValue("1234").complete(Resource.success(true))
        // Idling runs anything the view model posted to the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.fourDigitValid)
        // fourDigitState holds a Resource whose data must be the later PIN's false, not the
        // earlier PIN's true.
        assertEquals(false, viewModel.fourDigitState.value!!.data)
        // The same holds for the keypad's six-digit PIN.
        viewModel.pinValidSixDigit("13 57 92")
        viewModel.pinValidSixDigit("13 57 94")
        answers.getValue("135794").complete(Resource.success(false))
        answers.getValue("135792").complete(Resource.success(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.sixDigitValid)
        assertEquals(false, viewModel.sixDigitState.value!!.data)
    }
}
