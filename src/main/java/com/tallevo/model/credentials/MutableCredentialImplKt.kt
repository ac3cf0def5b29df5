/*
 * Turns a read-only Credential into an editable one by copying each property into a new
 * MutableCredentialImpl.
 */
@file:JvmName("MutableCredentialImplKt")

package com.tallevo.model.credentials

/**
 * Reassigning properties on the result leaves the receiver unchanged, though accessSchedule is
 * passed as the same object.
 */
internal fun Credential.mutate(): MutableCredential {
    return MutableCredentialImpl(
        id = id,
        lockId = lockId,
        userId = userId,
        pin = pin,
        slot = slot,
        type = type,
        firstName = firstName,
        lastName = lastName,
        state = state,
        accessSchedule = accessSchedule,
        createdAt = createdAt,
        updatedAt = updatedAt,
        loadedDate = loadedDate,
        unverified = unverified,
        hasRFID2FACode = hasRFID2FACode
    )
}
