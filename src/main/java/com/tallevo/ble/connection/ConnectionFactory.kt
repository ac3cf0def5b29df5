/*
 * Builds Connection instances for a Lock: either a bare LockConnection or one wrapped in
 * decorators chosen by class token, where each decorator wraps the connection built so far.
 */
package com.tallevo.ble.connection

import com.tallevo.ble.connection.decorators.BackgroundSyncDecorator
import com.tallevo.ble.connection.decorators.PersistentConnectionDecorator
import com.tallevo.ble.connection.decorators.ReportOperationDecorator
import com.tallevo.model.Lock

internal class ConnectionFactory {
    companion object {
        fun createLockConnection(device: Lock): Connection {
            return LockConnection(device)
        }

        /**
         * Callers passing only a device reach the one-argument overload, since Kotlin prefers a
         * candidate that needs no default arguments; an empty array returns the bare
         * LockConnection.
         */
        fun createLockConnection(
            device: Lock,
            decorators: Array<Class<out Connection>> = arrayOf()
        ): Connection {
            var connection: Connection = LockConnection(device)
            // Wrap the connection in each requested decorator, in order; unknown classes are ignored
            decorators.forEach {
                // The first class becomes the innermost wrapper, so Persistent then Report yields
                // Report(Persistent(LockConnection)); a repeated class wraps again.
                connection = when (it) {
                    PersistentConnectionDecorator::class.java -> {
                        PersistentConnectionDecorator(connection)
                    }
                    ReportOperationDecorator::class.java -> {
                        ReportOperationDecorator(connection)
                    }
                    BackgroundSyncDecorator::class.java -> {
                        BackgroundSyncDecorator(connection)
                    }
                    else -> {
                        connection
                    }
                }
            }

            return connection
        }

        fun createLockConnectionWithDecorators(
            device: Lock,
            decorators: Array<Class<out Connection>>
        ): Connection {
            return createLockConnection(device, decorators)
        }
    }
}
