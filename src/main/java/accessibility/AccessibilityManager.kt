package accessibility

/**
 * Decides whether the device kit's cloud clients may reach a resource (the lower-cased request
 * URL); `restful.common.AuthRestfulInterceptor` answers a refused one with a local 403.
 */
interface AccessibilityManager {
    fun isAccessibleResource(resource: String): Boolean
}
