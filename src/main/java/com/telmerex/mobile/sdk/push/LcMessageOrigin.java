package com.telmerex.mobile.sdk.push;

/**
 * Where an LC message that the SDK core queues for the backend comes from: the mobile app (MOB) or
 * a reader (HOST), as core.SdkCoreFunctions hands it to lcmessages.LcMessageStore.
 */
public enum LcMessageOrigin {
    MOB,
    HOST
}
