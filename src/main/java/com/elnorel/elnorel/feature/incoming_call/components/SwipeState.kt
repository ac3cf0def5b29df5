/*
 * Two swipe states, each paired with an integer value: locked is 0 and unlocked is 1.
 */
package com.elnorel.elnorel.feature.incoming_call.components

enum class SwipeState(val value: Int) {
    LOCKED(0),
    UNLOCKED(1),
}
