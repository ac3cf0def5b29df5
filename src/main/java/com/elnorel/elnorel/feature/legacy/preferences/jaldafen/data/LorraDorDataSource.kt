/*
 * Declares suspending PIN operations: requesting a random PIN and checking uniqueness return
 * Resource results, while combining PINs and setting four- or six-digit PINs return plain
 * Booleans.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

import com.elnorel.elnorel.feature.legacy.Resource

interface LorraDorDataSource {
    suspend fun requestRandomPin(unitId: String?, pinType: PinType): Resource<String>
    suspend fun combinePin(tenantId: String?): Boolean
    suspend fun setPinSixDigit(pin: String?, tenantId: String?): Boolean
    suspend fun setPinFourDigit(pin: String?, unitId: String?): Boolean
    suspend fun isPinUnique(pin: String?, unitId: String?, pinType: PinType): Resource<Boolean>
}
