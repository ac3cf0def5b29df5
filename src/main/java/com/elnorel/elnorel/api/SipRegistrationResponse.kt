/*
 * Holds the Tokens object of a SIP registration reply.
 */
package com.elnorel.elnorel.api

data class SipRegistrationResponse(var tokens: Tokens)
