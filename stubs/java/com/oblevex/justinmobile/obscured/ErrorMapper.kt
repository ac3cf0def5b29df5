// Stand-in for the justinmobile SDK's error mapping (part of its obscured core):
// a lock's operation result code, as the audit trail reports it, as the SDK's failure
// (with no code, the general connection error 400).
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException

object ErrorMapper {
    fun fromCode(code: Int?): JustinException = JustinException(code ?: 400)
}
