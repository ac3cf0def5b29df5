/*
 * Immutable value holder behind PersistedEvent.create, pairing a numeric id with its transport
 * context and event. It rejects null for either reference at construction and gives value-based
 * equals, hashCode and toString.
 */
package app.transport.persistence;

import ag.i_2;
import ag.p_2;

final class AutoValue_PersistedEvent extends PersistedEvent {
  private final long id;

  private final p_2 transportContext;

  private final i_2 event;

  AutoValue_PersistedEvent(long id, p_2 transportContext, i_2 event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public i_2 getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public p_2 getTransportContext() {
    return transportContext;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters of any PersistedEvent, so equality also holds against other
    // subclasses that carry the same three values.
    if (o instanceof PersistedEvent) {
      PersistedEvent that = (PersistedEvent) o;
      return (this.id == that.getId())
          && (this.transportContext.equals(that.getTransportContext()))
          && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long id into an int by xoring its high and low halves. For id 1 that gives 1, so
    // h$ becomes 1000003 ^ 1 = 1000002 before the next multiply.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }
}
