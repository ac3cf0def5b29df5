/*
 * Lists the kinds of virtual key the key-creation screens can build.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey

enum class VirtualKeyType {
    CUSTOM_DURATION,
    RECURRING_ACCESS,
    BUSINESS_HOURS,
    FULL_DAY,
    ONE_TIME,
}
