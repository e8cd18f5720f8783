/*
 * Accessor whose get returns the parameter itself as the value. Its set and delete do nothing, so
 * writes through it are dropped.
 */
package cmg.stdapp.parameterhandler.accessors;

public class ConstantValueAccessor implements Accessor{

	public Object get(Object parameter, Sources sources) {
		return parameter;
	}

	public void set(Object parameter, Object value, Sources sources) {
		//Not supported
	}

	public void delete(Object parameter, Sources sources) {
	}

}
