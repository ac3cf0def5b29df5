package com.tallevo.data

import com.tallevo.Log
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.network.AuResult
import com.tallevo.network.AugustRESTClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionsMutator(private val client: AugustRESTClient) {

    /**
     * These calls, unlike addUserToLock and removeUserFromLock, do not switch dispatcher and run
     * in the caller's context.
     */
    suspend fun changeUserPermissionsForLock(lock: Lock, otherUser: User, type: User.UserType): AuResult<Boolean> =
        client.changeUserAccessTypeForLock(lock, otherUser, type)

    suspend fun createRuleForLockUser(lock: Lock, user: User, rule: Rule): AuResult<String> {
        val userName = user.fullName()
        // A null body returns Failure without any network request.
        val body = rule.toBody(userName) ?: return AuResult.Failure(Error("Unable to create json body for rule"))
        return  client.createRuleForLockUser(lock, user, body)
    }

    suspend fun removeUserFromRule(rule: Rule, user: User): AuResult<Boolean> =
        client.removeUserFromRule(rule, user)


    suspend fun addUserToLock(user: User, lock: Lock): AuResult<Boolean> =
        withContext(Dispatchers.IO) { client.addUserToLock(user, lock) }

    suspend fun removeUserFromLock(user: User, lock: Lock): AuResult<Boolean> =
    withContext(Dispatchers.IO) { client.removeUserFromLock(user, lock) }

    /**
     * Uses a Lock's rules list and user IDs to attach to the Lock's user list with their
     * respective rules.
     *
     * @param lock The Lock to map the rules onto.
     *
     * @return An updated version of the Lock including the User Rules where certain
     * users have {rules} and others do not.
     */
    fun mapRulesToLockUsers(lock: Lock): Lock {
        Log.d("PermissionsMutator", "Mapping rules to lock users for $lock.")

        // Retrieve Rule for User through Lock
        lock.users?.forEach { user ->
            Log.d("PermissionsMutator", "Retrieving ${user.ruleIDs?.size ?: 0} rules for $user.")

            // Reset on every call, so mapping the same lock twice does not duplicate rules.
            user.rules = ArrayList()
            user.ruleIDs?.forEach { ruleID ->
                (lock.ruleHash[ruleID] as Rule?)?.apply {
                    // Each Rule gets the key it is stored under in ruleHash.
                    id = ruleID
                    Log.d("PermissionsMutator", "Adding $this to $user rules.")
                    (user.rules as ArrayList<Rule>).add(this)
                }
            }
        }

        Log.d("PermissionsMutator", "Successfully mapped rules to lock users for $lock.")
        return lock
    }

}
