package cmg.stdapp.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.netflow.NetflowCollProfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A NetFlow collector job receives NetFlow version 9 datagrams from an exporter on this machine:
 * a data flowset that comes before its template waits for it, and each record becomes a map event
 * of the workflow with the fields that the template names.
 */
public class NetflowCollectorTest {

	/** A version 9 datagram of one flowset, with the header's source id 1. */
	private static byte[] datagram(int flowsetId, int... shorts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(9);
		out.writeShort(1);
		out.writeInt(0);
		out.writeInt((int) (System.currentTimeMillis() / 1000));
		out.writeInt(1);
		out.writeInt(1);
		out.writeShort(flowsetId);
		out.writeShort(4 + shorts.length * 2);
		for (int value : shorts)
			out.writeShort(value);
		return bytes.toByteArray();
	}

	/** Sends the datagrams to a collector job and gives the first map event that it starts. */
	private static MapEvent collect(byte[]... datagrams) throws Exception {
		JobRun job = new JobRun("NetflowJob", "[OVERALL_PROPERTIES]\nname=NetflowJob\nsystems=Netflow,Logic\n"
				+ "[SYSTEM Netflow]\ntype=NetFlow Collector\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		final BlockingQueue<MapEvent> events = new LinkedBlockingQueue<MapEvent>();
		job.standIn("Logic", transaction -> {
			events.add(transaction.getEvent());
			transaction.setNextActivity(null);
		});
		NetflowCollProfile profile = job.config.getSystemByName("Netflow").getProfile(NetflowCollProfile.class);
		int port = JobRun.freeDatagramPort();
		profile.port.setIntValue(port);
		profile.version9.setBooleanValue(true);
		// behind the licence check of NetFlow version 9
		profile.isNetflowV9LicenseAvailable = true;
		NetflowCollector collector = job.activity("Netflow");
		collector.initialize();
		try (DatagramSocket exporter = new DatagramSocket()) {
			for (byte[] data : datagrams) {
				exporter.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
			}
			return events.poll(5, TimeUnit.SECONDS);
		} finally {
			job.stop();
		}
	}

	@Test
	public void flowRecordsBecomeMapEvents() throws Exception {
		// source address 10.0.0.1, source port 443 and 1000 bytes, sent before the template
		MapEvent flow = collect(datagram(256, 0x0A00, 0x0001, 443, 0, 1000), datagram(0, 256, 3, 8, 4, 7, 2, 1, 4));
		assertNotNull(flow);
		assertEquals("10.0.0.1", flow.get("IPV4_SRC_ADDR"));
		assertEquals("443", flow.get("L4_SRC_PORT"));
	}

	@Test
	public void aDatagramShorterThanItsRecordCountLeavesTheCollectorListening() throws Exception {
		// a version 5 header that counts 200 records, with none after it
		byte[] cut = new byte[24];
		cut[1] = 5;
		cut[3] = (byte) 200;
		assertNotNull(collect(cut, datagram(256, 0x0A00, 0x0001, 443, 0, 1000), datagram(0, 256, 3, 8, 4, 7, 2, 1, 4)));
	}
}
