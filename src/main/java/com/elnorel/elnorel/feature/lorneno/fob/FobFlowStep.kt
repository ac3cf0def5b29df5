/*
 * Lists each step of the fob flow as a singleton object with a fixed string name.
 */
package com.elnorel.elnorel.feature.lorneno.fob

/**
 * Sealed, so a when over these steps can cover all five without an else branch.
 */
sealed class FobFlowStep(val name: String) {
    data object ChooseLock : FobFlowStep("chooseLock")
    data object SelectLocks : FobFlowStep("selectLocks")
    data object ProgramFob : FobFlowStep("programFob")

    data object TenantFobList : FobFlowStep("tenantFobList")
    data object TenantList : FobFlowStep("tenantList")
}
