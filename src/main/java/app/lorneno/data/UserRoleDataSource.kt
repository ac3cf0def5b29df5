package app.lorneno.data

import com.elnorel.elnorel.model.dto.UserRole
import kotlinx.coroutines.flow.Flow

/** The user's roles from the GraphQL API, as UserRoleDataSourceImpl fetches them. */
interface UserRoleDataSource {
    suspend fun getRoles(): Flow<Result<List<UserRole>>>
}
