/*
 * Names three start states: not started, not registered, and success.
 */
package com.sollavia.sdk.feature.access.interactor

enum class AccessStartState {
    NOT_STARTED,
    NOT_REGISTERED,
    SUCCESS
}
