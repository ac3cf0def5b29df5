/*
 * Successful result that pairs an optional id with an untyped key-value payload.
 */
package app.request

class PayloadResult(override val id: String?, val payload: Map<*,*>): RequestResult
