package accessibility

/**
 * Decides whether the device kit's cloud clients may reach a resource (the lower-cased request
 * URL, or for GraphQL the lower-cased operation name); `restful.common.AuthRestfulInterceptor` and
 * the GraphQL `AuthGraphQLInterceptor` answer a refused one with a local 403.
 */
interface AccessibilityManager {
    fun isAccessibleResource(resource: String): Boolean
}
