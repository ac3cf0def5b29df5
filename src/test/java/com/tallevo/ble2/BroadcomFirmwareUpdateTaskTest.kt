/*
 * Runs BroadcomFirmwareUpdateTask against mocks and checks the bytes it sends to the lock. The
 * BluetoothManager singleton is swapped by reflection for a mock. Its agent records every data
 * buffer and answers three progress queries in turn. Afterwards the recorded bytes must be the
 * file without its header.
 */
package com.tallevo.ble2

import com.tallevo.proto.JovianOtaProtocol
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BroadcomFirmwareUpdateTaskTest {

    @Test
    fun theLockReceivesThePatchAndTheSignatureOfTheFirmwareFile() {
        // A 5-byte header, a 45-byte patch and a 128-byte signature.
        val firmware = File.createTempFile("bcm", ".bin").apply { writeBytes(ByteArray(178) { it.toByte() }); deleteOnExit() }
        val received = ByteArrayOutputStream()
        val agent = Mockito.mock(AugustBluetoothAgent::class.java)
        // Copies the buffer's remaining bytes into received and answers with empty JSON.
        Mockito.doAnswer { received.write((it.getArgument(0) as ByteBuffer).let { b -> ByteArray(b.remaining()).also { a -> b.get(a) } }); JSONObject() }
            .`when`(agent).sendJupiterOtaDataAndWait(Mockito.any())
        // The lock waits for data, then for the signature; its third answer ends the run.
        val crc = BroadcomFirmwareUpdateTask.calculateJupiterCRC(firmware, 45)
        Mockito.doReturn(
            JSONObject("""{"status":2,"major":1,"minor":2,"patch":3}"""),
            JSONObject("""{"status":7,"major":1,"minor":2,"patch":3,"sent_bytes":45,"part_crc":$crc}"""),
            JSONObject("""{"status":99}""")
        ).`when`(agent).sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.GET_PROGRESS)
        val bluetooth = Mockito.mock(AugustBluetoothManager::class.java)
        Mockito.doReturn(agent).`when`(bluetooth).getWeakConnection("L1")
        // The private static instance field, restored in finally even when the run fails.
        val instance = AugustBluetoothManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val before = instance.get(null)
        instance.set(null, bluetooth)
        try {
            BroadcomFirmwareUpdateTask("L1", firmware, "1.2.3").run()

            // Bytes 5 to 177: the 45-byte patch followed by the 128-byte signature.
            assertArrayEquals(firmware.readBytes().copyOfRange(5, 178), received.toByteArray())
        } finally {
            instance.set(null, before)
        }
    }
}
