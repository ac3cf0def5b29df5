/*
 * Tags the Default dispatcher binding; BINARY retention keeps it out of reflection.
 */
package com.sollavia.sdk.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.BINARY)
internal annotation class DefaultDispatcher
