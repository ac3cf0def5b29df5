package app.sollavia

/** Receives the outcome of enabling Sollavia tap-to-unlock from the sheet that ran it. */
interface ResultListener {
    fun onResult(status: SollaviaStatus)
}
