package cmg.services.mapevent;

/**
 * Tells a map event whether the changes made to it are to be recorded for the trace.
 */
public interface TraceIndicator {

	boolean isEnabled();
}
