package com.elnorel.elnorel.model.domain

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

/** How a visitor's entry was approved, as the visitor log gives it. */
enum class VisitorApprovalMethod(@StringRes val stringRes: Int) {
    MOBILE_APP(R.string.visitor_logs_mobile_app),
    VERBAL(R.string.visitor_logs_verbal),
    QR_KEY(R.string.visitor_approval_qr_key),
    OPERATOR(R.string.visitor_logs_operator),
    UNKNOWN(R.string.visitor_approval_unknown),
    ;

    companion object {
        /** The method of the API's value, or UNKNOWN for one that the app does not know. */
        operator fun get(rawValue: String): VisitorApprovalMethod =
            entries.firstOrNull { it.name == rawValue } ?: UNKNOWN
    }
}
