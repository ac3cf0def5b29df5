package localization

import com.elnorel.elnorel.ElnoRelApplication
import java.util.Locale

/** The locale that the app's resources are shown in (its configuration's first), or null before the app has started. */
object LocaleSource {
    fun locale(): Locale? =
        ElnoRelApplication.getInstance()?.resources?.configuration?.locales?.takeIf { !it.isEmpty }?.get(0)
}
