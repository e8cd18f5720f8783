package cmg.stdapp.lookups.lookup;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.stdapp.lookups.DnsServer;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile;
import com.ericsson.cm.common.util.IniFile;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Name;

/**
 * The lookup in a job with a DNS lookup pool of the node settings, querying a small DNS server on
 * this machine.
 */
public class LookUpTest {

	private DnsServer server;
	private JobRun job;

	@After
	public void stop() {
		if (job != null) {
			job.stop();
		}
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void aNameIsLookedUpAsThePoolAndTheTableSay() throws Exception {
		server = new DnsServer(0);
		Name host = Name.fromString("sdp7.example.");
		server.answer(host.toString(), new ARecord(host, DClass.IN, 60, InetAddress.getLoopbackAddress())).start();
		JobRun.nodePool(LookupPoolProfile.class).parameterList.setValueAsString(
				"names,dns,dns://127.0.0.1:" + server.getPort() + ",2,1,1,,,,,;");
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Lookup");
		ini.setValue("SYSTEM Lookup", "type", "Lookup");
		ini.setValue("Lookup.LookUpProfile", "poolId", "names");
		ini.setValue("Lookup.LookUpProfile", "dnsQName", "Host");
		ini.setValue("Lookup.LookUpProfile", "dnsQType", "A");
		ini.setValue("Lookup.LookUpProfile", "parameterList", "A,Address;");
		job = new JobRun("LookUpJob", ini);

		MapEvent found = job.run("Lookup", Collections.<String, Object>singletonMap("Host", "sdp7.example."));
		assertEquals("0", found.getParameter("LookUpResultCode"));
		assertEquals("127.0.0.1", found.getParameter("Address"));
		assertEquals("1", job.run("Lookup", Collections.<String, Object>singletonMap("Host", "other.example."))
				.getParameter("LookUpResultCode"));
		MapEvent unnamed = job.run("Lookup", Collections.<String, Object>emptyMap());
		assertEquals("1", unnamed.getParameter("LookUpResultCode"));
		assertEquals("No query parmaeter", unnamed.getParameter("LookUpResultDesc"));
	}
}
