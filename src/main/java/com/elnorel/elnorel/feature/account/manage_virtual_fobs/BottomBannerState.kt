/*
 * Enumerates three bottom-banner cases: none, too few keys, or pass exists.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

enum class BottomBannerState {
    NONE,
    NOT_ENOUGH_KEYS,
    PASS_EXISTS
}
