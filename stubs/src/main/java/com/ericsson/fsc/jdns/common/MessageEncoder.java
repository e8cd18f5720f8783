/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.common;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;

import java.nio.ByteBuffer;

/** Builds a DNS message record by record and writes its wire form into a buffer at endMessage(). */
public class MessageEncoder {
	private final ByteBuffer buffer;
	private Message message;
	private RecordType section;
	private Name name;

	public MessageEncoder(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public void beginMessage(short id) {
		message = new Message(id & 0xFFFF);
	}

	public void header(boolean query, int opcode, boolean authoritative, boolean truncated, boolean recursionDesired,
			boolean recursionAvailable, int rcode) {
		setFlag(Flags.QR, !query);
		message.getHeader().setOpcode(opcode);
		setFlag(Flags.AA, authoritative);
		setFlag(Flags.TC, truncated);
		setFlag(Flags.RD, recursionDesired);
		setFlag(Flags.RA, recursionAvailable);
		message.getHeader().setRcode(rcode);
	}

	private void setFlag(int flag, boolean on) {
		if (on) {
			message.getHeader().setFlag(flag);
		} else {
			message.getHeader().unsetFlag(flag);
		}
	}

	public void beginSection(RecordType type) {
		section = type;
	}

	public void beginRecord() {
		name = null;
	}

	public void name(String[] labels) {
		try {
			name = Name.fromString(String.join(".", labels) + ".");
		} catch (TextParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** Adds the record being built; only question records carry no data. */
	public void type(short type, int dclass) {
		message.addRecord(Record.newRecord(name, type, dclass == 0 ? DClass.IN : dclass), section.section);
	}

	public void endRecord() {
	}

	public void endSection() {
	}

	public void endMessage() {
		buffer.put(message.toWire());
	}
}
