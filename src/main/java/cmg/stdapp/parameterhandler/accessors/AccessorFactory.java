/*
 * Static factory methods that build a new Accessor on each call: one for the map event, one for
 * the container event, and one for constants.
 */
package cmg.stdapp.parameterhandler.accessors;

public class AccessorFactory {
	public static Accessor createEventAccessor() {
		MapEventAccessor mapEventAccessor = new MapEventAccessor();
		return mapEventAccessor;
	}

	public static Accessor createContainerAccessor() {
		return new ContainerAccessor();
	}
	
	public static Accessor getContantAccessor() {
		return new ConstantValueAccessor();
	}

}
