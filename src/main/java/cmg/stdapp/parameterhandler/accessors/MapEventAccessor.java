/*
 * Accessor that reads, adds and removes parameters on the map event held by Sources. It uses
 * String.valueOf(parameter) as the key, as ContainerAccessor does for the container event.
 */
package cmg.stdapp.parameterhandler.accessors;

public class MapEventAccessor implements Accessor{

	public Object get(Object parameter, Sources sources) {
		return sources.getMapEvent().getParameter(String.valueOf(parameter));
	}

	public void set(Object parameter, Object value, Sources sources) {
		sources.getMapEvent().addParameter(String.valueOf(parameter), value);
	}

	public void delete(Object parameter, Sources sources) {
		sources.getMapEvent().removeParameter(String.valueOf(parameter));
	}
}
