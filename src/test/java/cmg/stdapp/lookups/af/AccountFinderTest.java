package cmg.stdapp.lookups.af;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.stdapp.lookups.DnsServer;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.IniFile;

import java.net.BindException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Name;

/**
 * The account finder in a job, querying a small DNS server on this machine's port 53 (the port
 * that the account finder uses) over UDP: 4670123 is known with its SDP's name and address, the
 * IMSI 24001 names that MSISDN, 4670555 is never answered and no other name is known.
 */
public class AccountFinderTest {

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

	private MapEvent find(String... parameters) throws Exception {
		Map<String, Object> event = new HashMap<String, Object>();
		for (int i = 0; i < parameters.length; i += 2) {
			event.put(parameters[i], parameters[i + 1]);
		}
		return job.run("Finder", event);
	}

	@Test
	public void aSubscriberIsFoundByMsisdnOrImsiAndMissingOrSilentNamesTakeTheirResults() throws Exception {
		Name sdp = Name.fromString("sdp7.");
		Name msisdn = Name.fromString("4.6.7.0.1.2.3.msisdn.sub.cs.");
		try {
			server = new DnsServer(53);
		} catch (BindException e) {
			Assume.assumeNoException("port 53 of this machine is not free to the tests", e);
		}
		server.answer(msisdn.toString(), new CNAMERecord(msisdn, DClass.IN, 60, sdp),
				new ARecord(sdp, DClass.IN, 60, InetAddress.getLoopbackAddress()));
		server.answer("2.4.0.0.1.imsi.sub.cs.", new CNAMERecord(Name.fromString("2.4.0.0.1.imsi.sub.cs."), DClass.IN, 60, msisdn));
		server.answer("4.6.7.0.5.5.5.msisdn.sub.cs.").start();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Finder");
		ini.setValue("SYSTEM Finder", "type", "Account Finder");
		ini.setValue("Finder.AccountFinderProfile", "primaryURL", "127.0.0.1");
		ini.setValue("Finder.AccountFinderProfile", "timeout", "300");
		job = new JobRun("FinderJob", ini);

		MapEvent found = find("Msisdn", "4670123");
		assertEquals("0", found.getParameter("AccountFinderLookupResultCode"));
		assertEquals("sdp7.", found.getParameter("AccountFinderSdpId"));
		assertEquals("127.0.0.1", found.getParameter("AccountFinderSdpAddress"));
		// An unknown MSISDN is followed by the next type, the IMSI, whose answer names the MSISDN.
		found = find("Msisdn", "4670999", "Imsi", "24001");
		assertEquals("0", found.getParameter("AccountFinderLookupResultCode"));
		assertEquals("4670123", found.getParameter("AccountFinderMsisdn"));
		assertEquals("3", find("Msisdn", "4670999").getParameter("AccountFinderLookupResultCode"));
		assertEquals("1", find("Other", "1").getParameter("AccountFinderLookupResultCode"));
		assertEquals("2", find("Msisdn", "4670555").getParameter("AccountFinderLookupResultCode"));
	}
}
