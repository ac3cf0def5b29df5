package viewids

/** The app's view ids under the name that these screens give them. */
typealias ViewIds = com.elnorel.elnorel.R.id
