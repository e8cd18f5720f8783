package com.ericsson.cm.common.logging.util;

/**
 * What a GuiLogProfileCommand asks: the logger settings (LOAD) or to change them (SAVE).
 */
public enum LogProfileCommandEnum {
	LOAD,
	SAVE
}
