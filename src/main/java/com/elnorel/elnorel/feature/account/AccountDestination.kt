/*
 * Defines a closed set of fifteen singleton values with no arguments under one sealed parent, so a
 * `when` over them can cover every case without an else branch.
 */
package com.elnorel.elnorel.feature.account

sealed class AccountDestination {
    /**
     * As data objects, these values print their own plain names from toString, and each compares
     * equal only to itself.
     */
    data object AccountDetailsScreen : AccountDestination()
    data object MyVehiclesScreen : AccountDestination()
    data object ActivityMessagesScreen : AccountDestination()
    data object AwayMessageScreen : AccountDestination()
    data object AppPermissions : AccountDestination()
    data object AppearanceScreen : AccountDestination()
    data object ManageDataCollection : AccountDestination()
    data object TermsOfServiceEvent : AccountDestination()
    data object PrivacyPolicyEvent : AccountDestination()
    data object ContactSupportEvent : AccountDestination()
    data object LogOutEvent : AccountDestination()
    data object ManageVirtualFobsScreen : AccountDestination()
    data object MyPinScreen : AccountDestination()
    data object Calls : AccountDestination()
    data object RalvaTiaScreen : AccountDestination()
}
