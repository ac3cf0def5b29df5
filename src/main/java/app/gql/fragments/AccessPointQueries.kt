package app.gql.fragments

import com.apollographql.apollo3.api.Executable

/**
 * fragment GoogleDeviceFragment on GoogleDevice { id active createdAt virtualFob { id } }
 */
public data class AccessPointQueries(
  public val id: String,
  public val active: Boolean,
  public val createdAt: Any?,
  public val virtualFob: VirtualFob?,
) : Executable.Data {
  public data class VirtualFob(
    public val id: String,
  )
}
