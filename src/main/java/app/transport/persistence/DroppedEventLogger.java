/*
 * Contract for recording dropped events with their time, reason and log source, clearing those
 * records, and exposing a database helper.
 */
package app.transport.persistence;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import eg.a_2;

public interface DroppedEventLogger {
  public void recordDroppedEvent(
      long timestamp, LogEventDropped.Reason reason, String logSource);
  public void clear();
  public a_2 getDatabaseHelper();
}
