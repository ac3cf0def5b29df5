package com.elnorel.elnorel.utils

/** The permission checks under the name that the home tab and the call state use. */
class PermissionUtils : PermissionChecker()
