package com.tallevo.data

import com.tallevo.ble2.LockAction
import com.tallevo.model.House
import com.tallevo.model.Keypad
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.data.capabilities.KeypadCapabilities
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.google.gson.JsonObject

/**
 * Most calls return AuResult. keypadsForLock returns a plain List, and the two secure-connection
 * calls return raw arrays without suspending.
 */
interface Remote {

    /**
     * Gets all locks associated to current user's account
     */
    suspend fun locks(appendCredentials: Boolean = true): AuResult<out List<Lock>>

    /**
     * Update property on lock with lock's [id]
     * @param body JsonObject to set value
     */
    suspend fun updateLock(id: String, body: JsonObject): AuResult<out Lock>

    /**
     * Gets the current user associated to session token
     */
    suspend fun currentUser(): AuResult<User>

    /**
     * Gets user by [id]
     */
    suspend fun user(id: String): AuResult<User>

    /**
    * Gets all houses
    */
    suspend fun houses(): AuResult<out List<House>>

    /**
     * Gets one house by [id]
     */
    suspend fun house(id: String): AuResult<House>

    /**
     * Gets one lock by [id]
     */
    suspend fun lock(id: String): AuResult<out Lock>


    /* Security Connection */

    fun beginSecureConnection(lockID: String, mRand1: Int, mRand2: Int, intent: String?): ByteArray

    /**
     * Not a suspend function, so any waiting happens on the calling thread. It takes the lock's
     * Bluetooth reply to the bytes from beginSecureConnection for the same lockID.
     */
    fun finalizeSecureConnectionAndWait(lockID: String, bluetoothResponse: ByteArray): IntArray

    /* Keypads */
    suspend fun keypadsForLock(lock: Lock): List<Keypad>
    suspend fun capabilities(keypad: Keypad): AuResult<KeypadCapabilities>
    suspend fun updateCapabilitiesWithHostLockInfo(lock: Lock): AuResult<LockCapabilitiesResponse>

    suspend fun logLockOperation(lock: Lock, lockAction: LockAction): AuResult<Boolean>

}
