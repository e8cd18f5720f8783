/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.client;

import com.ericsson.fsc.jdns.common.MessageChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/** DNS over TCP: a connection a query, each message framed by its two-byte length. */
public class TCPClient implements Client {
	private final InetSocketAddress address;
	private final int timeout;

	public TCPClient(InetSocketAddress address, int timeout) {
		this.address = address;
		this.timeout = timeout;
	}

	public MessageChannel open() throws IOException {
		final Socket socket = new Socket();
		socket.connect(address, timeout);
		socket.setSoTimeout(timeout);
		return new MessageChannel() {
			public void send(ByteBuffer message) throws IOException {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeShort(message.remaining());
				out.write(message.array(), message.position(), message.remaining());
				out.flush();
			}

			public void receive(ByteBuffer message) throws IOException {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] data = new byte[in.readUnsignedShort()];
				in.readFully(data);
				message.put(data);
			}

			public void close() throws IOException {
				socket.close();
			}
		};
	}
}
