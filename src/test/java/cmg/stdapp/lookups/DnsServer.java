package cmg.stdapp.lookups;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/**
 * A small DNS server of the tests on this machine's loopback (UDP): it answers a name with the
 * records given for it, a name given no records not at all, and any other name with NXDOMAIN.
 */
public final class DnsServer extends Thread implements AutoCloseable {

	private final DatagramSocket socket;
	private final Map<String, Record[]> names = new HashMap<String, Record[]>();

	public DnsServer(int port) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The records that answer the name, written with its final dot; none for no answer. */
	public DnsServer answer(String name, Record... records) {
		names.put(name, records);
		return this;
	}

	@Override
	public void run() {
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[512], 512);
				socket.receive(packet);
				Message query = new Message(packet.getData());
				Record[] records = names.get(query.getQuestion().getName().toString());
				if (records != null && records.length == 0) {
					continue;
				}
				Message answer = new Message(query.getHeader().getID());
				answer.getHeader().setFlag(Flags.QR);
				answer.addRecord(query.getQuestion(), Section.QUESTION);
				if (records == null) {
					answer.getHeader().setRcode(Rcode.NXDOMAIN);
				} else {
					for (Record record : records) {
						answer.addRecord(record, Section.ANSWER);
					}
				}
				byte[] data = answer.toWire();
				socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
			}
		} catch (Exception e) {
			// closed at the end of the test
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
