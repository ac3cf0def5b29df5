package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.util.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google's TapAndPay client (play-services-tapandpay, which no registry serves): the
 * members that GoogleWallet calls. This device has no wallet set up and no wallet app: a linking
 * token is refused with TAP_AND_PAY_NO_ACTIVE_WALLET, and there is no wallet screen to create one
 * in, so createWallet opens nothing and no activity result follows.
 */
public class TapAndPayClient {
    public Task<String> getLinkingToken(String serviceProvider) {
        return Tasks.forException(
                new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)));
    }

    public void createWallet(Activity activity, int requestCode) {
        Log.w("TapAndPayClient", "no wallet app on this device to create a wallet in (request " + requestCode + ")");
    }
}
