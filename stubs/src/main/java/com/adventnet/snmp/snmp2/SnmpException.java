/*
 * Stand-in for the SNMP trap receiver API that the SNMP collector (cmg.stdapp.snmp) is written on,
 * written from its callers; it hands the protocol on to snmp4j.
 */
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {
	public SnmpException(String message) {
		super(message);
	}
}
