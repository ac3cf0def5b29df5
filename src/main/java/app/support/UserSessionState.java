/*
 * Read-only view of a session: primary and secondary TimeOfDay values, an active flag and a
 * permission set.
 */
package app.support;

import java.util.Set;

public interface UserSessionState {
    TimeOfDay getPrimarySession();
    TimeOfDay getSecondarySession();
    boolean isActive();
    Set getPermissions();

}
