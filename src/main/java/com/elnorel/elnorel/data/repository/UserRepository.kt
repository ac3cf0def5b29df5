/*
 * Handles user data for the app using a GraphQL client, an image upload API and two data sources,
 * and reports most outcomes as Result values. uploadUserProfilePhoto reads the image behind a
 * content URI and sends it as one multipart JPEG part. applyUserProfilePhoto sends a photo id
 * through a GraphQL mutation. fetchUserRoles feeds the role data source's flow into the roles
 * StateFlow. getCurrentUser maps the fetched user and stores it in a cache on the companion, which
 * other code can read, patch or clear without an instance.
 */
package com.elnorel.elnorel.data.repository

import android.accounts.NetworkErrorException
import android.content.Context
import android.net.Uri
import analytics.events.ErrorUtils
import app.doors.release.UserMapper
import com.elnorel.elnorel.model.dto.UserRole
import app.graphql.operations3.UpdateProfilePhotoMutation
import app.lorneno.data.UserRoleDataSource as RoleDataSource
import app.lorneno.data.UserDataSource
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.retrofit_api.ImageApi
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.dto.ImageUpload
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import logging3.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class UserRepository(
    private val apolloClient: ApolloClient,
    private val imageApi: ImageApi,
    private val roleDataSource: RoleDataSource,
    private val userDataSource: UserDataSource,
    private val context: Context,
) {

    /**
     * Starts as a success with an empty list, so collectors see no roles rather than an error
     * before fetchUserRoles emits.
     */
    private val _roles = MutableStateFlow<Result<List<UserRole>>>(Result.success(emptyList()))
    val roles: StateFlow<Result<List<UserRole>>> = _roles

    /**
     * A null stream from the content resolver becomes a reported IllegalStateException, which is
     * then thrown, so callers never get null.
     */
    private fun openImageInputStream(uri: Uri): java.io.InputStream {
        return context.contentResolver.openInputStream(uri) ?: run {
            val exception = IllegalStateException("openInputStream returned null for URI: $uri")
            ErrorUtils.reportError(exception, "UserRepository")
            throw exception
        }
    }

    /**
     * The use block closes the input stream even when copying fails partway.
     */
    private fun writeTempFileFromStream(inputStream: java.io.InputStream): File {
        val tempFile = File.createTempFile("image_upload", ".jpg")
        // Kept as a fallback; createImagePart removes the copy once it has been read.
        tempFile.deleteOnExit()
        inputStream.use { input ->
            FileOutputStream(tempFile).use { output ->
                input.copyTo(output)
            }
        }
        return tempFile
    }

    /**
     * Goes from the URI stream to a temp file and then to a byte array. The finally block deletes
     * the temp file even if reading it throws.
     */
    private fun createImagePart(uri: Uri): MultipartBody.Part {
        val inputStream = openImageInputStream(uri)
        val tempFile = writeTempFileFromStream(inputStream)
        val bytes = try {
            tempFile.readBytes()
        } finally {
            tempFile.delete()
        }
        val requestBody = bytes.toRequestBody("image/jpeg".toMediaType())

        // The file name still comes from the temp file after deletion, because File.name only
        // reads the path string.
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", tempFile.name, requestBody)
            .build()
            .part(0)
    }

    suspend fun uploadUserProfilePhoto(uri: Uri): Result<ImageUpload.Response> {
        return try {
            // Any exception from opening, copying or the upload call becomes a failed Result
            // instead of propagating.
            Result.success(value = imageApi.uploadImage(createImagePart(uri)))
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun applyUserProfilePhoto(photoId: String): Result<Unit> {
        // A new random UUID goes with every call as the mutation's second argument.
        val uuid = UUID.randomUUID().toString()
        val mutation = UpdateProfilePhotoMutation(photoId, Optional.presentIfNotNull(uuid))
        // Exceptions thrown by execute are not caught here and reach the caller.
        val response = apolloClient.mutation(mutation).execute()
        return when {
            // Only the first GraphQL error's message is kept. A null message or empty error list
            // gives "Unknown error".
            response.hasErrors() -> Result.failure(Exception(response.errors?.firstOrNull()?.message ?: "Unknown error"))
            else -> Result.success(Unit)
        }
    }

    /**
     * Suspends until the role flow completes, re-emitting each value on the IO dispatcher.
     */
    suspend fun fetchUserRoles() {
        withContext(Dispatchers.IO) {
            roleDataSource.getRoles().collect {
                AppLogger.coreLogger.logDebug("UserRepository", "Fetched roles: $it")
                _roles.emit(it)
            }
        }
    }

    suspend fun getCurrentUser(policy: FetchPolicy): Result<BmxUser> {
        val result = userDataSource.getCurrentUser(policy)
        // A success whose currentUser is null falls through to the failure path. There
        // exceptionOrNull is null, so the message is the fixed unknown-error text.
        if (result.isSuccess) {
            val dto = result.getOrNull()?.data?.currentUser
            if (dto != null) {
                val user = dto.let { UserMapper.toBmxUser(dto) }
                // Only a mapped success updates the cache. Failures leave any earlier cached user
                // in place.
                cachedUser = user
                AppLogger.coreLogger.logDebug("UserRepository", "Cached last fetched user: $user")
                return Result.success(user)
            }
        }
        val error = result.exceptionOrNull()
        val message = error?.message ?: "UserRepository: Unknown error"
        return Result.failure(NetworkErrorException(message))
    }

    companion object {

        /**
         * Shared by every instance for the whole process. Volatile makes a write on one thread
         * visible to reads on others.
         */
        @Volatile
        private var cachedUser: BmxUser? = null

        fun getCachedUser(): BmxUser? = cachedUser

        /**
         * Does nothing when no user is cached. Otherwise it replaces the cache with a copy
         * carrying the given version.
         */
        fun setCachedUserVersion(version: String) {
            cachedUser = cachedUser?.copy(acknowledgedPrivacyPolicyVersion = version)
        }

        fun clearCachedUser() {
            cachedUser = null
        }

    }
}
