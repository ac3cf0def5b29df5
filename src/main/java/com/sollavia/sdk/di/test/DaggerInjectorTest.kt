/*
 * Declares an empty singleton object in the test injection package.
 */
package com.sollavia.sdk.di.test

object DaggerInjectorTest
