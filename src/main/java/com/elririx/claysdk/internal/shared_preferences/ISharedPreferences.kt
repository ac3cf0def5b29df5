package com.elririx.claysdk.internal.shared_preferences

/** Where the Clay SDK keeps its private key, per installation. */
interface ISharedPreferences {
    fun getPrivateKey(installationUID: String?): String?
    fun savePrivateKey(privateKey: String?, installationUID: String?)
}
