/*
 * Unchecked exception with no message or cause.
 */
package com.oblevex.justinmobile.obscured

class JustinFailureException : RuntimeException()
