package com.telmerex.mobile.sdk.api.types;

/**
 * The life cycle of a neon file (a key or configuration file), from its request to its removal.
 */
public enum NeonFileState {
    REQUEST_ADD,
    DEPLOY_IN_PROGRESS,
    DEPLOYED,
    AVAILABLE,
    REJECTED,
    REQUEST_REMOVE,
    REMOVE_IN_PROGRESS,
    REMOVED
}
