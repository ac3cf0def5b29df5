/*
 * Writes an access-code page's index and data, with 0 and its Base64-encoded signature, through
 * the page writer and returns the result.
 */
package app.secure.store

import app.accesscode2.AccessCodePage
import app.ble.lock.BlePageWriter
import codec.ByteUtils

class PageLoadLambda(
    private val store: BlePageWriter, private val source: AccessCodePage
) {
    suspend operator fun invoke(): Any? {
            return store.setAccessCodeUntilEndPage(
                source.index, source.data, 0, ByteUtils.toBase64(source.signature)
            )
        }
}
