/*
 * Size provider that always resolves to the size it was built with; two sources compare equal when
 * their sizes do.
 */
package app.screen.size

class FixedSizeSource(
    private val size: Size2
) : SizeProvider {

    override suspend fun resolve(): Size2 = size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedSizeSource) return false
        return size == other.size
    }

    override fun hashCode(): Int = size.hashCode()

}
