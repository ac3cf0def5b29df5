/*
 * Adds no members; passes its argument straight to the ActivityDeliveryPassBinding constructor.
 */
package app.util;

public abstract class ChannelFlowBase extends ActivityDeliveryPassBinding {
    protected ChannelFlowBase(Object obj) {
        super(obj);
    }
}
