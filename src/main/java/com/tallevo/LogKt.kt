/*
 * Top-level LOG flag, read again from August.debugMode on every access.
 */
package com.tallevo

val LOG: Boolean get() = August.debugMode
