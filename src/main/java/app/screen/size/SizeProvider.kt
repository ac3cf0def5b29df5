package app.screen.size

/** Where an image request takes its target size from: a fixed size, or the screen's. */
interface SizeProvider {
    suspend fun resolve(): Size2
}
