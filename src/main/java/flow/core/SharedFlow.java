package flow.core;

import jm.b_2;

import java.util.List;

public interface SharedFlow extends FlowCollector {

    @Override
    Object collect(FlowEmitter emitter, b_2 continuation);

    /**
     * Lists the subscribers currently attached.
     */
    List getSubscribers();
}
