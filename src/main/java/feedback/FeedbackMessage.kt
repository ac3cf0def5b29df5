package feedback

import com.elnorel.elnorel.legacy.feedback.FeedbackAdapter
import java.util.Date

/** One message of the support chat that the app keeps (CacheManager's feedback chat). */
data class FeedbackMessage(
    val content: String,
    val time: Date,
    val type: FeedbackAdapter.Type,
    val source: FeedbackAdapter.Source
)
