package reflect.overrides

internal object ObjectMethodChecks {
    /**
     * Checks if [equals] has an actual Object parameter, not a custom conflicting overload.
     */
    private fun isEqualsWithObjectParameter(function: FunctionDescriptor): Boolean {
        // A function without exactly one parameter, or whose parameter is not a class type, is
        // never accepted.
        val param = function.valueParameters.singleOrNull()?.type as? ClassType ?: return false
        val classifier = param.classifier as? ClassDescriptor ?: return false
        // The fully qualified name is compared as text, so only java.lang.Object matches.
        return classifier.fqName?.asString() == "java.lang.Object"
    }

    /**
     * Checks the signature compatibility of well-known methods in [Any].
     */
    private fun isObjectMethodSignature(function: FunctionDescriptor): Boolean {
        val name = function.name.asString()
        return when {
            // equals() must take a single Object parameter
            name == "equals" -> isEqualsWithObjectParameter(function)
            // hashCode() and toString() must have no parameters
            name == "hashCode" || name == "toString" -> function.valueParameters.isEmpty()
            else -> false
        }
    }

    fun isObjectOverride(declaration: DeclarationDescriptor): Boolean {
        // Non-JVM modules never count, even for functions named equals, hashCode or toString.
        return declaration.module.isJvmPlatform && declaration is FunctionDescriptor && isObjectMethodSignature(declaration)
    }

}
