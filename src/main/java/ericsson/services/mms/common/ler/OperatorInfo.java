package ericsson.services.mms.common.ler;

/**
 * Purpose: This class extends the LogInfo class and should be used for logging pertinent
 * information for operater operations requests.
 * 
 * 
 */
public class OperatorInfo extends LogInfo {
	/**
	 * string variable to serve as a reference for Class OperatorInfo when using Guids - PLEASE
	 * DON'T REMOVE OR MODIFY
	 **/
	private String VERSION = "<emxver><ln>LER Business Package</ln><vl>__EMX_EMBEDDED_VERSION_LABEL__</vl><iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv></emxver>";
	/**
	 * String - invalid operator
	 */
	private static final String INVALID_OPERATOR = "No_Operator";
	/**
	 * String - invalid modified component
	 */
	private static final String INVALID_COMPONENT_MODIFIED = "No_Modified_Component";
	/**
	 * String - invalid component name
	 */
	private static final String INVALID_COMPONENT_NAME = "No_Component_Name";
	/**
	 * String - the operator name or ID
	 */
	private String operator;
	/**
	 * String - the entity changed by operator
	 */
	private String modifiedEntity;
	/**
	 * the component in which the LER logging was triggered
	 */
	private String componentName;
	/**
	 * String - the class's name, used to print the logs
	 */
	String myName = "OPERATORINFO";
	/**
	 * declaring the class as serializable
	 */
	static final long serialVersionUID = 6642682284046923086L;

	/**
	 * This is the Default Constructor for the OperatorInfo class. It will construct an OperatorInfo
	 * object with a WARN message level, an invalid operator, an invalid modified component id, an
	 * invalid component name and a default message of length zero.
	 */
	public OperatorInfo() {
		// The placeholder constants keep every field non-null for a default instance, so toString
		// never prints "null" for them. The "WARN" level and the empty message go to LogInfo.
		this("WARN", INVALID_OPERATOR, INVALID_COMPONENT_MODIFIED, INVALID_COMPONENT_NAME, "");
	}

	/**
	 * @param level
	 *            - this parameter should be a string of valid log4j level.That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param id
	 *            - this parameter should be the ID/name of the operator that made the request.
	 * @param objectChanged
	 *            - this parameter should be the name/id of the component modified by the operator
	 * @param componentID
	 *            - this parameter should be the id/name of the component that is logging the info
	 * @param message
	 *            - this parameter should be the message that describes or put together this log.
	 */
	public OperatorInfo(String level, String id, String objectChanged, String componentID, String message) {
		// The super call must come first. LogInfo receives only the level and the message; the
		// three operator fields are kept here.
		super(level, message);
		operator = id;
		this.modifiedEntity = objectChanged;
		this.componentName = componentID;
	}

	/**
	 * getVersion method is used to get the VERSION string. The version will be returned as an XML
	 * string with version info embedded
	 * 
	 * @return String - the version of the java class.
	 */
	@Override
	String getVersion() {
		// Returns this instance's VERSION field in place of the LogInfo version.
		return this.VERSION;
	}

	/**
	 * 
	 * Sets the operator Id or name.
	 * 
	 * @param id -
	 *            the operator ID or login name.
	 */
	public void setOperator(String id) {
		// No check is made. A null operator is stored as is and appears as "null" in toString,
		// because StringBuilder.append writes a null String that way.
		operator = id;
	}

	/**
	 * Gets the operator ID or login.
	 * 
	 * @return String - the ID or name of the operator.
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * Sets the changed object field. This is the entity that the operator has changed as a result
	 * of his request.
	 * 
	 * @param name -
	 *            the name or id of the entity that is changed by the operator.
	 */
	public void setChangedObject(String name) {
		modifiedEntity = name;

	}

	/**
	 * Gets the operator's changed entity field.
	 * 
	 * @return String - the name of the object that was changed by the operator.
	 */
	public String getChangedObject() {
		return modifiedEntity;
	}

	/**
	 * Sets the component name field. This represents the name of the component that initiated this
	 * call
	 * 
	 * @param name -
	 *            the component name.
	 */
	public void setComponentName(String name) {
		componentName = name;
	}

	/**
	 * Gets the component name. This represents the name of the component that initiated the call by
	 * the operator.
	 * 
	 * @return String - the name of component that initiated the call by the operator.
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * toString method used to convert the OperatorInfo object to a printable string. If adding
	 * fields,then should be appended to decide fields relationship and the order of the returning
	 * string.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Output is the LogInfo text followed by operator, changed entity and component name, each
		// closed by a tilde, including the last; for example "admin~profileX~prov~". New fields go
		// at the end with their own trailing tilde so existing positions keep their meaning.
		StringBuilder buffer = new StringBuilder(super.toString());
		// construct OperatorInfo string with fields split by tilde
		buffer.append(operator);
		buffer.append("~");
		buffer.append(modifiedEntity);
		buffer.append("~");
		buffer.append(componentName);
		buffer.append("~");
		return buffer.toString();
	}
}
