/*
 * Checked exception thrown when received bytes cannot be parsed into a valid RADIUS packet.
 */
package cmg.protocols.radius;

public class InvalidPacketException extends Exception {


	private static final long serialVersionUID = -2241856449294490583L;

	/**
	 * Wraps an underlying failure, such as an IOException raised while reading packet bytes.
	 */
	public InvalidPacketException(Throwable e) {
		super(e);
	}

	public InvalidPacketException(String string) {
		super(string);
	}

}
