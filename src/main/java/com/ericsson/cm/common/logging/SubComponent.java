package com.ericsson.cm.common.logging;

/**
 * The parts of an activity that have a logger of their own, under the activity's business logger.
 */
public enum SubComponent {
	Workflow("Workflow"),
	MessageProcessing("Message Processing"),
	SessionHandling("Session Handling"),
	Communication("Communication"),
	InitializationAndCleanup("Initialization and Cleanup");

	private final String myComponentName;

	private SubComponent(String aComponentName) {
		myComponentName = aComponentName;
	}

	/**
	 * @return the last part of the logger's name
	 */
	public String getComponentName() {
		return myComponentName;
	}
}
