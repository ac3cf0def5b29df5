/*
 * Holds two random values and a slot number, each defaulting to 0.
 */
package com.tallevo.network.model

open class FinalizeSecureConnectionResponse {
    var lRand1: Long = 0
    var lRand2: Long = 0
    var slot: Long = 0
}
