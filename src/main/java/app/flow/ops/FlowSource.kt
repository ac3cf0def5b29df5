package app.flow.ops

/**
 * The partner SDK's access code sync for all locks; it takes no input.
 */
interface FlowSource {
    suspend fun execute(): Result<Unit>
}
