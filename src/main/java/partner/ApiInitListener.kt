package partner

/** Told once the partner lock SDK has finished (or failed) its setup for a site. */
interface ApiInitListener {
    fun onSdkReady(isReady: Boolean)
}
