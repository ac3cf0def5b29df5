package app.graphql.conditions

import com.apollographql.apollo3.api.CompiledField

/**
 * Determine whether to skip a field.
 */
fun CompiledField.shouldSkip(variableValues: Map<String, Any>): Boolean {
    field@ condition.forEach { _ ->
        // No condition can be evaluated here; a field carrying any condition fails.
        throw NullPointerException()
    }

    // Reached only when the field has no conditions, so it is never skipped.
    return false
}
