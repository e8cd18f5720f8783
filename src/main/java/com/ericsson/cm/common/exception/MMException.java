package com.ericsson.cm.common.exception;

import com.ericsson.cm.common.constant.MMErrorCode;

import java.text.MessageFormat;

/**
 * An error with a code; its message is the code's text filled in with the arguments, followed by
 * the detail if one is given.
 */
public class MMException extends Exception {

	private static final long serialVersionUID = 1L;

	private final MMErrorCode myErrorCode;

	public MMException(MMErrorCode anErrorCode) {
		this(anErrorCode, null, null);
	}

	public MMException(MMErrorCode anErrorCode, Object[] theArguments) {
		this(anErrorCode, null, theArguments);
	}

	public MMException(MMErrorCode anErrorCode, String aDetail, Object[] theArguments) {
		super(format(anErrorCode, aDetail, theArguments));
		myErrorCode = anErrorCode;
	}

	public MMErrorCode getErrorCode() {
		return myErrorCode;
	}

	private static String format(MMErrorCode anErrorCode, String aDetail, Object[] theArguments) {
		String theText = MessageFormat.format(anErrorCode.getText(), theArguments == null ? new Object[0] : theArguments);
		return aDetail == null ? theText : theText + ": " + aDetail;
	}
}
