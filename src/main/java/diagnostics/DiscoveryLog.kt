package diagnostics

/** The device discovery's log handle, which the tracker keeps in its companion (no member is called yet). */
class DiscoveryLog
