package cmg.stdapp.radius;

/**
 * Create log messages.
 */
public class LogmessageBuilder {

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private LogmessageBuilder(){
		// To prevent the instantiation of this class.
	}

	/**
	 * Get information about the message sender.
	 * 
	 * @param rrpair The request/response pair.
	 * @return The host address and port of the sender.
	 */
	public static String getSenderInfo(RRPair rrpair) {
		// The result is the host address, a colon, then the port. Port 1812 gives
		// "<address>:1812".
		return rrpair.getHost().getHostAddress() + ':' + rrpair.getPort();
	}

	/**
	 * Get the begin message.
	 * 
	 * @param rrpair The request/response pair.
	 * @return The begin message.
	 */
	public static String getSenderMessage(RRPair rrpair) {
		// The trailing ". " lets the caller append detail text directly after this prefix.
		// getSendingPacketMessage and getDuplicateMessage end the same way.
		return "Radius datagram from " + getSenderInfo(rrpair) + ". ";
	}

	/**
	 * Get the message saying that the specified attribute has a wrong or not implemented value.
	 * 
	 * @param attributeName The name of the attribute.
	 * @param attributeValue The value of the attribute.
	 * @return The error message.
	 */
	public static String getWrongAttributeMessage(String attributeName, String attributeValue) {
		// The text says the packet is discarded, but this method only builds the message.
		// Discarding is up to the caller.
		return "Attribute " + attributeName + " has unknown or not implemented value " + attributeValue
				+ ". Packet discarded.";
	}
	
	/**
	 * Get the message saying that the specified attribute has a invalid value.
	 * 
	 * @param attributeName The name of the attribute.
	 * @param attributeValue The value of the attribute.
	 * @return The error message.
	 */
	public static String getInvalidAttributeMessage(String attributeName, String attributeValue) {
		return "Attribute " + attributeName + " has invalid value " + attributeValue
				+ ". Packet discarded.";
	}
	
	/**
	 * Get the message saying that the specified attribute has a wrong or not implemented value.
	 * 
	 * @param attributeName The name of the attribute.
	 * @param attributeValue The value of the attribute.
	 * @return The error message.
	 */
	public static String getWrongAttributeMessage(String attributeName, int attributeValue) {
		// Passing ("X", 7) gives "Attribute X has unknown or not implemented value 7. Packet
		// discarded."
		return getWrongAttributeMessage(attributeName, String.valueOf(attributeValue));
	}

	/**
	 * Get the message saying that the specified parameter is missing for an attribute handler.
	 * 
	 * @param parameterName The name of the missing parameter.
	 * @return The error message.
	 */
	public static String getParameterMissingMessage(String parameterName) {
		// The name is quoted in single quotes, so "foo" gives "The parameter 'foo' is missing."
		return "The parameter '" + parameterName + "' is missing.";
	}
	
	/**
	 * Get the message saying that the specified standard attribute could not be
	 * created in the Radius packet.
	 * 
	 * @param attributeId The number of the attribute.
	 * @param attributeName The name of the attribute.
	 * @return The error message related to the specified attribute.
	 */
	public static String getCouldNotCreateAttributeMessage(int attributeId, String attributeName) {
		return "The standard attribute '" + attributeId + "' (" + attributeName
				+ ") could not be created in the Radius packet.";
	}
	
	/**
	 * Get the message saying that the specified vendor specific attribute could not be
	 * created in the Radius packet.
	 * 
	 * @param attributeId The number of the attribute.
	 * @param attributeName The name of the attribute.
	 * @return The error message related to the specified attribute.
	 */
	public static String getCouldNotCreateVendorAttributeMessage(int attributeId, String attributeName) {
		return "The vendor specific attribute '" + attributeId + "' (" + attributeName
				+ ") could not be created in the Radius packet.";
	}

	/**
	 * Get the begin message for when the radius server is sending a packet.
	 * 
	 * @param rrpair The request/response pair.
	 * @return The begin message.
	 * @throws Exception
	 */
	public static String getSendingPacketMessage(RRPair rrpair) throws Exception {
		return "Sending packet to " + getSenderInfo(rrpair) + ". ";
	}

	/**
	 * Get the begin message for when the radius server detects a duplicate packet.
	 * 
	 * @param rrpair The request/response pair.
	 * @return The begin message.
	 */
	public static String getDuplicateMessage(RRPair rrpair) {
		return "The packet from " + getSenderInfo(rrpair) + " is a retransmission. ";
	}


}
