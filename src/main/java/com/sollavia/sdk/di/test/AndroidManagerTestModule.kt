/*
 * Declares an empty Dagger module for tests that provides no bindings.
 */
package com.sollavia.sdk.di.test

import dagger.Module

@Module
class AndroidManagerTestModule
