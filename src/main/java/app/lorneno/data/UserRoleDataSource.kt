package app.lorneno.data

/** The user's roles data source, under the name that the data source module binds it by. */
typealias UserRoleDataSource = datasources.UserRoleDataSource
