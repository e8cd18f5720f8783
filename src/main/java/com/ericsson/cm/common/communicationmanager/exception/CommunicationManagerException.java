package com.ericsson.cm.common.communicationmanager.exception;

import com.ericsson.cm.common.constant.MMErrorCode;
import com.ericsson.cm.common.exception.MMException;

/**
 * An error in the exchange of messages between a server and its manager.
 */
public class CommunicationManagerException extends MMException {

	private static final long serialVersionUID = 1L;

	public CommunicationManagerException(MMErrorCode anErrorCode) {
		super(anErrorCode);
	}

	public CommunicationManagerException(MMErrorCode anErrorCode, Object[] theArguments) {
		super(anErrorCode, theArguments);
	}
}
