/*
 * Contract for the layer that drives the TELMEREX wrapper. It sends the registration and logout
 * requests and, as a SessionListener, receives the wrapper callbacks that carry their outcomes.
 */
package com.sollavia.sdk.feature.register.manager

import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.domain.ConfirmMethod
import com.telmerex.mobile.sdk.api.exception.SdkException
import evlelio.SessionListener

interface TelmerexRegister : SessionListener {

    fun logout(delegate: LogoutDelegate)

    fun confirmRegister(token: String, delegate: ConfirmRegisterDelegate)

    fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate)

    @Throws(SdkException::class)
    fun isRegistered(): Boolean
}
