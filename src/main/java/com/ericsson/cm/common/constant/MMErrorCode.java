/*
 * Each constant carries a MessageFormat pattern that MMException fills with its arguments, with
 * {0} standing for the first. For example, COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE with the
 * argument "host-a" yields "The manager at host-a cannot be contacted". Patterns without {0} leave
 * out any arguments.
 */
package com.ericsson.cm.common.constant;

/**
 * Error codes of MMException, each with the text that its arguments fill in
 * (java.text.MessageFormat patterns).
 */
public enum MMErrorCode {
	COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE("The manager at {0} cannot be contacted"),
	COMMUNICATION_MGMNT_SERVER_NOT_REGISTERED("The server is not registered at the manager"),
	COMMUNICATION_MGMNT_REGISTER_RESPONSE_MALFORMED("The manager did not accept the registration"),
	COMMUNICATION_MGMNT_POLLING_ALREADY_STARTED("Polling of the manager is already started"),
	ACTIVITY_TESTER_SETUP_FAILURE("Could not prepare activity testing for {0}"),
	ACTIVITY_TESTER_EXECUTE_FAILURE("Could not perform activity testing for {0}"),
	ACTIVITY_TESTER_TEARDOWN_FAILURE("Could not remove the activity testing configuration {0}");

	private final String myText;

	private MMErrorCode(String aText) {
		myText = aText;
	}

	public String getText() {
		return myText;
	}
}
