package app.click

/** The Yale lock details screen's state, under the name that its view model uses. */
typealias LockDetailsViewState = YaleLockDetailsViewState
