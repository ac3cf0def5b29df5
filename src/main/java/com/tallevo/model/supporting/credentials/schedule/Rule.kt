/*
 * Holds one access schedule, either temporary (a start and an end instant) or recurring (a start
 * and end plus an iCalendar recurrence rule and the lock's time zone), and converts it to and from
 * other forms. The public constructors and create factories build schedules directly. The internal
 * from* factories fill a blank instance field by field from the three RuleScheduleData shapes, so
 * any field a shape lacks stays null. Plain recurrence strings go through parseRRuleFromString,
 * which shares one iCalendar 2.0 parse context. toBody turns the schedule back into a JSON body
 * and adds the RFC 5545 text only for recurring schedules.
 */
package com.tallevo.model.supporting.credentials.schedule

import biweekly.Biweekly
import biweekly.ICalVersion
import biweekly.io.ParseContext
import biweekly.io.scribe.property.ICalPropertyScribe
import biweekly.io.scribe.property.RecurrenceRuleScribe
import biweekly.parameter.ICalParameters
import biweekly.property.RecurrenceRule
import biweekly.util.DayOfWeek
import biweekly.util.Frequency
import biweekly.util.Recurrence

import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.RuleScheduleData
import com.google.gson.JsonObject

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

/**
 * This class represents a schedule. A schedule might be temporary (having a start date/time and an
 * end date/time) or recurring (having a reoccurring rule and not starting and ending at a specific
 * date/time).
 */
class Rule() : AbstractSchedule(), Comparable<Rule> {

    var id: String? = null
    var state: Credential.State? = null
    var type: ScheduleType? = null
    /**
     * Weekdays taken from the rule's BYDAY parts; stays null when no recurrence rule was parsed.
     */
    override var recurrenceDays: Set<DayOfWeek>? = null

    override var endDateTime: DateTime? = null

    /**
     * Stored in UTC by the recurring constructor; the other paths keep the zone they were given,
     * or the default zone.
     */
    override var startDateTime: DateTime? = null

    var credentialAccessType: CredentialAccessType? = null
    /**
     * Zone of the lock; toBody needs it for recurring schedules and returns null without it.
     */
    var originalTimeZone: DateTimeZone? = null

    var recurrenceRule: RecurrenceRule? = null

    /**
     * Only the recurring constructor sets this; every other construction path leaves it null.
     */
    private var accessIterator: DateTimeAccessIterable? = null

    /**
     * This constructor will create a recurring schedule.
     *
     * @property startDateTime DateTime, converted to the UTC timezone
     * @property endDateTime DateTime, converted to the UTC timezone
     * @property recurrenceRule RecurrenceRule, reoccurrence rule
     * @property lockTimezone DateTimeZone, timezone of lock
     * @property identifier [optional] String, an id for the schedule
     * @property state [optional] Credential.State, can be any of the keychain states
     */
    constructor(startDateTime: DateTime,
                endDateTime: DateTime,
                recurrenceRule: RecurrenceRule,
                lockTimezone: DateTimeZone,
                identifier: String? = null,
                state: Credential.State? = null) : this() {
        this.type = ScheduleType.Recurring
        this.recurrenceRule = recurrenceRule
        this.originalTimeZone = lockTimezone
        // Start and end are stored in UTC, but the iterator below is seeded from the caller's
        // start in its own zone, not from this UTC copy.
        this.startDateTime = startDateTime.withZone(DateTimeZone.UTC)
        this.endDateTime = endDateTime.withZone(DateTimeZone.UTC)
        this.id = identifier
        this.state = state
        // Duplicate weekdays in BYDAY, for example the same day with different ordinals, collapse
        // into one set entry.
        this.recurrenceDays = recurrenceRule.value.byDay.map { weekDayNum -> weekDayNum.day }.toSet()

        // Seeds the iterator one day before the start at the same clock time, so a Tuesday start
        // gives Monday.
        val previousDate = startDateTime.minusDays(1)

        this.accessIterator = DateTimeAccessIterable(previousDate, recurrenceRule, lockTimezone)
    }

    /**
     * Builds a temporary schedule with no recurrence; unlike the recurring constructor, it keeps
     * the instants in whatever zone they arrive in.
     */
    constructor(start: DateTime, end: DateTime, identifier: String? = null) : this() {
        this.type = ScheduleType.Temporary
        this.startDateTime = start
        this.endDateTime = end
        this.id = identifier
    }

    /**
     * Function used to convert this class to JSON.
     *
     * @property userName String, name of the user this schedule is created for
     */
    fun toBody(userName: String): JsonObject? {
        val json = JsonObject()

        // Both instants are printed as ISO-8601 in UTC, whatever zone they are stored in.
        val formatter = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC)

