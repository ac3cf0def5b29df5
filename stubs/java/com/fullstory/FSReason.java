package com.fullstory;

/** Stand-in for FullStory's reason for a status change (see FS). */
public final class FSReason {
    private final int code;
    private final String message;

    public FSReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() { return code + ": " + message; }
}
