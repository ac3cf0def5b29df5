package app.jalnoto

/** A Unite lock's system settings: its decoded setting frame, `app.ble.lock.FrameLayout2`. */
typealias UniteSetting = app.ble.lock.FrameLayout2
