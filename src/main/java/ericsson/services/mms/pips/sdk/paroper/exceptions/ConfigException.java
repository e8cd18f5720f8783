package ericsson.services.mms.pips.sdk.paroper.exceptions;

/**
 * Raised while a parameter definition is read: a document that does not parse or validate, an
 * operation that is not registered or fails to initialise, or a duplicate name.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = -2716340513985372042L;

	public ConfigException(String msg) {
		super(msg);
	}

	public ConfigException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
