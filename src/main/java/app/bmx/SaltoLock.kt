/*
 * Access item whose id defaults to "salto" and whose mutable access state starts as Idle.
 */
package app.bmx

import com.elnorel.elnorel.feature.hometab.AccessState

class SaltoLock(
        override val id: String = "salto",
        override var accessState: AccessState = AccessState.Idle()
) : AccessItem
