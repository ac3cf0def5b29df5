package app.ble.session

import ble.uuid.BleCharacteristic
import no.nordicsemi.android.ble.data.DataMerger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2
import java.util.UUID

/**
 * Wraps a PeripheralChannel and forwards each call to it; only blocks passed to launchOperation
 * are serialized, running one at a time in the order they were enqueued.
 */
open class BleOperationQueue(val innerPeripheral: PeripheralChannel, private val dispatcher: CoroutineDispatcher) :
    PeripheralChannel {

    /**
     * Number of awaitSecureChannel calls made and reset to zero once the queue drains.
     */
    internal var pendingDisconnects: Int = 0

    open val observer: (suspend () -> Result<Unit>)? = null

    private val operationQueue = ArrayList<UUID>()

    /**
     * Null means no operation holds the turn.
     */
    private val runningOperation = MutableStateFlow<UUID?>(null)

    private val mutex = Mutex()

    val scope = CoroutineScope(dispatcher)

    override val connection
        get() = innerPeripheral.connection

    override val peripheralDevice
        get() = innerPeripheral.peripheralDevice

    override val advertisements
        get() = innerPeripheral.advertisements

    override val id
        get() = innerPeripheral.id

    override suspend fun readCharacteristic(): Result<Unit> {
        Logger2.d("Connect manually")

        return innerPeripheral.readCharacteristic()
    }

    override suspend fun <G> runAction(function: suspend () -> G): Result<G> {
        return innerPeripheral.runAction(function)
    }

    override suspend fun awaitSecureChannel(): Result<Unit> {
        Logger2.d("Disconnect manually")

        return innerPeripheral.awaitSecureChannel()
    }

    override suspend fun readValue(characteristic: BleCharacteristic): Result<ByteArray> {
        return innerPeripheral.readValue(characteristic)
    }

    override suspend fun writeCommand(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        bytes: ByteArray,
        action: String,
        timeout: Long,
        merger: DataMerger?
    ): Result<ByteArray> {
        return innerPeripheral.writeCommand(indicationCharacteristic, writeCharacteristic, bytes, action, timeout, merger)
    }

    override suspend fun encryptValue(bytes: ByteArray, characteristic: BleCharacteristic): Result<ByteArray> {
        return innerPeripheral.encryptValue(bytes, characteristic)
    }

    override fun sendBatch(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        bytesList: ArrayList<ByteArray>,
        timeout: Long,
    ): Flow<ByteArray> = innerPeripheral.sendBatch(indicationCharacteristic, writeCharacteristic, bytesList, timeout)

    override fun setListener(listener: SessionConnectionObserver?) {
        innerPeripheral.setListener(listener)
    }

    /**
     * With an id, queues it and starts it only if none is running; with null, called after an
     * operation ends, hands the turn to the next queued id or, when empty, runs disconnectAll and
     * goes idle.
     */
    private suspend fun enqueueOperation(operation: UUID? = null) {
        mutex.withLock {
            operation?.let {
                operationQueue.add(operation)
                Logger2.d("Added operation $operation, operationQueue: $operationQueue")

                runningOperation.value?.let {
                    Logger2.w("Operation $it is running! Enqueued operation $operation")
                    // Leaves enqueueOperation entirely; withLock still releases the mutex.
                    return
                }

                Logger2.d("No operation is running, process new operation $operation")
            }
            Logger2.d("Checking queue.. operationQueue: $operationQueue")
            if (operationQueue.isNotEmpty()) {
                val needed = operationQueue.removeAt(0)
                // Publishing the id wakes the caller waiting on it in runOperation.
                runningOperation.emit(needed)
                Logger2.d("Removed operation $needed, operationQueue: $operationQueue")
            } else {
                // Runs while the mutex is held, so no new operation can start mid-disconnect.
                disconnectAll()
                runningOperation.value = null
            }

            runningOperation.value?.let {
                Logger2.d("Process next operation: $it")
            } ?: Logger2.w("Queue is empty! waiting..")
        }
    }

    /** The peripheral that the queue forwards to. */
    val peripheral: PeripheralChannel
        get() = innerPeripheral

    /**
     * Runs [block] in its turn of the queue: connects first (each connect is matched by one
     * disconnect when the queue drains), then runs the observer (a secure session opens its channel
     * there); a failed step ends the run with its failure.
     */
    suspend fun <T> runQueued(block: suspend () -> T): Result<T> = runOperation {
        pendingDisconnects++
        innerPeripheral.readCharacteristic()
            .mapCatching { observer?.invoke()?.getOrThrow() }
            .mapCatching { block() }
    }

    /** [runQueued] for a block that gives a Result: the block's failure is the run's failure. */
    suspend fun <T> executeLambda(block: suspend () -> Result<T>): Result<T> =
        runQueued(block).mapCatching { it.getOrThrow() }

    /** Writes [bytes] to [valueCharacteristic] without waiting for an indication. */
    suspend fun sendBytesManually(bytes: ByteArray, valueCharacteristic: BleCharacteristic): Result<Unit> =
        innerPeripheral.encryptValue(bytes, valueCharacteristic).map { }

    /** [sendBytesManually] under the name the certificate sender calls. */
    suspend fun writeBytes(writeCharacteristic: BleCharacteristic, bytes: ByteArray): Result<Unit> =
        sendBytesManually(bytes, writeCharacteristic)

    /** Reads the characteristic directly, outside the queue's turn (the readers call it inside launchOperation). */
    suspend fun readValueManually(characteristic: BleCharacteristic): Result<ByteArray> =
        innerPeripheral.readValue(characteristic)

    suspend fun <T> launchOperation(operatorWithScope: suspend PeripheralChannel.() -> Result<T>): Result<T> {
        return runOperation {
            innerPeripheral.operatorWithScope()
        }
    }

    private suspend fun <T> runOperation(operator: suspend () -> Result<T>): Result<T> {
        // A fresh UUID per call, so duplicate ids never collide in the queue.
        val operation = UUID.randomUUID()
        Logger2.d("Created operation $operation")
        enqueueOperation(operation)

        return try {
            withContext(dispatcher) {
                // Wait until the queue hands this operation its turn, then let the next one run
                runningOperation.first { it == operation }
                operator()
            }
        } finally {
            // Passing the turn in finally keeps the queue moving even if the operator throws
            // or is cancelled.
            withContext(dispatcher + NonCancellable) { releaseTurn(operation) }
        }
    }

    /**
     * Takes [operation] out of the queue, in case it was cancelled before its turn, and passes the
     * turn on if it holds it.
     */
    private suspend fun releaseTurn(operation: UUID) {
        val holdsTurn = mutex.withLock {
            operationQueue.remove(operation)
            runningOperation.value == operation
        }
        if (holdsTurn) enqueueOperation()
    }

    private suspend fun disconnectAll() {
        Logger2.d("Running disconnect: $pendingDisconnects")
        repeat(pendingDisconnects) {
            innerPeripheral.awaitSecureChannel()
        }
        pendingDisconnects = 0
    }
}
