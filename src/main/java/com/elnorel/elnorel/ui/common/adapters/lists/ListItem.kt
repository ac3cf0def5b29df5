package com.elnorel.elnorel.ui.common.adapters.lists

/**
 * An item that the generic list adapter shows: amenity spaces, reservations, contacts, door
 * activity and payment records. The adapter picks each item's view by its class.
 */
interface ListItem
