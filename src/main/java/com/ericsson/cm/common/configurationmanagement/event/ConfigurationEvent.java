/*
 * Base class for events that carry a configuration revision and a free text message. Both fields
 * are final, so subclasses get them only through the constructor.
 */
package com.ericsson.cm.common.configurationmanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * An event about a configuration revision, with a message.
 */
public abstract class ConfigurationEvent extends EventBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final String myMessage;

	/**
	 * There is no explicit super call, so EventBody's no-argument constructor runs and no Methods
	 * value is given.
	 */
	protected ConfigurationEvent(ConfigRevId aConfigRevId, String aMessage) {
		myConfigRevId = aConfigRevId;
		myMessage = aMessage;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public String getMessage() {
		return myMessage;
	}
}
