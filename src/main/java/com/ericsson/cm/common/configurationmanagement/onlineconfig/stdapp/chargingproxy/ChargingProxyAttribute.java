package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy;

/**
 * One fixed-width text field of a charging proxy message: its name, which is the map event key,
 * and its length in bytes.
 */
public class ChargingProxyAttribute {

	private final String name;

	private final int length;

	public ChargingProxyAttribute(String name, int length) {
		this.name = name;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}
}
