// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a room failure with its
// code and explanation.
package com.twilio.video;

public class TwilioException extends Exception {
    private final int code;
    private final String explanation;

    public TwilioException(int code, String message, String explanation) {
        super(message);
        this.code = code;
        this.explanation = explanation;
    }

    public int getCode() {
        return code;
    }

    public String getExplanation() {
        return explanation;
    }
}
