/*
 * Declares a Dagger component with no modules and no provision methods.
 */
package com.sollavia.sdk.di.test

import dagger.Component

@Component
interface LibraryTestComponent
