/*
 * Groups log output into four categories, each with a readable title.
 */
package com.elnorel.elnorel.utils.log

enum class LoggerCategory (val title: String)
{
    CORE("Core"),
    UI("UI"),
    NETWORK("Network"),
    CALL("Call");

    companion object
}
