package com.fullstory;

/** Stand-in for FullStory's session data (see FS): the stand-in records no session, so no URL. */
public final class FSSessionData {
    private final String currentSessionURL;

    public FSSessionData(String currentSessionURL) { this.currentSessionURL = currentSessionURL; }

    public String getCurrentSessionURL() { return currentSessionURL; }
}
