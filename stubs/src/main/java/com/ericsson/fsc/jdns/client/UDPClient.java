/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.client;

import com.ericsson.fsc.jdns.common.MessageChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/** DNS over UDP to one server; the socket stays open until close(), whatever the channels do. */
public class UDPClient implements Client {
	private final UDPMessageChannel channel;

	public UDPClient(UDPMessageChannel channel, InetSocketAddress address) {
		this.channel = channel;
		channel.target = address;
	}

	public MessageChannel open() throws IOException {
		return new MessageChannel() {
			public void send(ByteBuffer message) throws IOException {
				channel.send(message);
			}

			public void receive(ByteBuffer message) throws IOException {
				channel.receive(message);
			}

			public void close() {
			}
		};
	}

	public void close() throws IOException {
		channel.close();
	}
}
