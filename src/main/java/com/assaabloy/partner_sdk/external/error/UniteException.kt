/*
 * Wraps a UniteError as a Throwable whose message is that error's text.
 */
package com.assaabloy.partner_sdk.external.error

class UniteException(uniteError: UniteError): Throwable(uniteError.message)
