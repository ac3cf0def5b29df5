package com.google.android.gms.tapandpay;

import android.app.Activity;

/**
 * Stand-in for Google's TapAndPay API (play-services-tapandpay, which no registry serves): the
 * entry that GoogleWallet calls. The client answers as a device with no wallet set up.
 */
public final class TapAndPay {
    private TapAndPay() {}

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient();
    }
}
