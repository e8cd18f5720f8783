package cmg.services.usermgmt;

/**
 * The client application that a user session comes from. It travels as its toString text and is
 * read back with fromString.
 */
public enum ClientApplication {
	UNKNOWN;

	/**
	 * A text that names no client application gives UNKNOWN.
	 */
	public static ClientApplication fromString(String name) {
		for (ClientApplication application : values()) {
			if (application.toString().equals(name)) {
				return application;
			}
		}
		return UNKNOWN;
	}
}
