package widgets

/**
 * An item that the app's generic lists show: the diff callback and the view holders take any
 * item of this type, and compare items by equality.
 */
interface AccessSchedule2
