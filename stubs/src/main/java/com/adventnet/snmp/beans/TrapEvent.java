/*
 * Stand-in for the SNMP trap receiver API that the SNMP collector (cmg.stdapp.snmp) is written on,
 * written from its callers; it hands the protocol on to snmp4j.
 */
package com.adventnet.snmp.beans;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import java.util.EventObject;

/** One received trap: its header fields and its variable bindings by index. */
public class TrapEvent extends EventObject {
	private final CommandResponderEvent event;
	private final PDU pdu;

	TrapEvent(Object source, CommandResponderEvent event) {
		super(source);
		this.event = event;
		this.pdu = event.getPDU();
	}

	public String getCommunity() {
		return new String(event.getSecurityName());
	}

	/** The enterprise OID of an SNMPv1 trap, or the trap OID of a v2c notification. */
	public String getEnterprise() {
		if (pdu instanceof PDUv1) {
			return ((PDUv1) pdu).getEnterprise().toString();
		}
		VariableBinding trapOid = pdu.getVariableBindings().size() > 1 ? pdu.get(1) : null;
		return trapOid == null ? null : trapOid.getVariable().toString();
	}

	public String getRemoteHost() {
		return ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
	}

	public int getRemotePort() {
		return ((UdpAddress) event.getPeerAddress()).getPort();
	}

	public int getReqid() {
		return pdu.getRequestID().getValue();
	}

	public int getSpecificType() {
		return pdu instanceof PDUv1 ? ((PDUv1) pdu).getSpecificTrap() : 0;
	}

	public int getTrapType() {
		return pdu instanceof PDUv1 ? ((PDUv1) pdu).getGenericTrap() : 0;
	}

	/** The agent's up time in hundredths of a second. */
	public long getUpTime() {
		if (pdu instanceof PDUv1) {
			return ((PDUv1) pdu).getTimestamp();
		}
		return pdu.getVariableBindings().isEmpty() ? 0 : pdu.get(0).getVariable().toLong();
	}

	/** The SNMP version as the message carries it: 0 for v1, 1 for v2c. */
	public int getVersion() {
		return event.getMessageProcessingModel();
	}

	/** The value of the binding at the index, or null past the last one. */
	public String getVariable(int index) {
		return index < pdu.size() ? pdu.get(index).getVariable().toString() : null;
	}

	public String getObjectID(int index) {
		return index < pdu.size() ? pdu.get(index).getOid().toString() : null;
	}
}
