/*
 * Implements ApiContextProvider by passing every debug and error log call straight to Logger2.
 */
package app.logging2

import app.support.Logger2

class ForwardingLogger : ApiContextProvider {
    override fun logDebug(vararg objects: Any?) {
        Logger2.debug(*objects)
    }

    override fun logError(vararg objects: Any?) {
        Logger2.error(*objects)
    }
}
