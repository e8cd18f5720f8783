/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.client;

import com.ericsson.fsc.jdns.common.MessageChannel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/** A UDP socket that sends each message as one datagram and waits up to the time-out for one. */
public class UDPMessageChannel implements MessageChannel {
	private final DatagramSocket socket;
	InetSocketAddress target;

	public UDPMessageChannel(int timeout) throws IOException {
		socket = new DatagramSocket();
		socket.setSoTimeout(timeout);
	}

	public void send(ByteBuffer message) throws IOException {
		socket.send(new DatagramPacket(message.array(), message.position(), message.remaining(), target));
	}

	public void receive(ByteBuffer message) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[message.remaining()], message.remaining());
		socket.receive(packet);
		message.put(packet.getData(), 0, packet.getLength());
	}

	public void close() throws IOException {
		socket.close();
	}
}
