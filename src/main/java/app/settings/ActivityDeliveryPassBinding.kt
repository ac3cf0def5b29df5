package app.settings

/** The Halo touchscreen lock's secure screen setting: a slot of its persisted lock. */
interface ActivityDeliveryPassBinding
