package inject;

/** Supplies an instance of T on each call; the generated factories and components pass these. */
public interface Provider<T> {
    T get();
}
