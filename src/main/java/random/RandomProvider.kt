package random

import java.util.Random

/** A source of random numbers, such as [util.random.ThreadLocalRandomProvider]. */
abstract class RandomProvider {
    /** A number from [from] (inclusive) to [until] (exclusive). */
    abstract fun nextInt(from: Int, until: Int): Int

    abstract fun javaRandom(): Random
}
