package cmg.util.subscriber;

import java.io.Serializable;

/**
 * Decides whether a subscriber is given a signal.
 */
public interface Filter extends Serializable {

	boolean match(Object signal);
}
