/*
 * Lists three steps that can follow the splash screen: intro, login or tab.
 */
package com.elnorel.elnorel.ui.splash;

public enum SplashScreenNextStep {
    INTRO,
    LOGIN,
    TAB
}
