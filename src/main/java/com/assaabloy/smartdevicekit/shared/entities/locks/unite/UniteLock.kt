package com.assaabloy.smartdevicekit.shared.entities.locks.unite

/** The Unite lock: `app.jalnoto.Lock2`. */
typealias UniteLock = app.jalnoto.Lock2
