package com.ericsson.cm.common.runtimeproperties.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Properties;

/**
 * The system properties of a server or tracer, with its total and free memory.
 */
public class RuntimePropertiesEventBody extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final Properties myProperties;

	public RuntimePropertiesEventBody(Properties aProperties) {
		super(Methods.GET_RUNTIME_PROPERTIES);
		myProperties = aProperties;
	}

	public Properties getProperties() {
		return myProperties;
	}
}
