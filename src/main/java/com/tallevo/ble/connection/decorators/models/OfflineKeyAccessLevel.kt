/*
 * Access levels in declaration order, most privileged first, and compared by ordinal.
 */
package com.tallevo.ble.connection.decorators.models

enum class OfflineKeyAccessLevel {
    Admin,
    Normal,
    Guest,
    Unknown,
}
