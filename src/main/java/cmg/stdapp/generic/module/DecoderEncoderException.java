package cmg.stdapp.generic.module;

/**
 * A request that the DecoderEncoder cannot read; it is dropped without an answer.
 */
public class DecoderEncoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderEncoderException(String message) {
		super(message);
	}
}
