/*
 * State flow whose value can be set directly or by compare-and-set.
 */
package flow.core;

public interface MutableStateFlow extends StateFlow, MutableSharedFlow {

    boolean compareAndSet(Object expect, Object update);

    @Override
    Object getValue();

    void setValue(Object value);
}
