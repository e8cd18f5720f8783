/*
 * Two tests each set a lookup pool in the node settings, build a job with one Lookup system on it
 * and run events through that system. The DNS test uses DnsServer, which answers one name with an
 * A record and any other with NXDOMAIN. The LDAP test runs a socket server that reads each request
 * as raw bytes and, after a delay, writes BER answers built by ber. @After stops the job, then the
 * servers, each only if it was made.
 */
package cmg.stdapp.lookups.lookup;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.stdapp.lookups.DnsServer;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile;
import com.ericsson.cm.common.util.IniFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Name;

/**
 * The lookup in a job with a DNS or an LDAP lookup pool of the node settings, querying a small
 * server on this machine.
 */
public class LookUpTest {

	private DnsServer server;
	private ServerSocket ldap;
	private JobRun job;

	@After
	public void stop() throws Exception {
		if (job != null) {
			job.stop();
		}
		if (server != null) {
			server.close();
		}
		if (ldap != null) {
			ldap.close();
		}
	}

	@Test
	public void aNameIsLookedUpAsThePoolAndTheTableSay() throws Exception {
		// Port 0 gives a free port, read back with getPort for the pool's dns URL.
		server = new DnsServer(0);
		Name host = Name.fromString("sdp7.example.");
		server.answer(host.toString(), new ARecord(host, DClass.IN, 60, InetAddress.getLoopbackAddress())).start();
		JobRun.nodePool(LookupPoolProfile.class).parameterList.setValueAsString(
				"names,dns,dns://127.0.0.1:" + server.getPort() + ",2,1,1,,,,,;");
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Lookup");
		ini.setValue("SYSTEM Lookup", "type", "Lookup");
		ini.setValue("Lookup.LookUpProfile", "poolId", "names");
		// dnsQName names the event parameter Host that holds the name, dnsQType asks for A
		// records, and parameterList puts the A answer into Address.
		ini.setValue("Lookup.LookUpProfile", "dnsQName", "Host");
		ini.setValue("Lookup.LookUpProfile", "dnsQType", "A");
		ini.setValue("Lookup.LookUpProfile", "parameterList", "A,Address;");
		job = new JobRun("LookUpJob", ini);

		// Names carry their final dot, as DnsServer's keys do.
		MapEvent found = job.run("Lookup", Collections.<String, Object>singletonMap("Host", "sdp7.example."));
		assertEquals("0", found.getParameter("LookUpResultCode"));
		assertEquals("127.0.0.1", found.getParameter("Address"));
		// DnsServer answers other.example. with NXDOMAIN, which gives result code 1.
		assertEquals("1", job.run("Lookup", Collections.<String, Object>singletonMap("Host", "other.example."))
				.getParameter("LookUpResultCode"));
		// An event without Host also gives code 1, with the description checked below.
		MapEvent unnamed = job.run("Lookup", Collections.<String, Object>emptyMap());
		assertEquals("1", unnamed.getParameter("LookUpResultCode"));
		assertEquals("No query parmaeter", unnamed.getParameter("LookUpResultDesc"));
	}

	/** A BER element of the tag holding the parts, which come to under 128 bytes. */
	private static byte[] ber(int tag, byte[]... parts) {
		// Gathers the parts first, so their total size is known before the header is written.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			content.write(part, 0, part.length);
		}
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(tag);
		// The length goes in a single byte, BER's short form, which holds only for content under
		// 128 bytes.
		element.write(content.size());
		element.write(content.toByteArray(), 0, content.size());
		return element.toByteArray();
	}

	/**
	 * Answers the LDAP requests (each under 128 bytes) of one connection a tenth of a second late: a
	 * bind with success and a search with one entry whose cn is Alice.
	 */
	private static void answerLdap(Socket socket) {
		// The try closes the socket however the loop ends.
		try (Socket closed = socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] done = { 0x0a, 1, 0, 4, 0, 4, 0 };
			// Each request must begin with 0x30; any other first byte, or -1 at the end of the
			// stream, ends the loop and so the connection.
			while (in.read() == 0x30) {
				// Reads the length as one byte, taking the request to be under 128 bytes.
				byte[] message = new byte[in.readUnsignedByte()];
				in.readFully(message);
				// Takes the message id as its single value byte at message[2], after the INTEGER's
				// tag and length, and echoes it in every answer.
				byte[] id = ber(0x02, new byte[] { message[2] });
				// The delay that the pool's time-out must cover.
				Thread.sleep(100);
				// The byte after the id is the operation's tag: one tag gets a single answer, the
				// other an entry followed by a closing answer.
				if (message[3] == 0x60) {
					out.write(ber(0x30, id, ber(0x61, done)));
				} else if (message[3] == 0x63) {
					out.write(ber(0x30, id, ber(0x64, ber(0x04, "cn=Alice,o=example".getBytes()),
							ber(0x30, ber(0x30, ber(0x04, "cn".getBytes()), ber(0x31, ber(0x04, "Alice".getBytes())))))));
					out.write(ber(0x30, id, ber(0x65, done)));
				}
			}
		} catch (Exception e) {
			// closed at the end of the test
		}
	}

	@Test
	public void anLdapPoolWaitsForAnswersAsManySecondsAsItsTimeOutSays() throws Exception {
		// Port 0 and a backlog of 5 on loopback; closing this socket in @After makes accept throw,
		// which ends the acceptor.
		ldap = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = ldap.accept();
					// One thread per connection, so a delayed answer on one does not hold up
					// another.
					new Thread(() -> answerLdap(socket)).start();
				}
			} catch (Exception e) {
				// closed at the end of the test
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		JobRun.nodePool(LookupPoolProfile.class).parameterList.setValueAsString(
				"people,ldap,ldap://127.0.0.1:" + ldap.getLocalPort() + ",2,1,,,,,,;");
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Lookup");
		ini.setValue("SYSTEM Lookup", "type", "Lookup");
		ini.setValue("Lookup.LookUpProfile", "poolId", "people");
		// ldapDN names the event parameter Dn; the entry's cn attribute is asked for and put into
		// Name.
		ini.setValue("Lookup.LookUpProfile", "ldapDN", "Dn");
		ini.setValue("Lookup.LookUpProfile", "ldapAttributes", "cn");
		ini.setValue("Lookup.LookUpProfile", "parameterList", "cn,Name;");
		job = new JobRun("LookUpJob", ini);

		// Must succeed although each answer comes 100 ms late.
		MapEvent found = job.run("Lookup", Collections.<String, Object>singletonMap("Dn", "cn=Alice,o=example"));
		assertEquals("0", found.getParameter("LookUpResultCode"));
		assertEquals("Alice", found.getParameter("Name"));
	}
}
