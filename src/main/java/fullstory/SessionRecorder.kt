package fullstory

/** Records the user's session for support (FullStoryServiceImpl); FullStoryManager drives it. */
interface SessionRecorder {
    fun initialize()
    fun shutdown()
    fun identifyUser(userId: String, properties: Map<String, Any>?)
    fun anonymizeUser()
    fun logEvent(name: String, properties: Map<String, Any>?)
}
