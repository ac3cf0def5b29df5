package ble

/** Handles a lock's commands on its secure session. */
interface CommandHandler
