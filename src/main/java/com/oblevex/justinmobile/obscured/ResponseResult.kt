/*
 * Holds a label and an AuditTrail detail on top of the inherited exception; clear sets all three
 * to null so the object can be reused.
 */
package com.oblevex.justinmobile.obscured

class ResponseResult : BaseSessionResult() {
    private var label: String? = null
    private var detail: AuditTrail? = null

    fun setDetail(detail: AuditTrail?) {
        this.detail = detail
    }

    fun setLabel(label: String?) {
        this.label = label
    }

    fun clear() {
        label = null
        exception = null
        detail = null
    }

    fun getDetail(): AuditTrail? = detail
    fun getLabel(): String? = label
}
