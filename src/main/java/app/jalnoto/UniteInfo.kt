package app.jalnoto

/** A Unite lock's system information: `JalnoToInfo`. */
typealias UniteInfo = JalnoToInfo
