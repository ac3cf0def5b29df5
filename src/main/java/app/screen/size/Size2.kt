/*
 * Immutable width-and-height pair with value equality, so isUnset can compare against UNDEFINED
 * with ==. hashCode is computed as 31 × width hash + height hash, which keeps it consistent with
 * equals.
 */
package app.screen.size

class Size2(
    val width: Dimension,
    val height: Dimension
) {
    companion object {
        val UNDEFINED = Size2(
            width = Dimension.Undefined,
            height = Dimension.Undefined
        )
    }

    override fun toString(): String = "Size(width=$width, height=$height)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size2) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }
}
