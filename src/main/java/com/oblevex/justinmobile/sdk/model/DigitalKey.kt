package com.oblevex.justinmobile.sdk.model

import com.oblevex.justinmobile.obscured.TagEntry.AccessFlag
import com.oblevex.justinmobile.obscured.KeyTagSet
import com.oblevex.justinmobile.sdk.exceptions.JustinException

public open class DigitalKey @Throws(JustinException::class) constructor(hexData: String) : KeyTagSet(hexData) {
    /**
     * Merges in place the updatedDigitalKey into this key
     *
     * @param updatedDigitalKey updated digitalKey to be merged
     * @return this digital key
     */
    @Synchronized
    public fun merge(updatedDigitalKey: DigitalKey): DigitalKey {
        // Remove entries
        tagSet.removeAll {
            // A tag absent from the update is removed if it is secured, carries REMOVE_IF_ABSENT,
            // has null flags, or is missing locally; other tags are kept.
            val keyTag = getKeyTag(it)
            val updatedKeyTag = updatedDigitalKey.getKeyTag(it)
            updatedKeyTag == null // Does not exist in updated key
                    && (keyTag == null // May not exists in local key due to pre-check
                    || keyTag.isSecured || (keyTag.flags?.lastIndexOf(AccessFlag.REMOVE_IF_ABSENT) != -1))
        }

        // Update entries
        tagSet.forEach {
            val keyTag = getKeyTag(it)
            val updatedKeyTag = updatedDigitalKey.getKeyTag(it)
            updatedKeyTag?.let {
                // Secured tags always take the updated version; others only when the update
                // carries OVERWRITE_IF_PRESENT.
                if (keyTag!!.isSecured) {
                    keyTags.put(updatedKeyTag.identifier, updatedKeyTag)
                } else if ((updatedKeyTag.flags?.lastIndexOf(AccessFlag.OVERWRITE_IF_PRESENT) ?: -1) != -1) {
                    keyTags.put(updatedKeyTag.identifier, updatedKeyTag)
                }
            }
        }

        // Add new entries
        updatedDigitalKey.tagSet.forEach {
            // Tags only in the update are added as they are.
            if (!containsKeyTag(it)) {
                val keyTag = updatedDigitalKey.getKeyTag(it)
                keyTags.put(keyTag!!.identifier, keyTag)
            }
        }

        return this
    }
}
