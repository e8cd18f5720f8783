/*
 * Builds RADIUS packets byte by byte and exchanges them over a UDP socket bound to the loopback
 * address. The static helpers nest. `attr` prefixes a value with its type and length. `vsa` wraps
 * a vendor id and an inner `attr` in attribute 26. `request` joins a header, a zeroed
 * authenticator and the attributes, then fills in the length and the authenticator. `exchange`
 * sends to the given port and waits up to the socket timeout. It checks the answer's response
 * authenticator against the request authenticator and the shared secret, and checks that the ids
 * match.
 */
package cmg.stdapp.radius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A RADIUS client of the tests on this machine: it writes requests byte by byte and checks the
 * answer's id and response authenticator (RFC 2865 and 2866).
 */
public final class RadiusClient implements AutoCloseable {

	private final DatagramSocket socket;
	private final String secret;

	public RadiusClient(String secret, int timeoutMillis) throws Exception {
		this.secret = secret;
		// Port 0 lets the system pick a free local port; binding to loopback keeps the exchange on
		// this machine.
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socket.setSoTimeout(timeoutMillis);
	}

	static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md.update(part);
		}
		return md.digest();
	}

	/**
	 * The length byte counts the type and length bytes too, so a 3-byte value gives 5. The cast
	 * keeps only the low 8 bits, so a value must be at most 253 bytes for the length to be right.
	 */
	public static byte[] attr(int type, byte[] value) {
		byte[] attr = new byte[value.length + 2];
		attr[0] = (byte) type;
		attr[1] = (byte) attr.length;
		System.arraycopy(value, 0, attr, 2, value.length);
		return attr;
	}

	public static byte[] attr(int type, String value) {
		// The string is encoded with the platform default charset.
		return attr(type, value.getBytes());
	}

	/**
	 * The vendor id goes in as 4 big-endian bytes before the inner attribute. For example, a
	 * 4-byte value gives a 6-byte inner attribute, 10 bytes of data and a 12-byte attribute 26.
	 */
	public static byte[] vsa(int vendor, int type, byte[] value) {
		byte[] sub = attr(type, value);
		byte[] data = new byte[sub.length + 4];
		data[0] = (byte) (vendor >> 24);
		data[1] = (byte) (vendor >> 16);
		data[2] = (byte) (vendor >> 8);
		data[3] = (byte) vendor;
		System.arraycopy(sub, 0, data, 4, sub.length);
		return attr(26, data);
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/**
	 * Big-endian, most significant byte first, as RADIUS integers are sent.
	 */
	public static byte[] int32(int value) {
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/** A request; an accounting request's authenticator is the hash of it with the secret. */
	public static byte[] request(int code, int id, String secret, byte[]... attrs) throws Exception {
		// The 16 authenticator bytes start as zeros. For an accounting request (RFC 2866) the hash
		// is taken over the packet with those zeros in place, and the result then overwrites them.
		byte[] packet = concat(new byte[] {(byte) code, (byte) id, 0, 0}, new byte[16], concat(attrs));
		// The length is set only after assembly, so it covers header, authenticator and
		// attributes. It is written big-endian into bytes 2 and 3.
		packet[2] = (byte) (packet.length >> 8);
		packet[3] = (byte) packet.length;
		// Code 4 is Accounting-Request and is hashed with the secret. Any other code is hashed
		// with the id written as decimal text.
		byte[] auth = code == 4 ? md5(packet, secret.getBytes()) : md5(packet, String.valueOf(id).getBytes());
		System.arraycopy(auth, 0, packet, 4, 16);
		return packet;
	}

	/** Sends the request and gives the checked answer, or null when none comes in time. */
	public byte[] exchange(byte[] request, int port) throws Exception {
		socket.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
		// 4096 bytes is the largest packet RADIUS allows.
		DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
		try {
			socket.receive(answer);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// The receive buffer is longer than the datagram, so only the received length is kept
		// before hashing.
		byte[] response = Arrays.copyOf(answer.getData(), answer.getLength());
		// Response authenticator: MD5(code, id, length, request authenticator, attributes, secret)
		byte[] expected = md5(Arrays.copyOf(response, 4), Arrays.copyOfRange(request, 4, 20),
				Arrays.copyOfRange(response, 20, response.length), secret.getBytes());
		// A wrong secret on either side shows up here as a mismatch.
		assertArrayEquals(expected, Arrays.copyOfRange(response, 4, 20));
		assertEquals(request[1], response[1]);
		return response;
	}

	/**
	 * Takes effect for later `exchange` calls; a shorter timeout makes a missing answer return
	 * null sooner.
	 */
	public void setTimeout(int timeoutMillis) throws Exception {
		socket.setSoTimeout(timeoutMillis);
	}

	@Override
	public void close() {
		socket.close();
	}
}
