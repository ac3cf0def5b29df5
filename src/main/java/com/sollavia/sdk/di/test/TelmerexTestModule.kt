/*
 * Declares an empty Dagger module for tests that contributes no bindings.
 */
package com.sollavia.sdk.di.test

import dagger.Module

@Module
class TelmerexTestModule
