/*
 * Backs RandomProvider with ThreadLocalRandom, fetching the current thread's instance on each call
 * so no generator is shared across threads.
 */
package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomProvider

/**
 * Provides a [ThreadLocalRandom].
 */
class ThreadLocalRandomProvider: RandomProvider() {

    override fun nextInt(from: Int, until: Int): Int {
        // from is inclusive and until exclusive; ThreadLocalRandom throws IllegalArgumentException
        // unless from is below until.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun javaRandom(): Random {
        // The returned instance is tied to the calling thread.
        return ThreadLocalRandom.current()
    }
}
