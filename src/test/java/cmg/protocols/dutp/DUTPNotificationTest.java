/*
 * Two tests start a DUTPServer on a free port whose receiver puts each data unit into a one-slot
 * queue. They fill and send one data unit through a DUTPSender and poll the queue for it. The
 * other two stay in memory. One parses a spec whose type refers to itself, and one BER encodes a
 * hand-built sequence with unset optional fields and decodes it against an empty clone.
 */
package cmg.protocols.dutp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cmg.protocols.dutp.coders.BERDecoder;
import cmg.protocols.dutp.coders.BEREncoder;
import cmg.protocols.dutp.coders.ByteArray;
import cmg.protocols.dutp.dataunit.ASN1Parser;
import cmg.protocols.dutp.dataunit.DUFactory;
import cmg.protocols.dutp.dataunit.DataUnit;
import cmg.services.JobRun;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * A notification goes over DUTP as the MMOnline.Event data unit that etc/asn1 defines, as
 * NotificationSender sends it and NotificationServer reads it.
 */
public class DUTPNotificationTest {

	@Test
	public void notificationFieldsArriveAsSent() throws Exception {
		// Set before any DUTP object is made, so the MMOnline.Event definition is looked up under
		// etc relative to the working directory.
		System.setProperty("cmg.path.etc", "etc");
		int port = JobRun.freePort();
		// Capacity one: a second data unit would make add throw IllegalStateException in the
		// receiver, so each test expects exactly one.
		final BlockingQueue<DataUnit> received = new ArrayBlockingQueue<DataUnit>(1);
		DUTPServer server = new DUTPServer(new DUReceiver() {
			public void message(DataUnit theDU) {
				received.add(theDU);
			}
		}, "MMOnline.Event", port, 1000, Logger.getLogger("test"));
		// Daemon threads do not keep the JVM alive, and this test never terminates its server or
		// sender.
		server.setDaemon(true);
		server.start();
		DUTPSender sender = new DUTPSender(10, InetAddress.getLoopbackAddress(), port, "MMOnline.Event");
		sender.setDaemon(true);
		sender.start();
		// The data unit to fill comes from the sender, and its fields are then set by their dotted
		// paths.
		DataUnit sent = sender.getDataUnit();
		assertNotNull(sent);
		sent.set(".identifier", "18");
		sent.set(".source", "SERVER@127.0.0.1");
		sent.set(".timestamp", "1797465600000");
		sent.set(".information", "disk full");
		sent.set(".repairaction", "free some space");
		sender.send(sent);

		// poll returns null if nothing arrives within 20 seconds, which the next assertion
		// reports.
		DataUnit got = received.poll(20, TimeUnit.SECONDS);
		assertNotNull("no notification received", got);
		assertEquals("18", got.get(".identifier"));
		assertEquals("SERVER@127.0.0.1", got.get(".source"));
		assertEquals("1797465600000", got.get(".timestamp"));
		assertEquals("disk full", got.get(".information"));
		assertEquals("free some space", got.get(".repairaction"));
	}

	@Test
	public void aConnectionThatSendsNothingDoesNotHoldUpTheNextNotification() throws Exception {
		System.setProperty("cmg.path.etc", "etc");
		int port = JobRun.freePort();
		final BlockingQueue<DataUnit> received = new ArrayBlockingQueue<DataUnit>(1);
		DUTPServer server = new DUTPServer(new DUReceiver() {
			public void message(DataUnit theDU) {
				received.add(theDU);
			}
		}, "MMOnline.Event", port, 1000, Logger.getLogger("test"));
		server.setDaemon(true);
		server.start();
		// a client that connects and sends nothing, held open while the notification is sent
		Socket silent = null;
		// The server was just started on its own thread, so the connection is retried. There are
		// 51 attempts, 100 ms apart, about 5 seconds in all, before the last IOException is
		// rethrown.
		for (int i = 0; silent == null; i++) {
			try {
				silent = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (IOException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		try {
			DUTPSender sender = new DUTPSender(10, InetAddress.getLoopbackAddress(), port, "MMOnline.Event");
			sender.setDaemon(true);
			sender.start();
			DataUnit sent = sender.getDataUnit();
			sent.set(".identifier", "18");
			sent.set(".source", "SERVER@127.0.0.1");
			sent.set(".timestamp", "1797465600000");
			sent.set(".information", "disk full");
			sent.set(".repairaction", "free some space");
			sender.send(sent);
			// Arriving within 10 seconds while the silent socket is still open is what this test
			// proves.
			DataUnit got = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no notification received", got);
			assertEquals("disk full", got.get(".information"));
		} finally {
			silent.close();
			server.terminate();
		}
	}

	@Test
	public void aTypeThatHoldsItselfIsBuiltWithItsReferencesResolved() throws Exception {
		// next refers to Node itself and kids holds Nodes, so Node is used while it is being built
		ASN1Parser parser = new ASN1Parser(DUFactory.DEF_FROM_STR, "Tree DEFINITIONS IMPLICIT TAGS ::=\nBEGIN\n"
				+ "Node ::= SEQUENCE\n{\n    value [0] INTEGER,\n    next [1] Node OPTIONAL,\n    kids [2] SEQUENCE OF Node\n}\nEND\n",
				"Tree", "Node", new Hashtable<String, DataUnit>(), Logger.getLogger("test"));
		parser.parse();
		// Child 1 is next, and seeing SEQUENCE with value as its first child shows that the self
		// reference resolved to Node's full structure.
		DataUnit next = parser.getDU().getChild(1);
		assertEquals("SEQUENCE", next.typeName());
		assertEquals("value", next.getChild(0).name());
	}

	@Test
	public void absentOptionalFieldsLeaveTheFieldsAfterThemIntact() throws Exception {
		// Outer ::= SEQUENCE { rec Rec, x INTEGER } with Rec ::= SEQUENCE { note IA5String OPTIONAL,
		// id [0] INTEGER, text IA5String OPTIONAL, count INTEGER, tail IA5String OPTIONAL }, built by
		// hand as the string mode of ASN1Parser keeps the first spec text of the run
		DataUnit rec = new DataUnit("", "Rec", "SEQUENCE");
		// One optional IA5String serves as note and, cloned, as text and tail. id is tagged 0 and
		// count is untagged.
		DataUnit note = new DataUnit("", "note", "IA5String");
		note.setOptional();
		rec.add("note", note);
		rec.add("0", "id", "INTEGER", "");
		rec.add("text", note.cloneDU());
		rec.add("", "count", "INTEGER", "");
		rec.add("tail", note.cloneDU());
		DataUnit sent = new DataUnit("", "Outer", "SEQUENCE");
		sent.add("rec", rec);
		sent.add("", "x", "INTEGER", "");
		// Cloned before any value is set, so the decoder gets the bare structure as its template.
		DataUnit template = sent.cloneDU();
		sent.set(".rec.id", "5");
		sent.set(".rec.count", "7");
		sent.set(".x", "9");
		ByteArray bytes = new ByteArray();
		new BEREncoder().encodeDU(sent, bytes);
		bytes.clear();
		DataUnit got = new BERDecoder().decodeDU(bytes, template);
		assertEquals("5", got.get(".rec.id"));
		assertEquals("7", got.get(".rec.count"));
		// rec decodes with two children, id and count. The three unset optional fields are absent,
		// while the field after each still gets its value.
		assertEquals(2, got.getChild(0).size());
		assertEquals("9", got.get(".x"));
	}
}
