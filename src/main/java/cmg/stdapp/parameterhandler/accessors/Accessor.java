package cmg.stdapp.parameterhandler.accessors;

/**
 * Reads, writes and removes the value that an argument names in one of the sources of a command:
 * the map event, the container entity or the argument itself.
 */
public interface Accessor {

	Object get(Object parameter, Sources sources);

	void set(Object parameter, Object value, Sources sources);

	void delete(Object parameter, Sources sources);
}
