package locale

import localization.LocaleSource
import java.util.Locale

/**
 * The locale that the app shows its texts in (the support questions are picked by its language);
 * null before the app has started.
 */
class LocaleProvider {
    val locale: Locale?
        get() = LocaleSource.locale()
}
