package providers;

import dm.a_2;

/** A generated factory: a provider that builds its instance from the providers it was given. */
public interface Factory<T> extends a_2<T> {
}
