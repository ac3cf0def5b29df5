/*
 * Closeable store contract for events keyed by transport context. It covers persisting, loading,
 * failing and deleting events, tracking each context's next call time in seconds, and removing
 * expired events while returning a count.
 */
package app.transport.persistence;

import ag.i_2;
import ag.p_2;

import java.io.Closeable;

public interface EventStore extends Closeable {
  public PersistedEvent persist(
      p_2 transportContext, i_2 event);
  public boolean hasPendingEvents(p_2 context);
  public Iterable<p_2> loadActiveContexts();
  public Iterable<PersistedEvent> loadEvents(p_2 context);
  public void recordFailure(Iterable<PersistedEvent> events);
  public void deleteEvents(Iterable<PersistedEvent> events);
  public void setNextCallTime(p_2 transportContext, long nextCallTimeSeconds);
  public long getNextCallTime(p_2 transportContext);
  public int deleteExpiredEvents();
}
