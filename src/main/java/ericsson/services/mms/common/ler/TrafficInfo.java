package ericsson.services.mms.common.ler;

/**
 * Purpose: This class extends the LogInfo class and should be used for logging pertinent
 * information for MMS traffic or transactions.
 * 
 * 
 */
public class TrafficInfo extends LogInfo {
	/**
	 * string variable to serve as a reference for Class TrafficInfo when using Guids - PLEASE DON'T
	 * REMOVE OR MODIFY
	 **/
	private String VERSION = "<emxver><ln>LER Business Package</ln><vl>__EMX_EMBEDDED_VERSION_LABEL__</vl><iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv></emxver>";

	/**
	 * public static final String - this describes an invalid IP address field.
	 */
	public static final String INVALID_ADDRESS = "NO_ADDRESS_INFO";
	/**
	 * public static final String - this describes an invalid transaction type field.
	 */
	public static final String INVALID_TRANS_TYPE = "NO_TRANSACTION_INFO";
	/**
	 * public static final int - this describes an invalid port field.
	 */
	public static final int INVALID_PORT = -1;
	/**
	 * public static final int - this describes an invalid duration field.
	 */
	public static final int INVALID_DURATION = -1;
	/**
	 * public static final int - this describes an invalid message priority field.
	 */
	public static final int INVALID_MESSAGE_PRIORITY = -1;

	/**
	 * public static final String - this describes an invalid UA Profile type field.
	 */
	public static final String INVALID_UA_PROFILE = "NO_UA_PROFILE_INFO";
	/**
	 * public static final int - this describes an invalid message group ID field.
	 */
	public static final int INVALID_GROUP_ID = -1;
	/**
	 * public static final String - this describes an invalid component name field.
	 */
	public static final String INVALID_COMPONENT_NAME = "NO_COMPONENT_NAME_INFO";
	/**
	 * public static final String - this describes an invalid recipient id
	 */
	public static final String INVALID_CONTEXT_ID = "NO_RECIPIENT_ID_INFO";
	/**
	 * public static final String - this describes an invalid media type field.
	 */
	public static final String INVALID_CONTENT_TYPE = "NO_MEDIA_TYPE_INFO";
	/**
	 * public static final String - this describes an invalid message class field.
	 */
	public static final String INVALID_MSG_CLASS = "NO_MSG_CLASS_INFO";

