package app.callback

/**
 * What a screen's reducer or view model takes in: each screen's actions and events implement it.
 */
interface Action
