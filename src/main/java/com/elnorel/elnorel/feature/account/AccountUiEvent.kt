/*
 * Six plain singleton events under one sealed parent. Unlike data objects, their toString shows
 * the class name and a hash.
 */
package com.elnorel.elnorel.feature.account

sealed class AccountUiEvent {
    object SubmitEvent : AccountUiEvent()
    object BackEvent : AccountUiEvent()
    object RefreshEvent : AccountUiEvent()
    object CancelEvent : AccountUiEvent()
    object ConfirmEvent : AccountUiEvent()
    object DismissEvent : AccountUiEvent()
}
