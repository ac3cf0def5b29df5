package com.elnorel.elnorel.feature.account

import com.elnorel.elnorel.feature.legacy.Resource

/**
 * Maps status to an account action; any other status yields null.
 */
fun Resource.fromResource(): AccountAction? {
    return when (status) {
        Resource.Status.ERROR -> AccountAction.RefreshAccount
        Resource.Status.SUCCESS -> AccountAction.ConfirmAccount
        Resource.Status.LOADING -> AccountAction.DismissAccount
        else -> null
    }
}
