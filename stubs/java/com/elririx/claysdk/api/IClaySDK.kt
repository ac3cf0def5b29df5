// Stand-in for the claysdk's public interface (part of its api package):
// what `ClaySDK.init` hands back, as its implementation `internal.ClaySDK` implements it.
package com.elririx.claysdk.api

interface IClaySDK {
    fun getPublicKey(): String

    fun initializeHCEService(key: String, callback: IDigitalKeyCallback)

    fun sendDigitalKey(key: String, callback: IDigitalKeyCallback)
}
