/*
 * Unchecked exception that carries only a message.
 */
package com.oblevex.justinmobile.obscured

class JustinErrorException(s: String) : RuntimeException(s)
