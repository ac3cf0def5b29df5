package com.sollavia.sdk.core.responses

/**
 * Declares no members, so any class can implement it with no methods.
 */
interface TelmerexResponseDelegate {

}
