package cmg.services;

/**
 * Node value object for the Tracer Service
 * 
 */
public class TracerNodeValueObject extends AbstractNodeValueObject
{
	/**
	 * Fixed serial version for the serialized form of this object.
	 */
	private static final long serialVersionUID = 1L;
}
