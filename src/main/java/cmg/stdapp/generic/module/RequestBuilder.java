package cmg.stdapp.generic.module;

/**
 * Cuts the bytes that a client sends into requests, keeping what is not yet a whole request for
 * the next call. The class named by the Generic activity implements it.
 */
public interface RequestBuilder {

	/**
	 * @return the next whole request, or null when no whole request is left
	 */
	byte[] createRequest(byte[] data);
}
