/*
 * Adds no members; passes its argument straight to the ActivityDeliveryPassBinding constructor.
 */
package app.util;

public abstract class FusedFlowBase extends ActivityDeliveryPassBinding {
    protected FusedFlowBase(Object obj) {
        super(obj);
    }
}
