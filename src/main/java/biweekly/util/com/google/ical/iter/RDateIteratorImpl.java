/*
 * Iterates a fixed set of dates in ascending order. The constructor sorts a copy of the input and
 * drops equal neighbours, and an index then walks the array, with advanceTo moving it only
 * forward.
 */
package biweekly.util.com.google.ical.iter;

import biweekly.util.com.google.ical.values.DateValue;

import java.util.Arrays;
import java.util.NoSuchElementException;

final class RDateIteratorImpl implements RecurrenceIterator {
  private final DateValue[] datesUtc;
  private int index;

  RDateIteratorImpl(DateValue[] datesUtc) {
    DateValue[] list = datesUtc.clone();
    Arrays.sort(list);
    this.datesUtc = removeDuplicates(list);
  }

  private static DateValue[] removeDuplicates(DateValue[] dates) {
    int dest = 0;
    // Works in place on the sorted array, with dest on the last kept value. For [a, a, b], b is
    // copied into slot 1 and the length becomes 2. An empty array comes back unchanged, since dest
    // 1 is not below length 0.
    for (int i = 1; i < dates.length; ++i) {
      if (!dates[i].equals(dates[dest])) {
        ++dest;
        dates[dest] = dates[i];
      }
    }
    ++dest;
    return (dest < dates.length)
        ? Arrays.copyOf(dates, dest)
        : dates;
  }

  public void advanceTo(DateValue when) {
    long whenKey = DateValueComparison.comparable(when);
    // Dates strictly before when are skipped, so a date equal to it stays next, and the index
    // never moves back.
    while (index < datesUtc.length
        && whenKey > DateValueComparison.comparable(datesUtc[index])) {
      ++index;
    }
  }

  public boolean hasNext() {
    return index < datesUtc.length;
  }

  public DateValue next() {
    int thisIndex = index;
    if (thisIndex >= datesUtc.length) {
      throw new NoSuchElementException();
    }
    index = thisIndex + 1;
    return datesUtc[thisIndex];
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
