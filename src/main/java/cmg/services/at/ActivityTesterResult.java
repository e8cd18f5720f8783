package cmg.services.at;

import cmg.services.trace.TraceItem;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of an activity tester run: the trace items of its transactions, one for each step
 * from an activity to the next.
 */
public class ActivityTesterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<TraceItem> traceItems;

    public ActivityTesterResult(List<TraceItem> traceItems) {
        this.traceItems = traceItems;
    }

    public List<TraceItem> getTraceItems() {
        return traceItems;
    }
}
