package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;

/**
 * A Diameter request failed validation. Carries the error answer to send back for it.
 */
public class MessageValidationException extends Exception {
	private static final long serialVersionUID = 8233795561432010725L;

	private final DiameterAnswer answer;

	public MessageValidationException(DiameterAnswer answer, String message) {
		super(message);
		this.answer = answer;
	}

	public MessageValidationException(DiameterAnswer answer, String message, Throwable cause) {
		super(message, cause);
		this.answer = answer;
	}

	public DiameterAnswer getAnswer() {
		return answer;
	}
}
