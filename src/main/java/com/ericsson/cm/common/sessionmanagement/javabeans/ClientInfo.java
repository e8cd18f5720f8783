package com.ericsson.cm.common.sessionmanagement.javabeans;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Who sends a message to the manager: the kind of client and the fields that identify it, such
 * as its name, host and address.
 */
public class ClientInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kinds of client. */
	public enum ClientType {
		SERVER,
		TRACER
	}

	/** The fields that identify a client. */
	public enum KeyFields {
		SERVER_NAME,
		SERVER_TYPE,
		TRACER_NAME,
		TRACER_TYPE,
		IPADDRESS,
		ACTUAL_IP,
		CLIENT_HOSTNAME,
		SENDER_ID
	}

	private ClientType myType;

	private final Map<KeyFields, Object> myIdFields = new EnumMap<KeyFields, Object>(KeyFields.class);

	public ClientType getType() {
		return myType;
	}

	public void setType(ClientType aType) {
		myType = aType;
	}

	/**
	 * Sets an identifying field, replacing its earlier value.
	 */
	public void addIDKeyValues(KeyFields aKey, Object aValue) {
		myIdFields.put(aKey, aValue);
	}

	public Map<KeyFields, Object> getIdFields() {
		return myIdFields;
	}
}
