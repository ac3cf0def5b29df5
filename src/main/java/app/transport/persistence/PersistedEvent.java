/*
 * Abstract stored event made of an id, a transport context and an event. create builds the
 * AutoValue_PersistedEvent subclass, which rejects null references.
 */
package app.transport.persistence;

import ag.i_2;
import ag.p_2;

public abstract class PersistedEvent {
  public abstract i_2 getEvent();
  public abstract long getId();
  public abstract p_2 getTransportContext();
  public static PersistedEvent create(
      long id, p_2 transportContext, i_2 event) {
    return new AutoValue_PersistedEvent(id, transportContext, event);
  }
}
