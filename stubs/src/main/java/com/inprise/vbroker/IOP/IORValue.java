package com.inprise.vbroker.IOP;

import org.omg.CORBA.portable.ObjectImpl;

/*
 * Stand-in for VisiBroker's IORValue (not served): the decoded IOR of an object reference, as
 * IpAppChargingSession._ior_value() gives it. Written from its caller in
 * cmg.protocols.parlay.cs.IpChargingSessionImpl, which reads the host between ",host=" and ",port="
 * of toString(). The IOR is the one the ORB of the build gives for the reference; its first IIOP
 * profile gives host and port.
 */
public class IORValue
{
	private static final int TAG_INTERNET_IOP = 0;

	private final String typeId;
	private String host = "";
	private int port;

	public IORValue(org.omg.CORBA.Object reference)
	{
		String ior = ((ObjectImpl) reference)._orb().object_to_string(reference);
		Cdr cdr = new Cdr(hex(ior.substring(4)));
		typeId = cdr.string();
		int profiles = cdr.ulong();
		for (int i = 0; i < profiles; i++) {
			int tag = cdr.ulong();
			byte[] data = cdr.octets();
			if (tag == TAG_INTERNET_IOP && host.isEmpty()) {
				// The profile body: version (two octets), host, port.
				Cdr body = new Cdr(data);
				body.pos = 3;
				host = body.string();
				port = body.ushort();
			}
		}
	}

	public String toString()
	{
		return "IORValue[type_id=" + typeId + ",host=" + host + ",port=" + port + "]";
	}

	private static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Reads a CDR encapsulation: its first octet gives the byte order, alignment counts from its start. */
	private static final class Cdr
	{
		final byte[] b;
		final boolean little;
		int pos = 1;

		Cdr(byte[] b)
		{
			this.b = b;
			little = (b[0] & 1) != 0;
		}

		int ulong()
		{
			pos = (pos + 3) & ~3;
			int v = little ? (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24
				: (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
			pos += 4;
			return v;
		}

		int ushort()
		{
			pos = (pos + 1) & ~1;
			int v = little ? (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 : (b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff);
			pos += 2;
			return v;
		}

		byte[] octets()
		{
			int n = ulong();
			byte[] v = java.util.Arrays.copyOfRange(b, pos, pos + n);
			pos += n;
			return v;
		}

		String string()
		{
			int n = ulong();
			String v = new String(b, pos, Math.max(n - 1, 0), java.nio.charset.StandardCharsets.ISO_8859_1);
			pos += n;
			return v;
		}
	}
}
