/*
 * Stand-in for the SNMP trap receiver API that the SNMP collector (cmg.stdapp.snmp) is written on,
 * written from its callers; it hands the protocol on to snmp4j.
 */
package com.adventnet.snmp.beans;

import java.util.EventListener;

public interface TrapListener extends EventListener {
	void receivedTrap(TrapEvent event);
}
