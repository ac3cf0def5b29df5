/*
 * Enumerates three anticlone outcomes: two offline states and success.
 */
package com.sollavia.sdk.domain

enum class AnticloneStatus {
    OFFLINE_BLOCK,
    OFFLINE_WARNING,
    SUCCESS
}
