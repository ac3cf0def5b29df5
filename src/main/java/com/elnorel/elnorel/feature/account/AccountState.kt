package com.elnorel.elnorel.feature.account

import com.elnorel.elnorel.feature.legacy.Resource

/**
 * Maps status to an account action; any other status yields null.
 */
fun Resource<*>.fromResource(): AccountAction? {
    return when (status) {
        Resource.Status.ERROR -> AccountAction.RefreshAccount.INSTANCE
        Resource.Status.SUCCESS -> AccountAction.ConfirmAccount.INSTANCE
        Resource.Status.LOADING -> AccountAction.DismissAccount.INSTANCE
        else -> null
    }
}

/**
 * The popup's action for a request that failed: RefreshAccount (the error sheet with retry) on
 * ERROR or on SUCCESS with data false (the phone requests' rejected answer, e.g. a wrong code),
 * null (no popup) otherwise, so the loading that the requests start from and reset to shows
 * nothing.
 */
fun Resource<*>.toAccountApiFailed(): AccountAction? =
    if (status == Resource.Status.ERROR || (status == Resource.Status.SUCCESS && data == false)) {
        AccountAction.RefreshAccount.INSTANCE
    } else null
