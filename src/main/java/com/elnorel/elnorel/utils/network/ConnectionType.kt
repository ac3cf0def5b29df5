/*
 * Classifies the current link as Wi-Fi, cellular, other or offline.
 */
package com.elnorel.elnorel.utils.network

enum class ConnectionType
{
    WIFI,
    CELLULAR,
    OTHER,
    OFFLINE
}
