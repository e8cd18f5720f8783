/*
 * Accessor that reads, adds and removes parameters on the container event held by Sources. It keys
 * each one by String.valueOf(parameter), so a null parameter becomes the key "null".
 */
package cmg.stdapp.parameterhandler.accessors;

public class ContainerAccessor implements Accessor{

	public Object get(Object parameter, Sources sources) {
		return sources.getContainerEvent().getParameter(String.valueOf(parameter));
	}

	public void set(Object parameter, Object value, Sources sources) {
		sources.getContainerEvent().addParameter(String.valueOf(parameter), value);
	}

	public void delete(Object parameter, Sources sources) {
		sources.getContainerEvent().removeParameter(String.valueOf(parameter));
	}
}
