package cmg.stdapp.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.snmp.SnmpCollProfile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An SNMP collector job receives the traps that an agent on this machine sends to it; each trap
 * of its community becomes a map event of the workflow with the trap's variables.
 */
public class SNMPCollectorTest {

	@Test
	public void trapsBecomeMapEvents() throws Exception {
		JobRun job = new JobRun("SnmpJob", "[OVERALL_PROPERTIES]\nname=SnmpJob\nsystems=SNMP,Logic\n"
				+ "[SYSTEM SNMP]\ntype=SNMP Collector\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		final BlockingQueue<MapEvent> events = new LinkedBlockingQueue<MapEvent>();
		job.standIn("Logic", transaction -> {
			events.add(transaction.getEvent());
			transaction.setNextActivity(null);
		});
		int port = JobRun.freeDatagramPort();
		// The port goes into the profile before initialize, and the agent's target below is built
		// on the same number.
		job.config.getSystemByName("SNMP").getProfile(SnmpCollProfile.class).portNumber.setIntValue(port);
		((SNMPCollector) job.activity("SNMP")).initialize();
		Snmp agent = new Snmp(new DefaultUdpTransportMapping());
		try {
			CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + port), new OctetString("public"));
			target.setVersion(SnmpConstants.version2c);
			PDU trap = new PDU();
			trap.setType(PDU.TRAP);
			trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(4200)));
			trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.6.3.1.1.5.3")));
			trap.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.1.2"), new OctetString("eth1")));
			agent.send(trap, target);
			// a trap of another community is not collected
			target.setCommunity(new OctetString("private"));
			agent.send(trap, target);
			MapEvent event = events.poll(5, TimeUnit.SECONDS);
			assertNotNull(event);
			assertEquals("eth1", event.getParameter("1.3.6.1.2.1.2.2.1.1.2"));
			assertEquals("public", event.getParameter("Community"));
			// The extra one-second poll must come back empty, so the "private" trap produced no
			// event.
			assertEquals(null, events.poll(1, TimeUnit.SECONDS));
		} finally {
			// Runs even when an assertion fails, so the agent's socket and the job's port are
			// released.
			agent.close();
			job.stop();
		}
	}

	@Test
	public void aCollectorThatWasStoppedStartsAgainOnItsPort() throws Exception {
		JobRun job = new JobRun("SnmpJob", "[OVERALL_PROPERTIES]\nname=SnmpJob\nsystems=SNMP\n[SYSTEM SNMP]\ntype=SNMP Collector\n");
		job.config.getSystemByName("SNMP").getProfile(SnmpCollProfile.class).portNumber.setIntValue(JobRun.freeDatagramPort());
		SNMPCollector collector = job.activity("SNMP");
		try {
			collector.initialize();
			// as a server stops the configuration and starts it again
			collector.deactivate();
			collector.cleanup();
			// The test passes if this second start on the same port, and the activate after it,
			// throw nothing.
			collector.initialize();
			collector.activate();
		} finally {
			job.stop();
		}
	}
}
