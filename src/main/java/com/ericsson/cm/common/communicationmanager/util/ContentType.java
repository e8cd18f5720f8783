package com.ericsson.cm.common.communicationmanager.util;

/**
 * How ContentManager writes a message: JAVA is Java serialisation.
 */
public enum ContentType {
	JAVA
}
