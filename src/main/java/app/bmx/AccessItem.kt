package app.bmx

import com.elnorel.elnorel.feature.hometab.AccessState

/**
 * One entry of the home tab's access list (an access point, elevator, remote or smart lock): its
 * id, by which the list is ordered and diffed, and the state of its last access attempt.
 */
interface AccessItem {
    val id: String

    var accessState: AccessState
}
