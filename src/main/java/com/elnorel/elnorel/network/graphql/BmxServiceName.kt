/*
 * Lists three service names, each paired with its lowercase hyphenated string value.
 */
package com.elnorel.elnorel.network.graphql

enum class BmxServiceName(val value: String) {
    DENIZEN_API("denizen-api"),
    SWIPE_TO_OPEN("swipe-to-open"),
    CALLS("calls")
}
