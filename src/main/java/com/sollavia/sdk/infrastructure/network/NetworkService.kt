/*
 * Abstracts one yes/no check of whether a network connection is available.
 */
package com.sollavia.sdk.infrastructure.network

interface NetworkService {
    fun isNetworkAvailable(): Boolean
}
