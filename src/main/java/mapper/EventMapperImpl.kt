package mapper

import android.content.Context
import app.api.mapper.EventMapper
import app.review.ReviewApp
import com.elnorel.elnorel.utils.custom_environment.CustomEnvironmentManager

/**
 * The review app that the environment switch selected: create reads the saved one (null when none
 * is saved), bind saves the given one in its place.
 */
class EventMapperImpl(private val context: Context) : EventMapper {
    override fun create(): ReviewApp? = CustomEnvironmentManager.getSelectedReviewApp(context)

    override fun bind(value: ReviewApp) {
        CustomEnvironmentManager.saveSelectedReviewApp(value, context)
    }
}
