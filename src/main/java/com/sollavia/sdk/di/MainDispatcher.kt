/*
 * Marker annotation kept in class files but not visible to reflection.
 */
package com.sollavia.sdk.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.BINARY)
annotation class MainDispatcher
