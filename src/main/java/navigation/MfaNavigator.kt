package navigation

import android.content.Intent

/**
 * Where the app sends the user to set up or change their second sign-in factor: each call gives
 * the intent of the screen that does it (MfaSetupNavigator).
 */
interface MfaNavigator {
    fun goToAddPhone(): Intent

    fun goToChangePhone(): Intent
}
