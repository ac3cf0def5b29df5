package config

import android.content.Context
import com.elnorel.elnorel.utils.custom_environment.CustomEnvironmentManager

/**
 * The service addresses of the custom environment (account type CUSTOM): those of the review app
 * chosen in the environment chooser and saved by [CustomEnvironmentManager]. With none chosen,
 * every address is empty.
 */
class AppConfig private constructor(private val context: Context) {

    private val reviewApp get() = CustomEnvironmentManager.getSelectedReviewApp(context)

    fun getApiRoot(): String = reviewApp?.apiUrl.orEmpty()

    fun getApiDomain(): String = reviewApp?.mobileV3Url.orEmpty()

    fun getApiDomainV4(): String = reviewApp?.mobileV4Url.orEmpty()

    fun getPublicApiDomain(): String = reviewApp?.v3Url.orEmpty()

    fun getAccountApi(): String = reviewApp?.accountsUrl.orEmpty()

    companion object {
        fun getInstance(context: Context): AppConfig = AppConfig(context.applicationContext ?: context)
    }
}
