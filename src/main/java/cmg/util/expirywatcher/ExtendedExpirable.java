package cmg.util.expirywatcher;

/**
 * An expirable with an id, so that adding one with the same id replaces the earlier one.
 */
public interface ExtendedExpirable extends Expirable {

	String getId();
}
