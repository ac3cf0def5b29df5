/*
 * Hands Flutter view capture requests to a registered FSFlutterDelegate, passing the current scan
 * mode as its enum ordinal. If no delegate is registered, it answers the callback at once with an
 * empty result. The delegate comes from register and the mode from setScanMode, and both must be
 * set before a capture is forwarded.
 */
package com.fullstory.instrumentation.frameworks.flutter;

import com.fullstory.FSFlutterDelegate;

import fsimpl.ao_2;
import fsimpl.bv;

public class FlutterCaptureCoordinator {
    private FSFlutterDelegate delegate = null;
    private ao_2 scanMode;

    public void captureFlutterView(int viewId, FSFlutterDelegate.OnScanResult onScanResult) {
        if (delegate == null) {
            String message = null;
            // The message is attached only when bv.k() returns true; otherwise the empty result
            // carries a null message.
            if (bv.k()) {
                message = "Unable to find flutter view for ID " + viewId + ", did you initialize Flutter?";
            }

            onScanResult.onScanResult(new FSFlutterDelegate.FlutterScanResult(null, 0, null, null, message));
            return;
        }

        // A null scanMode makes ordinal() throw NullPointerException here, so setScanMode has to
        // run before any capture reaches a registered delegate.
        delegate.captureFlutterView(viewId, this.scanMode.ordinal(), onScanResult);
    }

    public void register(FSFlutterDelegate delegate) {
        // A later call replaces the earlier delegate, and passing null sends captures back to the
        // empty-result path.
        this.delegate = delegate;
    }

    public void setScanMode(ao_2 mode) {
        if (this.scanMode != mode) {
            this.scanMode = mode;
        }
    }
}