	/**
	 * public static final long - this describes an invalid message size field.
	 */
	public static final long INVALID_MSG_SIZE = 0;
	/**
	 * public static final String - this describes an invalid billing info field.
	 */
	public static final String INVALID_BILLING_INFO = "NO_BILLING_INFO";
	/**
	 * public static final String - this describes an invalid party charged field.
	 */
	public static final String INVALID_PARTY_CHARGED = "NO_PARTY_CHARGE_INFO";
	/**
	 * public static final String - this describes an invalid message type field.
	 */
	public static final String INVALID_MESSAGE_TYPE = "NO_MSG_TYPE_INFO";
	/**
	 * public static final String - this describes an invalid interface id field.
	 */
	public static final String INVALID_INTERFACE_ID = "NO_INTERFACE_ID_INFO";
	/**
	 * public static final float - this describes an invalid retail price field.
	 */
	public static final float INVALID_RETAIL_PRICE = 0;
	/**
	 * public static final int - this describes an invalid number of media conversion field.
	 */
	public static final int INVALID_NO_MEDIA_CONTENT_CONV = -1;
	/**
	 * public static final String - this describes an invalid event type field.
	 */
	public static final String INVALID_EVENT_TYPE = "NO_EVENT_TYPE_INFO";
	/**
	 * public static final String - this describes an invalid charging indicator field.
	 */
	public static final String INVALID_CHARGING_INDICATOR = "NO_CHARGING_INDICATOR_INFO";
	/**
	 * String The source IP or hostname associated with the traffic.
	 */
	private String source; // the source IP name or number
	/**
	 * String - the destination IP or hostname associated with the traffic.
	 */
	private String destination; // the destination IP name number
	/**
	 * String - the transaction type associated with the traffic.
	 */
	private String transType; // the transaction Type
	/**
	 * int - the port number associated with the traffic.
	 */
	private int port; // the port on which the traffic was accepted
	/**
	 * int - the duration associated with the traffic.
	 */
	private int duration; // the duration of the traffic
	/**
	 * int - the message priority of the traffic.
	 */
	private int msgPriority; // the message priority field
	/**
	 * String - the user agent profile type of the traffic.
	 */
	private String UAProfType; // the Profile Type
	/**
	 * String - the name of the component that is processing this traffic.
	 */
	private String componentName; // the name of the component
	/**
	 * boolean - whether the traffic is email or not.
	 */
	private boolean isMail; // describes if the traffic is mail
	/**
	 * the context ID of the traffic.
	 */
	private String contextID;
	/**
	 * int - the message group ID field.
	 */
	private int messageGrpID;
	/**
	 * String - the input media type
	 */
	private String inputMediaType;
	/**
	 * String - the output media type
	 */
	private String outputMediaType;
	/**
	 * String - the message class value field
	 */
	private String msgClassVal;
	/**
	 * long - the message size
	 */
	private long msgSize;
	/**
	 * String - the billing information
	 */
	private String billingInfo;
	/**
	 * String - the party charged
	 */
	private String partyCharged;
	/**
	 * String - the message type field
	 */
	private String messageType;
	/**
	 * String - the incoming interface ID
	 */
	private String incomingInterfaceID;
	/**
	 * String - the outgoing interface ID
	 */
	private String outgoingInterfaceID;
	/**
	 * float - the retail price
	 */
	private float retailPrice;
	/**
	 * int - the number of media content conversions
	 */
	private int no_MediaContentConv;
	/**
	 * String - the event type
	 */
	private String eventType;
	/**
	 * String - the charging indicator field
	 */
	private String chargingIndicator;
	/**
	 * String - the class name, used in printing logs.
	 */
	String myName = "TRAFFICINFO";
	/**
	 * default serial ID field for TrafficInfo
	 */
	static final long serialVersionUID = 993940074231091177L;

	/**
	 * The Traffic information default constructor. A WARN TrafficInfo object is constructed with
	 * all invalid values as defined in their individual specifications and an empty message of zero
	 * length.
	 */
	public TrafficInfo() {
		// Delegates to the String-context constructor with every field at its INVALID_ constant,
		// mail false and an empty message. Source and destination share INVALID_ADDRESS, both
		// media types use INVALID_CONTENT_TYPE and both interface IDs use INVALID_INTERFACE_ID.
		// The number of conversions comes before the retail price, matching the parameter order.
		this("WARN", INVALID_ADDRESS, INVALID_ADDRESS, INVALID_TRANS_TYPE, INVALID_PORT, INVALID_DURATION, INVALID_MESSAGE_PRIORITY,
				INVALID_UA_PROFILE, INVALID_COMPONENT_NAME, false, INVALID_CONTEXT_ID, "", INVALID_GROUP_ID, INVALID_CONTENT_TYPE,
				INVALID_CONTENT_TYPE, INVALID_MSG_CLASS, INVALID_MSG_SIZE, INVALID_BILLING_INFO, INVALID_PARTY_CHARGED, INVALID_MESSAGE_TYPE,
				INVALID_INTERFACE_ID, INVALID_INTERFACE_ID, INVALID_NO_MEDIA_CONTENT_CONV, INVALID_RETAIL_PRICE, INVALID_EVENT_TYPE,
				INVALID_CHARGING_INDICATOR);
	}

	/**
	 * The Traffic information constructor.
	 * 
	 * @param level -
	 *            this parameter should be a string of valid log4j level. That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param source -
	 *            the source IP address associated with the traffic.
	 * @param destination -
	 *            the destination IP associated with the traffic.
	 * @param transType -
	 *            the transaction type associated with the traffic.
	 * @param port -
	 *            the port number associated with the traffic.
	 * @param duration -
	 *            the duration associated with the traffic.
	 * @param message -
	 *            the message that describes or put together this log.
	 */
	public TrafficInfo(String level, String source, String destination, String transType, int port, int duration, int messageprio, String Uaprof,
			String componetname, boolean mail, long contextID, String message) {

		// The long context ID becomes its decimal text, e.g. 42L becomes "42". The 12-argument
		// String constructor does the rest, so the same fields stay unset as there.
		this(level, source, destination, transType, port, duration, messageprio, Uaprof, componetname, mail, String.valueOf(contextID), message);
	}

