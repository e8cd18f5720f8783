/*
 * Stand-in for the outside helpers of the account finder (cmg.stdapp.lookups.af) that name a
 * subscriber in DNS and read the answer, written from their callers.
 */
package com.ericsson.charging.auv.accountadminext.communicationid.util;

import com.ericsson.fds.general.StandardException;

public class CommunicationIdUtil {
	/**
	 * Names an identity in DNS: its digits as labels, then the kind, under sub.cs; for example
	 * Msisdn 4670 gives 4.6.7.0.msisdn.sub.cs.
	 */
	public static String encodeIdentifier(Identifier identifier, String value) throws StandardException {
		if (value == null || !value.matches("[0-9]+")) {
			throw new StandardException("Not a number: " + value, 1);
		}
		return String.join(".", value.split("")) + "." + identifier.label + ".sub.cs";
	}
}
