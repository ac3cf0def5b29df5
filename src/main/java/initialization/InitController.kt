package initialization

/** Initializes a Unite lock's channel. */
interface InitController {
    suspend fun initialize(): Result<Any>
}
