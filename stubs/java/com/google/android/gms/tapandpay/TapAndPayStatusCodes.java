package com.google.android.gms.tapandpay;

/** Stand-in for Google's TapAndPay status codes (not served): the one that GoogleWallet checks. */
public final class TapAndPayStatusCodes {
    private TapAndPayStatusCodes() {}

    /** The device has no active wallet: the app is to ask for one to be created. */
    public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15002;
}
