/*
 * Pairs two support message kinds with their hashtag-style tag strings.
 */
package com.elnorel.elnorel.feature.account.support

enum class FragmentMessageTag(val tag: String) {
    REVIEW("#review"),
    LPR_REPORT_ISSUE("#lpr_report_issue"),
}
