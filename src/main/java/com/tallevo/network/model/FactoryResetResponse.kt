/*
 * Carries the message returned for a factory reset, null when absent.
 */
package com.tallevo.network.model

data class FactoryResetResponse(val message: String?)