	/**
	 * The Traffic information constructor.
	 * 
	 * @param level -
	 *            this parameter should be a string of valid log4j level. That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param source -
	 *            the source IP address associated with the traffic.
	 * @param destination -
	 *            the destination IP associated with the traffic.
	 * @param transType -
	 *            the transaction type associated with the traffic.
	 * @param port -
	 *            the port number associated with the traffic.
	 * @param duration -
	 *            the duration associated with the traffic.
	 * @param message -
	 *            the message that describes or put together this log.
	 */
	public TrafficInfo(String level, String source, String destination, String transType, int port, int duration, int messageprio, String Uaprof,
			String componetname, boolean mail, long contextID, String message, int messageGrpID, String appInMeidaType, String appOutMeidaType,
			String msgClassVal, long msgSize, String billingInfo, String partyCharged, String messageType, String accessNetworkTech,
			String emsInterfaceId, int no_MediaContentConv, float retailPrice, String xdmEventType, String chargingInd) {

		// Uses the same long-to-text conversion, then the 26-argument String constructor.
		// getContextID later parses the text back to a long.
		this(level, source, destination, transType, port, duration, messageprio, Uaprof, componetname, mail, String.valueOf(contextID), message,
				messageGrpID, appInMeidaType, appOutMeidaType, msgClassVal, msgSize, billingInfo, partyCharged, messageType,
				accessNetworkTech, emsInterfaceId, no_MediaContentConv, retailPrice, xdmEventType, chargingInd);
	}

	/**
	 * The Traffic information constructor.
	 * 
	 * @param level -
	 *            this parameter should be a string of valid log4j level. That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param source -
	 *            the source IP address associated with the traffic.
	 * @param destination -
	 *            the destination IP associated with the traffic.
	 * @param transType -
	 *            the transaction type associated with the traffic.
	 * @param port -
	 *            the port number associated with the traffic.
	 * @param duration -
	 *            the duration associated with the traffic.
	 * @param message -
	 *            the message that describes or put together this log.
	 */
	public TrafficInfo(String level, String source, String destination, String transType, int port, int duration, int messagePrio, String Uaprof,
			String compoNametype, boolean mail, String contextID, String message, int messageGrpID, String appInMeidaType, String appOutMeidaType,
			String msgClassVal, long msgSize, String billingInfo, String partyCharged, String messageType, String accessNetworkTech,
			String emsInterfaceId, int no_MediaContentConv, float retailPrice, String xdmEventType, String chargingInd) {

		// Values are stored exactly as passed, with no null check and no replacement by the
		// INVALID_ constants. Only the media type setters and toString substitute for null.
		super(level, message);
		this.source = source;
		this.destination = destination;
		this.transType = transType;
		this.port = port;
		this.duration = duration;
		this.msgPriority = messagePrio;
		this.UAProfType = Uaprof;
		this.componentName = compoNametype;
		this.isMail = mail;
		this.contextID = contextID;
		this.messageGrpID = messageGrpID;
		this.componentName = compoNametype;
		this.inputMediaType = appInMeidaType;
		this.outputMediaType = appOutMeidaType;
		this.msgClassVal = msgClassVal;
		this.msgSize = msgSize;
		this.billingInfo = billingInfo;
		this.partyCharged = partyCharged;
		this.messageType = messageType;
		// accessNetworkTech fills the incoming interface ID, emsInterfaceId the outgoing one, and
		// xdmEventType the event type.
		this.incomingInterfaceID = accessNetworkTech;
		this.outgoingInterfaceID = emsInterfaceId;
		this.retailPrice = retailPrice;
		this.no_MediaContentConv = no_MediaContentConv;
		this.eventType = xdmEventType;
		this.chargingIndicator = chargingInd;
	}

