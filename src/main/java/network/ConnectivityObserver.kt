package network

/** Watches whether any network offers internet access, as [ConnectivityMonitor] does. */
internal interface ConnectivityObserver {
    fun isConnected(): Boolean

    /** Stops watching; no callback follows. */
    fun shutdown()

    /** Told each time the connection state has been worked out again. */
    fun interface ConnectivityCallback {
        fun onConnectionChanged(connected: Boolean)
    }
}
