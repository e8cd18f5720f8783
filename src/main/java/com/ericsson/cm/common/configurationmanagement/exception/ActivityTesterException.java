package com.ericsson.cm.common.configurationmanagement.exception;

import com.ericsson.cm.common.constant.MMErrorCode;
import com.ericsson.cm.common.exception.MMException;

/**
 * A failure to set up, run or tear down the activity tester.
 */
public class ActivityTesterException extends MMException {

	private static final long serialVersionUID = 1L;

	public ActivityTesterException(MMErrorCode anErrorCode, String aDetail, Object[] theArguments) {
		super(anErrorCode, aDetail, theArguments);
	}
}
