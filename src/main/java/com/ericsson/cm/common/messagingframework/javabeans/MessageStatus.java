package com.ericsson.cm.common.messagingframework.javabeans;

/**
 * The outcome that a reply's header reports for the command that it answers.
 */
public enum MessageStatus {
	OK,
	FAIL,
	ERROR
}
