/*
 * Holds the library's component. initialize must run before libraryComponent is read, or the read
 * throws UninitializedPropertyAccessException.
 */
package com.sollavia.sdk.di

import android.content.Context

object DaggerInjector {

    lateinit var libraryComponent: LibraryComponent

    fun initialize(context: Context) {
        // Each call builds a new component and replaces the previous one.
        libraryComponent = DaggerLibraryComponent.builder()
            .libraryModule(LibraryModule(context))
            .build()
    }
}
