package locks

/** The Unite lock: `app.jalnoto.Lock2`. */
typealias UniteLock = app.jalnoto.Lock2
