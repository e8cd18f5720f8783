package cmg.stdapp.generic.module;

import java.util.Map;

/**
 * Turns a request of the Generic activity's protocol into event parameters, and an answered event
 * into the bytes that are sent back. The class named by the Generic activity implements it.
 */
public interface DecoderEncoder {

	/**
	 * @return the parameters of the request, or null when it holds none
	 */
	Map<String, String> decode(byte[] data) throws DecoderEncoderException;

	byte[] encode(Map<String, Object> map);

	/** The answer sent when the request failed or timed out, for the reason given */
	byte[] error(Map<String, Object> map, String message);
}
