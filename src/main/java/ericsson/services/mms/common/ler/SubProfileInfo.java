package ericsson.services.mms.common.ler;

/**
 * Purpose: This class extends the LogInfo class and should be used for logging pertinent
 * information for subscriber profile operations requests.
 * 
 * 
 */
public class SubProfileInfo extends LogInfo {
	/**
	 * string variable to serve as a reference for Class SubProfileInfo when using Guids - PLEASE
	 * DON'T REMOVE OR MODIFY
	 **/
	private String VERSION = "<emxver><ln>LER Business Package</ln><vl>__EMX_EMBEDDED_VERSION_LABEL__</vl><iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv></emxver>";
	/**
	 * public static final int - describes ADD operation.
	 */
	public static final int TYPE_ADD = 1000;
	/**
	 * public static final int - describes UPDATE operation.
	 */
	public static final int TYPE_UPDATE = TYPE_ADD + 1000;
	/**
	 * public static final int - describes REMOVE operation.
	 */
	public static final int TYPE_REMOVE = TYPE_UPDATE + 1000;
	/**
	 * public static final int - describes GET operation.
	 */
	public static final int TYPE_GET = TYPE_REMOVE + 1000;
	/**
	 * int - invalid operation type
	 */
	private static final int INVALID_CHANGE_TYPE = 0;
	/**
	 * String - invalid subscriber type
	 */
	private static final String INVALID_SUBSCRIBER = "0990990999";
	/**
	 * int - the operation type
	 */
	private int changeType;
	/**
	 * String - the subscriber name or ID
	 */
	private String subscriber;
	/**
	 * String - the class's name, used to print the logs
	 */
	String myName = "SOSINFO";
	/**
	 * declaring the class as serializable
	 */
	static final long serialVersionUID = -892422120340508585L;

	/**
	 * This is the Default Constructor for the SubProfileInfo class. It will construct a
	 * SubProfileInfo object with a WARN message level, an invalid operation type, an invalid
	 * subscriber id, and a default message of length zero.
	 */
	public SubProfileInfo() {
		// INVALID_CHANGE_TYPE is 0, which matches no TYPE_ constant (1000, 2000, 3000, 4000). A
		// default instance therefore prints "invalid operator type" in toString.
		this("WARN", INVALID_CHANGE_TYPE, INVALID_SUBSCRIBER, "");
	}

	/**
	 * @param level -
	 *            this parameter should be a string of valid log4j level.That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param type -
	 *            this parameter should be one of the following: TYPE_ADD, TYPE_UPDATE,
	 *            TYPE_REMOVE, TYPE_GET. It gives an indication of what the subscriber profile
	 *            operation should be.
	 * @param id -
	 *            this parameter should be the subscriber's ID.
	 * @param message -
	 *            this parameter should be the message that describes or put together this log.
	 */
	public SubProfileInfo(String level, int type, String id, String message) {
		super(level, message);
		// The type is not checked against the TYPE_ constants. Any int is stored, and an unknown
		// value only shows up as the default text from getStringChangeType.
		changeType = type;
		subscriber = id;
	}

	/**
	 * getVersion method is used to get the VERSION string. The version will be returned as an XML
	 * string with version info embedded
	 * 
	 * @return String - the version of the java class.
	 */
	@Override
	String getVersion() {
		return this.VERSION;
	}

	/**
	 * 
	 * Sets the subscriber operation type.
	 * 
	 * @param type -
	 *            the operation type. It can be either TYPE_ADD, TYPE_UPDATE, TYPE_REMOVE or
	 *            TYPE_GET.
	 */
	public void setChangeType(int type) {
		// As in the constructor, no range check is made here.
		changeType = type;
	}

	/**
	 * Gets the subscriber operation type.
	 * 
	 * @return int - the operation type. This can be either TYPE_ADD, TYPE_UPDATE, TYPE_REMOVE or
	 *         TYPE_GET.
	 */
	public int getChangeType() {
		return changeType;
	}

	/**
	 * Sets the subscriber ID field. This represents the ID of the subscriber that is being handled.
	 * 
	 * @param id -
	 *            the subscriber ID or name.
	 */
	public void setSubscriber(String id) {
		subscriber = id;
	}

	/**
	 * Gets the subscriber ID field. This represents the ID of the subscriber that is being handled.
	 * 
	 * @return String - the ID or name of the subscriber affected by the subscriber profile
	 *         operation.
	 */
	public String getSubscriber() {
		return subscriber;
	}

	/**
	 * Gets the operations type in string format. The returned string can be 'add', 'update',
	 * 'remove' or 'get'. An invalid value will return "invalid operator type".
	 * 
	 * @return String - the operation type in string format
	 */
	String getStringChangeType() {
		// Maps the numeric type to its word: 1000 gives "add", 2000 "update", 3000 "remove" and
		// 4000 "get". 0 and every other value give "invalid operator type".
		switch (changeType) {
		case TYPE_ADD:
			return "add";
		case TYPE_UPDATE:
			return "update";
		case TYPE_REMOVE:
			return "remove";
		case TYPE_GET:
			return "get";
		default:
			return "invalid operator type";
		}
	}

	/**
	 * toString method used to convert the SubProfileInfo object to a printable string. If adding
	 * fields,then should be appended to decide fields relationship and the order of the returning
	 * string.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Output is the LogInfo text followed by the operation word and the subscriber, each
		// closed by a tilde, e.g. "update~subscriber1~" for TYPE_UPDATE. The word is written, not
		// the number.
		StringBuilder buffer = new StringBuilder(super.toString());
		// construct SubProfileInfo string with fields split by tilde
		buffer.append(getStringChangeType());
		buffer.append("~");
		// A null subscriber is appended as the text "null".
		buffer.append(subscriber);
		buffer.append("~");
		return buffer.toString();
	}
}
