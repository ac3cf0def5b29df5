package app.notification

/** Receives a lock's notifications (indications) from its channel. */
interface NotificationSink
