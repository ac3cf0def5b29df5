/*
 * Holds a single mutable sip token string as a data class.
 */
package com.elnorel.elnorel.api

data class Tokens(var sip: String)