        json.addProperty("startTime", formatter.print(this.startDateTime))
        json.addProperty("endTime", formatter.print(this.endDateTime))
        json.addProperty("Name", userName)

        // A recurring body needs the RFC 5545 text, so a missing lock zone or a null result from
        // getRFC5545String makes the whole method return null instead of a partial body.
        if (this.type == ScheduleType.Recurring) {
            originalTimeZone?.run {
                val vEvent = getRFC5545String(this)

                if (vEvent != null) {
                    json.addProperty("recurrence", AbstractSchedule.extractRRuleFromRFC5545String(vEvent))
                    json.addProperty("schedule", vEvent)
                } else {
                    // This return leaves toBody itself, not just the run block.
                    return null
                }
            } ?: return null
        }

        return json
    }

    override fun compareTo(other: Rule): Int {
        // TODO: Actually implement.
        return 0
    }

    override fun toString(): String {
        return "Rule[$type::$id]"
    }

    companion object {
        /**
         * Every parseRRuleFromString call shares this one context, which the init block sets to
         * iCalendar 2.0 before any use.
         */
        private val SCRIBE_PARSE_CONTEXT = ParseContext()

        init {
            SCRIBE_PARSE_CONTEXT.version = ICalVersion.V2_0
        }

        fun create(start: DateTime, end: DateTime): Rule {
            return Rule(start, end)
        }

        fun create(startTime: DateTime, endTime: DateTime, daysSelected: Set<DayOfWeek>, lockTimeZone: DateTimeZone): Rule {
            // Sorting by enum ordinal makes the BYDAY order independent of the set's iteration
            // order; interval 1 means every week.
            val rule = RecurrenceRule(Recurrence.Builder(Frequency.WEEKLY)
                    .byDay(daysSelected.sortedBy { it.ordinal })
                    .interval(1)
                    .build())

            return Rule(startTime, endTime, rule, lockTimeZone)
        }

        internal fun fromAlarmSchedule(ruleData: RuleScheduleData.AlarmSchedule): Rule {
            val instance = Rule()

            // An explicit accessType comes first and is matched case-insensitively, with
            // unrecognised values becoming Unknown. Otherwise a non-empty schedule means
            // Recurring, and anything else means Temporary.
            if (!ruleData.accessType.isNullOrEmpty()) {
                instance.type = ScheduleType.valueOf(ruleData.accessType)
            } else if (ruleData.schedule?.isNotEmpty() == true) {
                instance.type = ScheduleType.Recurring
            } else {
                instance.type = ScheduleType.Temporary
            }

            // Only temporary schedules read start and end here; recurring ones from this shape
            // leave both null.
            if (instance.type == ScheduleType.Temporary) {
                instance.startDateTime = ruleData.getAccessStartTime()?.run { DateTime(this) }
                instance.endDateTime = ruleData.getAccessEndTime()?.run { DateTime(this) }
            }

            instance.recurrenceRule = ruleData.accessRecurrence?.run { parseRRuleFromString(this) }
            instance.recurrenceRule?.let { rrule ->
                instance.recurrenceDays = HashSet()

                rrule.value.byDay.forEach { (instance.recurrenceDays as HashSet<DayOfWeek>).add(it.day) }
            }

            return instance
        }

        internal fun fromCredentialSchedules(ruleData: RuleScheduleData.LockPinCredentialSchedules): Rule {
            val instance = Rule()

            // These branches compare the raw string exactly, so "Recurring" in another case
            // matches neither branch, yet valueOf below still types it Recurring.
            when (ruleData.accessType) {
                ScheduleType.RECURRING -> {
                    if (ruleData.iCalSchedule != null) {
                        // Only the first calendar and its first event are used; any other events
                        // are ignored.
                        val ical = Biweekly.parse(ruleData.iCalSchedule).first()

                        ical.events.takeIf { it.isNotEmpty() }?.let { events ->
                            val tz = ical.timezoneInfo
                            val event = events[0]

                            instance.startDateTime = getDateTime(event.dateStart, tz)
                            instance.endDateTime = getDateTime(event.dateEnd, tz)

                            instance.recurrenceRule = event.recurrenceRule
                            // Takes the lock zone from the zone assigned to the event start; it
                            // stays null if there is none.
                            instance.originalTimeZone = tz.getTimezone(event.dateStart)?.let { DateTimeZone.forTimeZone(it.timeZone) }
                        }
                    } else {
                        ruleData.schedule?.takeIf { schedule -> schedule.isNotEmpty() }?.run {
                            // Reads seconds-after-midnight values. The start number lies between
                            // "STARTSEC=" (9 characters, hence += 9) and the first ';', and the
                            // end number begins 8 characters after that ';'. For example, a start
                            // of 3600 becomes 01:00.
                            var startTag = indexOf("STARTSEC=")
                            val endTag = indexOf(';')

                            if (startTag > -1) {
                                startTag += 9

                                val start = substring(startTag, endTag).toInt()
                                // Both instants are anchored to today's midnight in the default
                                // zone at parse time, so their date is the day this runs.
                                instance.startDateTime = DateTime.now().withTimeAtStartOfDay().plusSeconds(start)
                            }

                            val end = substring((endTag + 8), length).toInt()
                            instance.endDateTime = DateTime.now().withTimeAtStartOfDay().plusSeconds(end)
                        }

                        // A null recurrence here yields the weekly Monday default from
                        // parseRRuleFromString.
                        instance.recurrenceRule = parseRRuleFromString(ruleData.recurrence)
                    }

                    instance.recurrenceRule?.let { rrule ->
                        instance.recurrenceDays = HashSet()

                        rrule.value.byDay.forEach { (instance.recurrenceDays as HashSet<DayOfWeek>).add(it.day) }
                    }
                }
                ScheduleType.TEMPORARY -> {
                    instance.startDateTime = ruleData.startTime?.run { DateTime(this) }
                    // The duration is added as milliseconds, so 3600000 gives an end one hour
                    // after the start; a missing start leaves the end null.
                    instance.endDateTime = ruleData.duration?.toLong()?.let { dur ->
                        instance.startDateTime?.plus(dur)
                    }
                }
            }

            // These run after either branch, so a schedule whose accessType matched no branch
            // still gets its state and credential access type. The type is set only when
            // accessType is non-null.
            ruleData.state?.run { instance.state = this }
            ruleData.accessType?.run { instance.type = ScheduleType.valueOf(this) }

            instance.credentialAccessType = CredentialAccessType.translate(ruleData.type)

            return instance
        }

        internal fun fromOtherSchedule(ruleData: RuleScheduleData.OtherSchedules): Rule {
            val instance = Rule()

            instance.startDateTime = ruleData.startTime?.run { DateTime(this) }
            instance.endDateTime = ruleData.duration?.toLong()?.let { dur -> instance.startDateTime?.plus(dur) }
            // forID throws on an unrecognised zone id, and the exception propagates out of this
            // factory.
            instance.originalTimeZone = ruleData.eventTimeZoneName?.let { tz -> DateTimeZone.forID(tz) }

            instance.recurrenceRule = ruleData.recurrence?.run { parseRRuleFromString(this) }
            instance.recurrenceRule?.let { rrule ->
                instance.recurrenceDays = HashSet()

                rrule.value.byDay.forEach {
                    (instance.recurrenceDays as HashSet<DayOfWeek>).add(it.day)
                }
            }

            if (!ruleData.accessType.isNullOrEmpty()) {
                instance.type = ScheduleType.valueOf(ruleData.accessType)
            } else {
                // The type follows the raw string, so a recurrence that fails to parse still gives
                // Recurring with a null rule.
                instance.type = if (ruleData.recurrence != null) {
                    ScheduleType.Recurring
                } else {
                    ScheduleType.Temporary
                }
            }

            return instance
        }

        fun parseRRuleFromString(recurrenceRuleString: String?): RecurrenceRule? {
            // A null input is not an error and yields a weekly Monday rule with no interval set;
            // unparseable text returns null.
            var rruleString: String = recurrenceRuleString ?: return RecurrenceRule(Recurrence.Builder(Frequency.WEEKLY)
                    .byDay(DayOfWeek.MONDAY)
                    .build())

            var rruleStartTag = rruleString.indexOf("RRULE:")

            // Strip everything up to and including the "RRULE:" tag, if present
            if (rruleStartTag > -1) {
                // Six is the tag length, so text ending in "RRULE:FREQ=WEEKLY;BYDAY=MO" keeps
                // "FREQ=WEEKLY;BYDAY=MO".
                rruleStartTag += 6

                rruleString = rruleString.substring(rruleStartTag)
            }
            val scribe: ICalPropertyScribe<RecurrenceRule> = RecurrenceRuleScribe()

            return try {
                // Any scribe exception becomes null, so callers see a bad rule the same way as no
                // rule.
                scribe.parseText(rruleString, null, ICalParameters(), SCRIBE_PARSE_CONTEXT)
            } catch (_: Exception) {
                null
            }
        }
    }
}
