/*
 * Supplies the fixed version string that August passes to the REST adapter builder.
 */
package com.tallevo

object Version {
    fun version(): String {
        return "11.19.0"
    }
}
