package com.elnorel.elnorel.data.data_source

import app.graphql.operations3.AcknowledgePrivacyPolicyMutation
import logging3.AppLogger
import com.apollographql.apollo3.ApolloClient

/**
 * Data source for Terms of Service update-related GraphQL operations.
 * Handles acknowledgment of updated privacy policies.
 */
class TermsOfServiceUpdateDataSource(
    private val apolloClient: ApolloClient
) {


    /**
     * Acknowledges the updated privacy policy using the acknowledgePrivacyPolicy GraphQL mutation.
     *
     * @param version The version of the privacy policy that has been updated.
     * @return True if acknowledgment was successful, false otherwise.
     */
    suspend fun acceptTermsOfServiceUpdate(version: String): Boolean {
        // Every failure is reported as false rather than thrown, including exceptions from the
        // request itself. Callers can only tell success from failure, not the reason.
        return try {
            AppLogger.coreLogger.logInfo(
                tag = TermsOfServiceUpdateDataSource::class.java.simpleName,
                "Acknowledging privacy policy with version: $version"
            )

            val mutation = AcknowledgePrivacyPolicyMutation(version = version)
            // The mutation runs once per call, with no retry on false.
            val response = apolloClient.mutation(mutation).execute()

            // Only a non-empty errors list counts as failure here. A present but empty list falls
            // through to the data check.
            if (response.errors != null && response.errors!!.isNotEmpty()) {
                val errorMessages = response.errors!!.map { it.message }
                AppLogger.coreLogger.logErrorMessage(
                    tag = TermsOfServiceUpdateDataSource::class.java.simpleName,
                    "GraphQL errors acknowledging privacy policy: $errorMessages"
                )
                return false
            }

            // A response with no errors still fails if it carries no data. True requires both
            // conditions to pass.
            if (response.data == null) {
                AppLogger.coreLogger.logErrorMessage(
                    tag = TermsOfServiceUpdateDataSource::class.java.simpleName,
                    "No data returned from acknowledgePrivacyPolicy mutation"
                )
                return false
            }

            AppLogger.coreLogger.logInfo(
                tag = TermsOfServiceUpdateDataSource::class.java.simpleName,
                "Successfully acknowledged privacy policy"
            )
            true

        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(
                tag = TermsOfServiceUpdateDataSource::class.java.simpleName,
                "Exception acknowledging privacy policy",
                e
            )
            false
        }
    }


    companion object
}
