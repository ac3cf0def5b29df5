/*
 * Keeps a growable array of subscriber slots guarded by this object's monitor. allocateSlot hands
 * a slot out and freeSlot returns one, and each adjusts the subscriber count. Work that may run
 * outside code is done after the lock is released: updating the lazily created count flow, and
 * resuming the continuations a freed slot yields.
 */
package app.flow2

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.StateFlow

abstract class SharedFlowBase {

    private var slots: Array<TagMatcher?>? = null
    private var subscriberCount = 0
    private var nextSlotIndex = 0
    private var subscriptionCount: CounterSharedFlow? = null

    companion object {
        @JvmStatic
        fun readSubscriberCount(flow: SharedFlowBase): Int {
            return flow.subscriberCount
        }

        @JvmStatic
        fun readSlots(flow: SharedFlowBase): Array<TagMatcher?>? {
            return flow.slots
        }
    }

    /**
     * Created on first read and seeded with the current count. After that, allocateSlot and
     * freeSlot keep it in step by adding 1 or -1.
     */
    val subscriptionCount1: StateFlow<Int>
        get() = synchronized(this) {
            subscriptionCount ?: CounterSharedFlow(
                subscriberCount
            ).also { subscriptionCount = it }

        }

    protected fun allocateSlot(): TagMatcher {
        val matcher: TagMatcher

        val counter = synchronized(this) {

            var slots = this.slots
            var index: Int
            var slot: TagMatcher

            if (slots == null) {
                slots = createSlotArray(2)
                this.slots = slots

            } else if (subscriberCount >= slots.size) {
                slots = slots.copyOf(2 * slots.size)
                this.slots = slots
            }

            // Walk the slots round-robin until one accepts this flow
            index = nextSlotIndex
            do {

                slot = slots[index] ?: createSlot().also { slots[index] = it }

                if (++index >= slots.size) {
                    index = 0
                }

            } while (!slot.matches(this))

            matcher = slot
            // Storing the position after the chosen slot makes the next search start there instead
            // of at index 0.
            nextSlotIndex = index
            ++subscriberCount
            subscriptionCount
        }

        // Updated after the lock is left, and stays null until subscriptionCount1 is first read.
        counter?.incrementBy(1)
        return matcher
    }

    protected abstract fun createSlotArray(size: Int): Array<TagMatcher?>
    protected abstract fun createSlot(): TagMatcher

    protected fun freeSlot(slot: TagMatcher) {

        val continuations: Array<out Continuation<Unit>?>
        var counter: CounterSharedFlow?

        synchronized(this) {
            subscriberCount--
            counter = subscriptionCount

            if (subscriberCount == 0) {
                // With no subscribers left, searching restarts from index 0.
                nextSlotIndex = 0
            }

            continuations = slot.getTags(this)
        }

        continuations.forEach { continuation ->
            continuation?.resumeWith(Result.success(Unit))
        }

        counter?.incrementBy(-1)
    }

    protected fun getSubscriberCount(): Int {
        return this.subscriberCount
    }

    protected fun getSlots(): Array<TagMatcher?>? {
        return this.slots
    }


}
