package com.ericsson.cm.common.constant;

/**
 * Names the part of the receiver that a message is meant for.
 */
public enum Mask {
	NotificationSenderImpl
}
