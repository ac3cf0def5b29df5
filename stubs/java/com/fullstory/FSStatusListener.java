package com.fullstory;

/** Stand-in for FullStory's status callbacks (see FS). */
public interface FSStatusListener {
    default void onSession(FSSessionData data) { }
    default void onSessionDisabled(FSReason reason) { }
    default void onFSError(FSReason reason) { }
    default void onFSDisabled(FSReason reason) { }
}
