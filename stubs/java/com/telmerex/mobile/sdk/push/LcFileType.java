package com.telmerex.mobile.sdk.push;

/**
 * Stand-in for the Telmerex mobile SDK core's LC file type (an internal type of its core):
 * the kind of file an LC message is encrypted for; core.SdkCoreFunctions names the
 * project file (LCPROJ).
 */
public enum LcFileType {
    LCPROJ
}
