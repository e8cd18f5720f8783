package cmg.protocols.gtp;

/**
 * Thrown when a GTP attribute value does not fit the type or the length of the attribute.
 */
public class IllegalTypeFormatException extends Exception
{
	public IllegalTypeFormatException(String message)
	{
		super(message);
	}
}
