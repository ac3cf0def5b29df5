package custom

import android.content.Context
import app.review.ReviewApp
import com.elnorel.elnorel.utils.custom_environment.CustomEnvironmentManager

/**
 * The review app that the custom environment points at, as the environment screen reads and
 * selects it; kept by [CustomEnvironmentManager], which the sign-in's domain lookup reads.
 */
class CustomEnvironmentProvider(private val context: Context) {

    var customEnvironmentReviewApp: ReviewApp?
        get() = CustomEnvironmentManager.getSelectedReviewApp(context)
        set(value) {
            value?.let { CustomEnvironmentManager.saveSelectedReviewApp(it, context) }
        }
}
