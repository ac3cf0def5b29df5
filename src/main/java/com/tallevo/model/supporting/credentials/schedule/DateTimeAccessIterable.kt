/*
 * Lists the occurrences of an iCalendar recurrence rule as Joda DateTimes in a given zone. The
 * start is moved into that zone, and its wall-clock fields seed biweekly's recurrence iterator.
 * Each Date that iterator yields is wrapped back into a DateTime in the same zone.
 */
package com.tallevo.model.supporting.credentials.schedule

import biweekly.property.RecurrenceRule
import biweekly.util.com.google.ical.compat.javautil.DateIterable
import biweekly.util.com.google.ical.compat.javautil.DateIterator
import biweekly.util.com.google.ical.compat.javautil.DateIteratorFactory
import biweekly.util.com.google.ical.iter.RecurrenceIteratorFactory
import biweekly.util.com.google.ical.values.DateTimeValueImpl

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class DateTimeAccessIterable(
    startDateTime: DateTime,
    rrule: RecurrenceRule,
    private val timezone: DateTimeZone
) : Iterable<DateTime> {
    private var startDateTime: DateTime = startDateTime

    /**
     * Runs before the rruleIterable initializer below, because Kotlin initializes in declaration
     * order, so the rule is seeded from the shifted time.
     */
    init {
        val shiftedTime = startDateTime.withZone(timezone)
        this.startDateTime = shiftedTime
    }

    /**
     * The seed is local time to the minute; the start's seconds and milliseconds are dropped.
     */
    private val rruleIterable: DateIterable =
        DateIteratorFactory.createDateIterable(
            RecurrenceIteratorFactory.createRecurrenceIterable(
                rrule.value,
                DateTimeValueImpl(
                    this.startDateTime.year,
                    this.startDateTime.monthOfYear,
                    this.startDateTime.dayOfMonth,
                    this.startDateTime.hourOfDay,
                    this.startDateTime.minuteOfHour,
                    0
                ),
                timezone.toTimeZone()
            )
        )

    /**
     * Each call starts again from the first occurrence.
     */
    override fun iterator(): MutableIterator<DateTime> {
        return DateTimeIteratorWrapper(rruleIterable)
    }

    private inner class DateTimeIteratorWrapper internal constructor(original: DateIterable) :
        MutableIterator<DateTime> {
        private val original: DateIterator = original.iterator()

        override fun next(): DateTime {
            val date = original.next()
            // A Date is an instant, so reading it as UTC and then switching zone only changes how
            // that moment is shown.
            return DateTime(date, DateTimeZone.UTC).withZone(this@DateTimeAccessIterable.timezone)
        }

        override fun hasNext(): Boolean {
            return original.hasNext()
        }

        override fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

}