	/**
	 * The Traffic information constructor used for Email/MMS
	 * 
	 * @param level -
	 *            this parameter should be a string of valid log4j level. That is, it should be one
	 *            of the following: FATAL_STRING, ERROR_STRING, WARN_STRING, INFO_STRING,
	 *            DEBUG_STRING.
	 * @param source -
	 *            the source IP address associated with the traffic.
	 * @param destination -
	 *            the destination IP associated with the traffic.
	 * @param transType -
	 *            the transaction type associated with the traffic.
	 * @param port -
	 *            the port number associated with the traffic.
	 * @param duration -
	 *            the duration associated with the traffic.
	 * @param message -
	 *            the message that describes or put together this log.
	 */
	public TrafficInfo(String level, String source, String destination, String transType, int port, int duration, int messagePrio, String Uaprof,
			String compoNameType, boolean mail, String contextID, String message) {

		// Only the first twelve fields are set here. The media types, message class, billing info,
		// party charged, message type, interface IDs, event type and charging indicator stay null.
		// The group ID, size, price and conversions stay 0. toString then prints "null" or 0 for
		// them, except the media types, which adjustMediaType fills with INVALID_CONTENT_TYPE.
		super(level, message);
		this.source = source;
		this.destination = destination;
		this.transType = transType;
		this.port = port;
		this.duration = duration;
		this.msgPriority = messagePrio;
		this.UAProfType = Uaprof;
		this.componentName = compoNameType;
		this.isMail = mail;
		this.contextID = contextID;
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
	 * Sets the source address field.
	 * 
	 * @param address -
	 *            the source IP or hostname.
	 */
	public void setSourceAddr(String address) {
		this.source = address;
	}

	/**
	 * Gets the source IP address or hostname associated with the traffic.
	 * 
	 * @return String - the IP address or name associated with the traffic.
	 */
	public String getSourceAddr() {
		return source;
	}

	/**
	 * Sets the destination adress field.
	 * 
	 * @param address -
	 *            the IP or name associated with the traffic.
	 */
	public void setDestAddr(String address) {
		destination = address;
	}

	/**
	 * Gets the destination address field. This represents the IP address or name that the traffic
	 * is meant for.
	 * 
	 * @return String - the IP address or name intended by the traffic.
	 */
	public String getDestAddr() {
		return destination;
	}

	/**
	 * Sets the transaction or message type field.
	 * 
	 * @param trans -
	 *            the transaction type or type of message.
	 */

	public void setTransaction(String trans) {
		transType = trans;
	}

	/**
	 * Gets the transaction or message type field.
	 * 
	 * @return String - the transaction type or type of message.
	 */
	public String getTransaction() {
		return transType;
	}

	/**
	 * Sets the listening port field. This is the the port on which the traffic was accepted.
	 * 
	 * @param number -
	 *            the port on which the traffic was accepted.
	 */

	public void setPort(int number) {
		port = number;
	}

	/**
	 * Gets the listening port field. This is the the port on which the traffic was accepted.
	 * 
	 * @return int - the port on which the traffic was accepted.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the duration field. This is the the amount of time it takes the traffic to be handled.
	 * 
	 * @param time -
	 *            the amount of time the traffic is alive.
	 */

	public void setDuration(int time) {
		duration = time;
	}

	/**
	 * Gets the duration field. This the amount of time it takes the traffic to be handled.
	 * 
	 * @return int - the amount of time the traffic is alive.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Sets the message priority field. This represents the priority of the message.
	 * 
	 * @param priority -
	 *            the priority of the message.
	 */
	public void setMessagePriority(int priority) {
		msgPriority = priority;
	}

	/**
	 * Gets the message priority field. This represents the priority of the message.
	 * 
	 * @return int - the priority of the message.
	 */
	public int getMessagePriority() {
		return msgPriority;
	}

	/**
	 * Sets the User Agent Profile field.
	 * 
	 * @param type -
	 *            the user agent profile type.
	 */
	public void setUAProf(String type) {
		UAProfType = type;
	}

	/**
	 * Gets the User Agent Profile field.
	 * 
	 * @return String - the user agent profile type.
	 */
	public String getUAProf() {
		return UAProfType;
	}

	/**
	 * Sets the group msg Id. This is part of the services offered by the eSC.
	 * 
	 * @param grp -
	 *            the message group ID.
	 */
	public void setMsgGrpID(int grp) {
		messageGrpID = grp;
	}

	/**
	 * Gets the group msg Id. This is part of the services offered by the eSC.
	 * 
	 * @return int - the message group ID.
	 */
	public int getMsgGrpID() {
		return messageGrpID;
	}

	/**
	 * Sets the component field. This is the eSC component responsible for handling the traffic.
	 * 
	 * @param component -
	 *            the name of the responsible eSC component.
	 */
	public void setComponentName(String component) {
		componentName = component;
	}

	/**
	 * Gets the component field. This is the eSC component responsible for handling the traffic.
	 * 
	 * @return String - the name of the responsible eSC component.
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * Sets whether the traffic is mail enabled or not.
	 * 
	 * @param isMail -
	 *            true if the MO is mail enabled, false otherwise.
	 */
	public void setMail(boolean isMail) {
		this.isMail = isMail;
	}

	/**
	 * Gets whether the traffic is mail enabled or not.
	 * 
	 * @return boolean - true if the MO is mail enabled, false otherwise.
	 */
	public boolean isMail() {
		return isMail;
	}

	/**
	 * Sets the message Type field.
	 * 
	 * @param msgType -
	 *            the message type.
	 */
	public void setMessageType(String msgType) {
		this.messageType = msgType;
	}

	/**
	 * Gets the message type field.
	 * 
	 * @return String - the message type.
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * Sets the input media type field. This is the media that was used to trigger this operation..
	 * 
	 * @param appInMeidaType -
	 *            the input media type.
	 */
	public void setInputMediaType(String appInMeidaType) {
		// A null input type is replaced by INVALID_CONTENT_TYPE; an empty string is stored
		// unchanged.
		if (appInMeidaType == null)
			inputMediaType = INVALID_CONTENT_TYPE;
		else
			inputMediaType = appInMeidaType;
	}

	/**
	 * Gets the input media type field. This is the media that was used to trigger this operation.
	 * 
	 * @return String - the input media type.
	 */
	public String getInputMediaType() {
		return inputMediaType;
	}

	/**
	 * Sets the output media type field. This is the media that was produced as a result of this
	 * operation.
	 * 
	 * @param appOutMeidaType -
	 *            the output media type.
	 */
	public void setOutputMediaType(String appOutMeidaType) {
		// A null output type copies the current input type, so set the input type first. In the
		// other order the output takes the old input value.
		if (appOutMeidaType == null)
			outputMediaType = inputMediaType;
		else
			outputMediaType = appOutMeidaType;
	}

	/**
	 * Gets the output media type field. This is the media that was produced as a result of this
	 * operation.
	 * 
	 * @return String - the output media type.
	 */
	public String getOutputMediaType() {
		return outputMediaType;
	}

	/**
	 * Sets the input and output media types
	 * 
	 * @param inputMediaTypes -
	 *            the input media types.
	 * @param outputMediaTypes -
	 *            the output media types.
	 * @throws NullPointerException
	 *             - if any of the media types list is null
	 * @throws IllegalArgumentException -
	 *             if the input and output media list arguments do not equal in size
	 */
	public void setInputOutputMediaTypes(String[] inputMediaTypes, String[] outputMediaTypes) throws IllegalArgumentException, NullPointerException {

		/*
		 * if any of the media types list is null, throw a NullPointerException and do not modify
		 * any of the input data.
		 */
		if (null == inputMediaTypes || null == outputMediaTypes) {
			// Both checks run before anything is changed, so on either exception the media type
			// fields keep their earlier values.
			throw new NullPointerException("LER: TrafficInfo: None of the media types list is allowed to be null.");
		}

		/*
		 * if the input and output media list is not equal to each other, throw an
		 * IllegalArgumentException and do not modify any of the input data.
		 */
		if (inputMediaTypes.length != outputMediaTypes.length) {
			// Outputs are paired with inputs by index, so both arrays must have the same length.
			throw new IllegalArgumentException("LER: TrafficInfo: The size of the input and output media types lists must be equal. ");
		}

		// replaceEmptyMediaType rewrites the caller's array in place and returns that same array;
		// formatOutputMediaType does the same with outputMediaTypes. A null entry in
		// outputMediaTypes makes formatOutputMediaType throw NullPointerException. The fields are
		// then unchanged, though the input array may already have been rewritten.
		String[] inputTypes = replaceEmptyMediaType(inputMediaTypes);
		// Must run after the empty inputs are replaced, because an empty output falls back to its
		// input. For example, inputs {"text/plain", ""} and outputs {"", ""} give outputs
		// {"text/plain", "NO_MEDIA_TYPE_INFO"}.
		String[] outputTypes = formatOutputMediaType(inputTypes, outputMediaTypes);

		// Each list is stored as one string joined by "|", e.g. "text/plain|image/gif". Empty
		// arrays give "".
		this.inputMediaType = convertMediaTypesToString(inputTypes);
		this.outputMediaType = convertMediaTypesToString(outputTypes);
	}

	/**
	 * Sets the msg-class value field
	 * 
	 * @param msgClassVal -
	 *            the message class value
	 */
	public void setMsgClassValue(String msgClassVal) {
		this.msgClassVal = msgClassVal;
	}

	/**
	 * Gets the msg-class value field
	 * 
	 * @return String - the message class
	 */
	public String getMsgClassValue() {
		return msgClassVal;
	}

	/**
	 * Sets the MSG-SIZE parameter. This is the size of the MMS content.
	 * 
	 * @param msgSize -
	 *            the message size
	 */
	public void setMessageSize(long msgSize) {
		this.msgSize = msgSize;
	}

	/**
	 * Gets the MSG-SIZE parameter. This is the size of the MMS content.
	 * 
	 * @return long - the message size
	 */
	public long getMessageSize() {
		return msgSize;
	}

	/**
	 * Sets the BILLING-INFO parameter.
	 * 
	 * @param billingInfo -
	 *            the billing info parameter
	 */
	public void setBillingInfo(String billingInfo) {
		this.billingInfo = billingInfo;
	}

	/**
	 * Gets the BILLING-INFO parameter.
	 * 
	 * @return String - the billing information.
	 */
	public String getBillingInfo() {
		return billingInfo;
	}

	/**
	 * Sets the PARTY-CHARGED parameter. This is the party that pays for the traffic.
	 * 
	 * @param partyCharged -
	 *            the billing party
	 */
	public void setPartyCharged(String partyCharged) {
		this.partyCharged = partyCharged;
	}

	/**
	 * Gets the PARTY-CHARGED parameter. This is the party that pays for the traffic.
	 * 
	 * @return String - the billing party
	 */
	public String getPartyCharged() {
		return partyCharged;
	}

	/**
	 * Sets the incoming interface ID field (INIF).
	 * 
	 * @param incomingInterfaceID -
	 *            the incoming interface ID
	 */
	public void setIncomingInterfaceID(String incomingInterfaceID) {
		this.incomingInterfaceID = incomingInterfaceID;
	}

	/**
	 * Gets the incoming interface ID field (INIF).
	 * 
	 * @return String - the incoming interface ID
	 */
	public String getIncomingInterfaceID() {
		return incomingInterfaceID;
	}

	/**
	 * Sets the outgoing interface ID field (OUTIF).
	 * 
	 * @param outgoingInterfaceID -
	 *            the outgoing interface ID
	 */
	public void setOutgoingInterfaceID(String outgoingInterfaceID) {
		this.outgoingInterfaceID = outgoingInterfaceID;
	}

	/**
	 * Gets the outgoing interface ID field (OUTIF).
	 * 
	 * @return String - the outgoing interface ID
	 */
	public String getOutgoingInterfaceID() {
		return outgoingInterfaceID;
	}

	/**
	 * Sets the RETAIL-PRICE parameter.
	 * 
	 * @param retailPrice -
	 *            the retail price of the trasfer of the media message
	 */
	public void setRetailPrice(float retailPrice) {
		this.retailPrice = retailPrice;
	}

	/**
	 * Gets the RETAIL-PRICE parameter.
	 * 
	 * @return float - the retail price of the trasfer of the media message
	 */
	public float getRetailPrice() {
		return retailPrice;
	}

	/**
	 * Sets the EVENT-TYPE parameter.
	 * 
	 * @param eventType -
	 *            the event type
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * Gets the EVENT-TYPE parameter.
	 * 
	 * @return String - the event type
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * Sets the CHARGING-IND parameter.
	 * 
	 * @param chargingIni -
	 *            the charging indicator
	 */
	public void setChargingIndicator(String chargingIni) {
		this.chargingIndicator = chargingIni;
	}

	/**
	 * Gets the CHARGING-IND parameter.
	 * 
	 * @return String - the charging indicator
	 */
	public String getChargingIndicator() {
		return chargingIndicator;
	}

	/**
	 * Sets the N-MED-CONV parameter.
	 * 
	 * @param noConv -
	 *            the number of times a mms message needs to be converted
	 */
	public void setNo_MediaContentConv(int noConv) {
		this.no_MediaContentConv = noConv;
	}

	/**
	 * Gets the N-MED-CONV parameter.
	 * 
	 * @return int - the number of times a mms message needs to be converted
	 */
	public int getNo_MediaContentConv() {
		return no_MediaContentConv;
	}

	/**
	 * Sets the context ID field.
	 * 
	 * @param id -
	 *            the context ID.
	 */
	public void setContextID(String id) {
		contextID = id;
	}

	/**
	 * Sets the context ID field.
	 * 
	 * @param id -
	 *            the context ID.
	 */
	public void setContextID(long id) {
		// Stored as decimal text, e.g. -7 becomes "-7".
		contextID = String.valueOf(id);
	}

	/**
	 * Gets the context ID field in String format.
	 * 
	 * @return String - the context ID.
	 */
	public String getStringContextID() {
		return contextID;
	}

	/**
	 * Gets the context ID field in long format.
	 * 
	 * @return long - the numerical context ID, or 0 if context not numerical
	 */
	public long getContextID() {
		// Parses the stored text. A non-numeric value, a value outside the long range or a null
		// context ID all give 0, since Long.parseLong throws NumberFormatException for each. A
		// result of 0 therefore cannot be told apart from a real context ID of 0.
		try {
			return Long.parseLong(this.contextID);
		} catch (NumberFormatException numberException) {
			return 0;
		}
	}

	/**
	 * Replaces empty Media Type with invalid value
	 * 
	 * @param mediaType
	 *            the Media Type list that can contain empty values.
	 * @return a String array without empty values
	 */
	private String[] replaceEmptyMediaType(String[] mediaType) {
		// Only empty strings are replaced and null entries are left as they are. The array passed
		// in is modified and returned.
		for (int i = 0; i < mediaType.length; i++) {
			if ("".equals(mediaType[i])) {
				mediaType[i] = INVALID_CONTENT_TYPE;
			}
		}
		return mediaType;
	}

	/**
	 * returns the output media type from the Media Type list
	 * 
	 * @param inputTypes
	 *            the input media types
	 * @param outputTypes
	 *            the output media types
	 * @return Represents an array containing the output media types
	 */
	private String[] formatOutputMediaType(String[] inputTypes, String[] outputTypes) {
		for (int i = 0; i < inputTypes.length; i++) {
			// Empty or INVALID_CONTENT_TYPE outputs take the input at the same index. Only the
			// first inputTypes.length entries are visited, so outputTypes must be at least that
			// long. A null output entry throws NullPointerException.
			if ("".equals(outputTypes[i]) || outputTypes[i].equals(INVALID_CONTENT_TYPE)) {
				outputTypes[i] = inputTypes[i];
			}
		}
		return outputTypes;
	}

	/**
	 * Adjusts the media type in case that there is unmatched number of multiparts
	 * 
	 * @return String - the adjusted input media type
	 */
	private String adjustMediaType() {
		// Called from toString, and it changes the stored media type fields. When both are set,
		// the shorter "|" list is padded with INVALID_CONTENT_TYPE entries until the counts from
		// numOfMediaTypes match. For example, counts 3 and 1 add two "|NO_MEDIA_TYPE_INFO"
		// suffixes to the output, which validateOutputMediaTypes then fills from the input at the
		// same positions.
		if (!(inputMediaType == null || outputMediaType == null)) {
			int in = numOfMediaTypes(inputMediaType, "|");
			int out = numOfMediaTypes(outputMediaType, "|");
			if (in < out) {
				for (int i = 0; i < (out - in); i++) {
					inputMediaType = inputMediaType + "|" + INVALID_CONTENT_TYPE;
				}
			} else if (in > out) {
				for (int i = 0; i < (in - out); i++) {
					outputMediaType = outputMediaType + "|" + INVALID_CONTENT_TYPE;
				}

			}
			// take care of blank content-type
			outputMediaType = validateOutputMediaTypes();
			// Returns the padded input list. The null handling below is reached only when one of
			// the two fields is null.
			return inputMediaType;
		} else if (inputMediaType == null) {
			// A null input becomes INVALID_CONTENT_TYPE, and a null output then copies it below,
			// so after this method neither field is null.
			inputMediaType = INVALID_CONTENT_TYPE;
		}

		if (outputMediaType == null)
			outputMediaType = inputMediaType;

		return inputMediaType;
	}

	/**
	 * validates the output media types and adds invalid value wherever required.
	 * 
	 * @return String - the output media types
	 */
	private String validateOutputMediaTypes() {
		// Both stored strings are split on "|" so that blank or invalid output entries can be
		// filled from the input at the same index and joined again.
		String[] inputStrArray = convertStringToArray(inputMediaType, "|");
		String[] outputStrArray = convertStringToArray(outputMediaType, "|");
		outputStrArray = formatOutputMediaType(inputStrArray, outputStrArray);
		return convertMediaTypesToString(outputStrArray);
	}

	/**
	 * converts the media types array to String
	 * 
	 * @return String - the media types in string format
	 */
	private String convertMediaTypesToString(String[] strArray) {
		// Joins with "|" between entries and none at the ends. {"a", "b"} gives "a|b", a single
		// entry gives itself, and an empty array gives "". Null entries appear as "null".
		String str = "";
		for (int i = 0; i < strArray.length; i++) {
			if (i == 0) {
				str = str + strArray[i];
			} else {
				str = str + "|" + strArray[i];
			}
		}
		return str;
	}

	/**
	 * toString method used to convert the TrafficInfo object to a printable string. If adding
	 * fields,then should be appended to decide fields relationship and the order of the returning
	 * string.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Fields are written in this fixed order after the LogInfo text, each closed by a tilde.
		// New fields go at the end so existing positions keep their meaning.
		StringBuilder buffer = new StringBuilder(super.toString());
		// construct trafficinfo string with fields split by tilde
		buffer.append(source);
		buffer.append("~");
		buffer.append(destination);
		buffer.append("~");
		buffer.append(transType);
		buffer.append("~");
		buffer.append(port);
		buffer.append("~");
		buffer.append(duration);
		buffer.append("~");
		buffer.append(msgPriority);
		buffer.append("~");
		buffer.append(UAProfType);
		buffer.append("~");
		buffer.append(messageGrpID);
		buffer.append("~");
		buffer.append(componentName);
		buffer.append("~");
		// Booleans print as "true" or "false".
		buffer.append(isMail);
		buffer.append("~");
		buffer.append(contextID);
		buffer.append("~");
		// adjustMediaType must run before outputMediaType is appended, because it can rewrite
		// outputMediaType. It returns the input media type printed here.
		buffer.append(adjustMediaType()); // prints inputMediaType
		buffer.append("~");
		buffer.append(outputMediaType);
		buffer.append("~");
		buffer.append(msgClassVal);
		buffer.append("~");
		buffer.append(msgSize);
		buffer.append("~");
		buffer.append(billingInfo);
		buffer.append("~");
		buffer.append(partyCharged);
		buffer.append("~");
		buffer.append(messageType);
		buffer.append("~");
		buffer.append(incomingInterfaceID);
		buffer.append("~");
		buffer.append(outgoingInterfaceID);
		buffer.append("~");
		// The float prints in Java's default form, e.g. 0.0 for INVALID_RETAIL_PRICE.
		buffer.append(retailPrice);
		buffer.append("~");
		buffer.append(no_MediaContentConv);
		buffer.append("~");
		buffer.append(eventType);
		buffer.append("~");
		buffer.append(chargingIndicator);
		buffer.append("~");
		return buffer.toString();
	}
}
