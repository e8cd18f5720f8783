/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.common;

import com.ericsson.charging.auv.accountadminext.communicationid.util.DnsResponseHandler;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Decodes one DNS message and hands its id and each record of each section to a handler. */
public class MessageDecoder {
	public static void decode(ByteBuffer buffer, DnsResponseHandler handler) throws MessageDecodingException {
		Message message;
		try {
			message = new Message(buffer);
		} catch (IOException e) {
			throw new MessageDecodingException("Malformed DNS message", e);
		}
		handler.messageId(message.getHeader().getID());
		for (RecordType section : RecordType.values()) {
			for (Record record : message.getSection(section.section)) {
				String data = record instanceof ARecord ? ((ARecord) record).getAddress().getHostAddress()
						: record.getAdditionalName() != null ? record.getAdditionalName().toString() : record.rdataToString();
				handler.record(section, record.getType(), data);
			}
		}
	}
}
