/*
 * Unchecked exception that SspProtocol throws for size, state, CRC and cipher failures.
 */
package com.oblevex.justinmobile.obscured

class SspException(msg: String) : RuntimeException(msg)
