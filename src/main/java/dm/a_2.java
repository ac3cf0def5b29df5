package dm;

import inject.Provider;

/** A binding that ScopedSingleton can wrap: a provider under the name that di.providers gives it. */
public interface a_2<T> extends Provider<T> {
}
