/*
 * A closed set of define options whose only member is the SelfDefine singleton.
 */
package app.state

sealed class DefineOption {
    data object SelfDefine : DefineOption()
}
