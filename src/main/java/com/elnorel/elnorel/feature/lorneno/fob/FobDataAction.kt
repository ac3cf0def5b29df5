/*
 * Declares the closed set of actions, each an Action, that deliver a tenant, a fob list or a
 * loading flag.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant

sealed interface FobDataAction : Action {
    data class SetTenant(val tenant: BmxTenant) : FobDataAction
    data class SetFobs(val fobs: List<BmxFob>) : FobDataAction
    data class SetLoading(val value: Boolean) : FobDataAction
}
