package ble

/** Sends a lock's commands on its secure session. */
interface CommandSender
