/*
 * Screens the splash can route to once startup is decided.
 */
package com.elnorel.elnorel.feature.splash

enum class SplashScreenNextStep {
    INTRO,
    LOGIN,
    TAB
}
