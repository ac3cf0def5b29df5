/*
 * Empty marker interface that MainKey implements, giving it a shared supertype.
 */
package com.sollavia.sdk.domain.assets.base

interface MainKeyInput
