/*
 * Stand-in for the SNMP trap receiver API that the SNMP collector (cmg.stdapp.snmp) is written on,
 * written from its callers; it hands the protocol on to snmp4j.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpException;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for SNMP v1 and v2c traps on a UDP port and hands those of its community to its listeners.
 */
public class SnmpTrapReceiver implements CommandResponder {
	private final List<TrapListener> listeners = new CopyOnWriteArrayList<TrapListener>();
	private String community = "public";
	private Snmp snmp;

	public void setCommunity(String community) {
		this.community = community;
	}

	/** Binds the port, closing any port bound before; a port that cannot be bound is an SnmpException. */
	public void setPortWithExceptionMsg(int port) throws SnmpException {
		try {
			if (snmp != null) {
				snmp.close();
			}
			snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port)));
			snmp.addCommandResponder(this);
			snmp.listen();
		} catch (IOException e) {
			snmp = null;
			throw new SnmpException("Cannot bind port " + port + ": " + e.getMessage());
		}
	}

	/** Closes the bound port, if any. */
	public void stop() {
		try {
			if (snmp != null) {
				snmp.close();
			}
		} catch (IOException e) {
			// the port is released all the same
		} finally {
			snmp = null;
		}
	}

	public void addTrapListener(TrapListener listener) {
		listeners.add(listener);
	}

	public void removeTrapListener(TrapListener listener) {
		listeners.remove(listener);
	}

	public void processPdu(CommandResponderEvent event) {
		int type = event.getPDU().getType();
		if ((type != PDU.V1TRAP && type != PDU.TRAP && type != PDU.NOTIFICATION)
				|| !community.equals(new String(event.getSecurityName()))) {
			return;
		}
		TrapEvent trap = new TrapEvent(this, event);
		for (TrapListener listener : listeners) {
			listener.receivedTrap(trap);
		}
	}
}
