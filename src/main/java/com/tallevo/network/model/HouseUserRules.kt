/*
 * Turns raw schedule data into Rule objects grouped by kind, through one of two secondary
 * constructors. One converts every group; the other converts only the alarm schedule and leaves
 * the other three groups empty. Each group passes through a private helper that maps null input to
 * an empty list, or to a null alarm rule.
 */
package com.tallevo.network.model

import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.HouseUserRulesData
import com.tallevo.model.data.RuleScheduleData
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.google.gson.annotations.SerializedName

data class HouseUserRules(
    @SerializedName("lockPinCredentialsSchedule") val lockPinCredentialsSchedule: List<Rule>,
    @SerializedName("waSystemSchedules") val waSystemSchedules: List<Rule>,
    @SerializedName("alarmSchedule") val alarmSchedules: Rule?,
    @SerializedName("otherSchedules") val otherSchedules: List<Rule>
) {
    constructor(data: HouseUserRulesData) : this(
        validateAndSiftCredential(data.lockPinCredentialsSchedule),
        validateAndSiftWindowSystem(data.waSystemSchedules),
        validateAndSiftAlarmSystem(data.alarmSchedules),
        validateAndSiftOther(data.otherSchedules)
    )

    /**
     * Builds rules from alarm data alone; the three list groups all get the shared empty list.
     */
    constructor(alarmRulesData: RuleScheduleData.AlarmSchedule?) : this(
        EMPTY_RULES_LIST,
        EMPTY_RULES_LIST,
        validateAndSiftAlarmSystem(alarmRulesData),
        EMPTY_RULES_LIST
    )

    private companion object {
        private val EMPTY_RULES_LIST = emptyList<Rule>()

        private fun validateAndSiftAlarmSystem(rules: RuleScheduleData.AlarmSchedule?): Rule? {
            return rules?.let { Rule.fromAlarmSchedule(it) }
        }

        // Drops "always" schedules unless they are being deleted
        private fun validateAndSiftCredential(rules: List<RuleScheduleData.LockPinCredentialSchedules>?): List<Rule> {
            return rules?.asSequence()
                ?.filter {
                    // For example, an "always" entry in any state other than DELETING is dropped,
                    // while an entry with another access type is kept whatever its state.
                    it.accessType != "always"
                        || it.state == Credential.State.DELETING
                }
                ?.toList()?.map { Rule.fromCredentialSchedules(it) } ?: EMPTY_RULES_LIST
        }

        private fun validateAndSiftOther(rules: List<RuleScheduleData.OtherSchedules>?): List<Rule> {
            return rules?.map { Rule.fromOtherSchedule(it) } ?: EMPTY_RULES_LIST
        }

        // Window-system schedules use the same OtherSchedules type and the same conversion as
        // validateAndSiftOther.
        private fun validateAndSiftWindowSystem(rules: List<RuleScheduleData.OtherSchedules>?): List<Rule> {
            return rules?.map { Rule.fromOtherSchedule(it) } ?: EMPTY_RULES_LIST
        }
    }
}
