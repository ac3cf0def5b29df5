/*
 * Interface joining two parent interfaces and adding one accessor, getSink, for a sink.
 */
package app.flow;

import so.i0_2;
import so.k0_2;

public interface FlowHandle extends i0_2, uo.a_2 {

    public abstract k0_2 getSink();

}
