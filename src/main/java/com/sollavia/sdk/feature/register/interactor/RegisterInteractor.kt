/*
 * Declares the registration operations the SDK exposes. Three of them report their outcome later
 * through a delegate, while isRegistered answers synchronously.
 */
package com.sollavia.sdk.feature.register.interactor

import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.domain.ConfirmMethod

interface RegisterInteractor {

    fun logout(delegate: LogoutDelegate)

    fun confirmRegister(token: String, delegate: ConfirmRegisterDelegate)

    fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate)

    fun isRegistered(): Boolean
}
