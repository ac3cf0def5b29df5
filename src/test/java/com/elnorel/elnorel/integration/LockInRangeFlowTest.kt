/*
 * Feeds one fixed flow of three lock scans to LockInRangeFlow and LocksInRangeFlow and collects
 * each result to a list. The scans are back alone, back with front, and an empty scan, and only
 * front is paired.
 */
package com.elnorel.elnorel.integration

import app.flow.ops.CheckLockInRangeOutput
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import pelvovio.PelvoVioModel

class LockInRangeFlowTest {
    private val front = PelvoVioModel(id = "front", isPaired = true, isActivated = true)
    private val back = PelvoVioModel(id = "back", isPaired = false, isActivated = false)
    /**
     * flowOf is cold, so each collection replays all three scans from the start.
     */
    private val scans = flowOf<Any?>(
        CheckLockInRangeOutput(listLockScanned = listOf(back)),
        CheckLockInRangeOutput(listLockScanned = listOf(back, front)),
        CheckLockInRangeOutput(),
    )

    @Test
    fun lockInRangeEmitsTheRequestedLockOnlyFromScansThatHoldIt() = runBlocking {
        assertEquals(listOf<Any?>(front), LockInRangeFlow(scans, lockId = "front").toList())
        // An id that no scan holds yields an empty flow rather than an error.
        assertEquals(emptyList<Any?>(), LockInRangeFlow(scans, lockId = "side").toList())
    }

    @Test
    fun locksInRangeEmitsEveryScanAsIdAndPairedPairs() = runBlocking {
        assertEquals(
            listOf<Any?>(listOf("back" to false), listOf("back" to false, "front" to true), emptyList<Pair<String, Boolean>>()),
            LocksInRangeFlow(scans).toList(),
        )
    }
}
