package events

/** Posted on the event bus once a delivery pass has been deleted, so lists of passes reload. */
class DeliveryPassDeletedEvent
