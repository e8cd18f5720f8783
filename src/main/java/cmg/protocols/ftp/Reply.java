package cmg.protocols.ftp;

import java.io.Serializable;

/**
 * This class represents a reply to a command executed on a server.
 */

public class Reply implements Serializable {

	private static final long serialVersionUID = 3791667467104705587L;

	public String reply;
	public int code;

	/**
	 * Constructor
	 * 
	 * @param code
	 *            the code of the reply
	 * @param reply
	 *            the text sent with the reply
	 */
	public Reply(int code, String reply) {
		this.code = code;
		this.reply = reply;
	}

	/**
	 * Returns the text sent with the reply.
	 */
	public String getMessage() {
		return reply;
	}

	/**
	 * Returns the code of the reply.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the reply including its code and text.
	 */
	public String toString() {
		return code + " " + reply;
	}

	/**
	 * Returns the type of the reply.
	 */
	public int getType() {
		// The type is the first digit of the three-digit code, so 226 gives 2 and 550 gives 5.
		return code / 100;
	}
}
