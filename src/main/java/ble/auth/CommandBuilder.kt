package ble.auth

import commands.AuthCommandBuilder

/** The authentication frames that the BLE steps send (each lock model's key bytes provider builds them). */
interface CommandBuilder : AuthCommandBuilder
