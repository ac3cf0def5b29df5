/*
 * Common base for session results, adding a nullable JustinException on top of Command2.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException

abstract class BaseSessionResult : Command2() {
    @JvmField
    var exception: JustinException? = null

    companion object
}
