/*
 * Suspending read and write of a lock parameter, each returning an AuResult.
 */
package com.tallevo.ble.configurators

import com.tallevo.network.AuResult

interface Configurator {
    suspend fun read(setting: Parameter<*>): AuResult<Parameter<*>>
    suspend fun write(setting: Parameter<*>): AuResult<Parameter<*>>
}
