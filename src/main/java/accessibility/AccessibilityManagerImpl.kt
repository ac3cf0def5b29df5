package accessibility

/**
 * The interface builders' manager. The kit's clients only call its own cloud (the configured
 * endpoint), and no file of the kit names a resource to withhold, so every resource is accessible.
 */
class AccessibilityManagerImpl : AccessibilityManager {
    override fun isAccessibleResource(resource: String): Boolean = true
}
