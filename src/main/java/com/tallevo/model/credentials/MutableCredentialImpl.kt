/*
 * Concrete backing type for MutableCredential, letting each editable credential field be
 * reassigned in place.
 */
package com.tallevo.model.credentials

import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import org.joda.time.DateTime

/**
 * The timestamps and unverified are val, so they stay fixed after construction; data-class
 * equality and copy use every listed property.
 */
internal data class MutableCredentialImpl(
    override var id: String,
    override var lockId: String,
    override var userId: String,
    override var pin: String?,
    override var slot: Int,
    override var type: Credential.Type?,
    override var firstName: String,
    override var lastName: String,
    override var state: Credential.State?,
    override var accessSchedule: AccessSchedule,
    override val createdAt: DateTime?,
    override val updatedAt: DateTime?,
    override val loadedDate: DateTime?,
    override val unverified: Boolean,
    override var hasRFID2FACode: Boolean,
) : MutableCredential
