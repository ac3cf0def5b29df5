package app.cyverio

/**
 * The switches of the newer call handling: the call feature itself, SIP calls and the in-app call
 * sound, and the notification id of the call that the ringing screen already stands for. All
 * start off.
 */
object CallFeatureFlags {
    private var enabled = false
    private var sipCallEnabled = false
    private var callSoundEnabled = false
    private var suppressedCallId: Int? = null

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isSipCallEnabled(): Boolean = sipCallEnabled

    @JvmStatic
    fun isCallSoundEnabled(): Boolean = callSoundEnabled

    @JvmStatic
    fun getSuppressedCallId(): Int? = suppressedCallId
}
