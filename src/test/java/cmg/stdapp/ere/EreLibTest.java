package cmg.stdapp.ere;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EREPoolProfile;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A rating engine library job: map events are rated with the rating plans of etc/ere-manager.xml,
 * the manager file that the server's rating engine pool names by default.
 */
public class EreLibTest {

	private JobRun job;

	@After
	public void stop() {
		job.stop();
	}

	private MapEvent rate(String plan, String date, String seconds) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ERE_Service", "Voice");
		parameters.put("ERE_ServiceProvider", "Operator");
		parameters.put("ERE_RatingPlan", plan);
		parameters.put("ERE_Date", date);
		parameters.put("Subscriber", "46700");
		parameters.put("ERE_MaxDuration", seconds);
		return job.run("Rating", job.event(parameters));
	}

	private void start() throws Exception {
		// the settings that a server's start sets and reads from etc, without its listeners
		System.setProperty("cmg.manager.host", "127.0.0.1");
		System.setProperty("cmg.manager.responseTimeout", "120000");
		System.setProperty("cmg.manager.retryInterval", "30000");
		System.setProperty("cmg.manager.invalidhost.retryInterval", "86400000");
		JobRun.nodePool(EREPoolProfile.class);
		job = new JobRun("Rating", "[OVERALL_PROPERTIES]\nname=Rating\nsystems=Rating\n"
				+ "[SYSTEM Rating]\ntype=Rating Engine Library\n");
		((EreLib) job.activity("Rating")).initialize();
	}

	@Test
	public void aCallIsRatedByTheTariffsOfItsTimeAndAnUnknownPlanIsReported() throws Exception {
		start();
		MapEvent event = rate("Standard", "20261217T094500000", "120");
		assertEquals("0", event.getParameter("ERE_RatingResultCode"));
		assertEquals(1.0, (Double) event.getParameter("ERE_Price"), 1e-9);
		assertEquals(120L, event.getParameter("ERE_Duration"));
		// a minute of the day tariff and a minute of the evening one
		event = rate("Standard", "20261217T175900000", "120");
		assertEquals(0.7, (Double) event.getParameter("ERE_Price"), 1e-9);
		assertEquals("20261217T180000000", event.getParameter("TariffTimeChange"));

		event = rate("Gold", "20261217T094500000", "120");
		assertEquals("1", event.getParameter("ERE_RatingResultCode"));
		assertEquals("Unable to rate, no rating plan for Gold", event.getParameter("ERE_RatingResultMsg"));
	}

	@Test
	public void aMaxDurationThatIsNoNumberIsReportedAsUnrated() throws Exception {
		start();
		MapEvent event = rate("Standard", "20261217T094500000", "2 minutes");
		assertEquals("1", event.getParameter("ERE_RatingResultCode"));
	}
}
