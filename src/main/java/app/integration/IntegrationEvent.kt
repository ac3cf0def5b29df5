package app.integration

/** Posted on the event bus to show the visitors tab; TabActivity selects it on receipt. */
class IntegrationEvent
