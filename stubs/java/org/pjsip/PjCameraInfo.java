package org.pjsip;

/**
 * Stand-in for the PJSIP Android library's camera description (the registry serves no PJSIP):
 * what the app's CameraSupport classes fill in for the SIP video stack.
 */
public class PjCameraInfo {
    public int facing;
    public int orient;
    /** Width and height pairs, flattened. */
    public int[] supportedSize;
    /** Minimum and maximum frame rates (times 1000) pairs, flattened. */
    public int[] supportedFps1000;
    public int[] supportedFormat;
}
