package app.lorneno.data

/** The current user's data source, under the name that the data source module binds it by. */
typealias UserDataSource = data.UserDataSource
