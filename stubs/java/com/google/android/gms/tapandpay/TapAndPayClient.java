package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.util.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Stand-in for Google's TapAndPay client (play-services-tapandpay, which no registry serves): the
 * members that GoogleWallet calls. This device has no wallet set up and no wallet app: a linking
 * token is refused with TAP_AND_PAY_NO_ACTIVE_WALLET, and there is no wallet screen to create one
 * in, so createWallet opens nothing and no activity result follows. Only a test's own call to
 * {@link #setUpWallet} puts a wallet on the phone; nothing in the app or its start calls it.
 */
public class TapAndPayClient {
    /** The id of the phone's active wallet; null: none. */
    private static volatile String wallet;

    /** Sets up the phone's active wallet, as its owner does in the wallet app (a test's own call only). */
    public static void setUpWallet(String walletId) {
        wallet = walletId;
    }

    /** With an active wallet, a linking token made for that service provider and wallet. */
    public Task<String> getLinkingToken(String serviceProvider) {
        String active = wallet;
        if (active == null) {
            return Tasks.forException(
                    new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)));
        }
        return Tasks.forResult(serviceProvider + ":" + active + ":" + UUID.randomUUID());
    }

    public void createWallet(Activity activity, int requestCode) {
        Log.w("TapAndPayClient", "no wallet app on this device to create a wallet in (request " + requestCode + ")");
    }
}
