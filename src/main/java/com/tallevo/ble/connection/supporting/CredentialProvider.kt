package com.tallevo.ble.connection.supporting

import com.tallevo.model.credentials.Credential

/**
 * A command that carries the credential it writes, schedules, commits or deletes on the lock.
 */
interface CredentialProvider {
    val credential: Credential
}
