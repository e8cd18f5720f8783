package com.ericsson.cm.common.configurationmanagement;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * An event of what a user did, raised for the audit.
 */
public abstract class AbstractUserEvent extends EventBody {

	private static final long serialVersionUID = 1L;
}
