/*
 * Defines click events as an interface with two singleton marker classes, one for connecting to a
 * lock and one for synchronizing it. Each class has a private constructor and a shared INSTANCE.
 * Equality depends only on the class, so handlers can compare events either with equals or by
 * identity.
 */
package app.click;

public interface ClickEvent {
  public static final class ConnectToLockClick implements ClickEvent {
    public static final ConnectToLockClick INSTANCE = new ConnectToLockClick();

    private ConnectToLockClick() {
    }

    @Override
    public String toString() {
      return "OnClickConnectToLock";
    }

    @Override
    public int hashCode() {
      return 309186526;
    }

    @Override
    public boolean equals(Object other) {
      // The identity check is a shortcut; any other object of the same class also counts as equal.
      if (this == other) {
        return true;
      } else {
        return other instanceof ClickEvent.ConnectToLockClick;
      }
    }
  }

  public static final class SynchronizeLockClick implements ClickEvent {
    public static final SynchronizeLockClick INSTANCE = new SynchronizeLockClick();

    private SynchronizeLockClick() {
    }

    @Override
    public String toString() {
      return "OnClickSynchronizeLock";
    }

    @Override
    public int hashCode() {
      return 285088553;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else {
        return other instanceof ClickEvent.SynchronizeLockClick;
      }
    }
  }
}
