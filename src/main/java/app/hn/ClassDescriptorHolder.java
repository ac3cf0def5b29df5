/*
 * An AccountEvent that also exposes a class id, a scope and a member scope.
 */
package app.hn;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

public interface ClassDescriptorHolder extends AccountEvent {
    names.FqName getClassId();

    DeviceFragment getScope();

    MemberScope getMemberScope();
}
