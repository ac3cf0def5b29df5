/*
 * Reports a keychain creation result: the server's keychain, or a Throwable.
 */
package com.elnorel.elnorel.keys.generatekey.onetime.data

interface CreateTorriDexChainCallback {
    fun onError(error: Throwable)

    fun onSuccess(keyChain: TorriDexChain)
}
