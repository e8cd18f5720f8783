/*
 * Runs a one-system Module Wrapper job with an inline module description and checks two things:
 * initialize refuses to start without a licence, and the same module, built by hand, answers map
 * events. The static executor reads the module settings from the editor profile and the class name
 * from the wrapper profile, creates and initialises the module, and wraps it. The perform method
 * builds events through the job for that executor. The job field is set by the test and stopped by
 * the @After method.
 */
package cmg.stdapp.modulewrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.JobRun;
import cmg.stdapp.modulewrapper.configuration.PipsModuleSpecificConfigParser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles.ModuleWrapperEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles.ModuleWrapperProfile;

import ericsson.services.mms.common.ler.LERAgent;
import ericsson.services.mms.common.pips.module.BaseModule;
import ericsson.services.mms.common.pips.util.AlarmKeeper;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * A module wrapper job with the dummy PIPS module. Without a licence for its support system the
 * wrapper does not start; behind that check the module is loaded as the wrapper loads it and
 * runs the actions of map events.
 */
public class ModuleWrapperTest {

	/**
	 * The editor profile gets this description, and the test expects its values back. A charge
	 * gives price 12 and balance 88. The second charge gives result 5, from chargeerror 2 and
	 * chargeerrorcode 5. An event action gives parameter answer=42.
	 */
	public static final String MODULE = "<Module load=\"yes\" name=\"Dummy\" version=\"0.3\"><chargeprice>12</chargeprice>"
			+ "<chargebalance>88</chargebalance><chargeerror>2</chargeerror><chargeerrorcode>5</chargeerrorcode>"
			+ "<eventkey>answer</eventkey><eventvalue>42</eventvalue></Module>";

	private JobRun job;

	/**
	 * @return the executor of the module that the profiles of the system name, loaded and
	 *         initialised as ModuleWrapper.getNewModuleObject does
	 */
	public static ExecutionActivity executor(BaseSystem system) throws Exception {
		// Parses the editor text and takes the settings of the first module only. An empty module
		// list makes get(0) throw IndexOutOfBoundsException.
		Map<String, String> config = new PipsModuleSpecificConfigParser(
				system.getProfile(ModuleWrapperEditorProfile.class).textEditorString.getValueAsString(), false)
				.getModuleList().get(0).getConfig();
		Logger logger = Logger.getLogger("module.test");
		// Reflective creation needs a public no-argument constructor. The cast throws
		// ClassCastException if the class named in the profile is not a BaseModule.
		BaseModule module = (BaseModule) Class.forName(
				system.getProfile(ModuleWrapperProfile.class).className.getValueAsString()).newInstance();
		// The alarm keeper, named after the system, the LER agent and the logger are all attached
		// before init runs with the parsed settings.
		module.setAlarmKeeper(new AlarmKeeper(system.getName()));
		module.setLERAgent(new LERAgent(logger));
		module.setlogger(logger);
		module.init(config);
		// The first constructor argument is null; the caller uses the result only through
		// performOperation.
		return new ExecutionActivity(null, module);
	}

	/**
	 * Every event carries subscriberId 46700 and units 3; only the action varies, and it selects
	 * the module operation. The job must already exist, because job.event builds the event.
	 */
	private MapEvent perform(ExecutionActivity executor, String action) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("action", action);
		parameters.put("subscriberId", "46700");
		parameters.put("units", "3");
		return executor.performOperation(job.event(parameters));
	}

	@After
	public void stop() {
		job.stop();
	}

	@Test
	public void theDummyModuleAnswersTheActionsOfTheEvents() throws Exception {
		job = new JobRun("Wrapper", "[OVERALL_PROPERTIES]\nname=Wrapper\nsystems=Wrapper\n[SYSTEM Wrapper]\ntype=Module Wrapper\n");
		BaseSystem system = job.config.getSystemByName("Wrapper");
		// MODULE must be in the profile before initialize, and before executor reads it back
		// below.
		system.getProfile(ModuleWrapperEditorProfile.class).textEditorString.setValue(MODULE);
		// A successful initialize reaches fail. The expected path is an ActivitySetupException
		// whose message starts with the licence text.
		try {
			((ModuleWrapper) job.activity("Wrapper")).initialize();
			fail("started without a licence");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get License for BSS"));
		}

		// The module is built directly, past the licence check that stopped the wrapper.
		ExecutionActivity executor = executor(system);
		MapEvent event = perform(executor, "charge");
		assertEquals("0", event.getParameter("result"));
		assertEquals("12", event.getParameter("price"));
		assertEquals("88", event.getParameter("balance"));
		// every second charge fails as configured
		assertEquals("5", perform(executor, "charge").getParameter("result"));
		// A rate gives result 0, and an event action copies eventkey/eventvalue into the parameter
		// answer=42.
		assertEquals("0", perform(executor, "rate").getParameter("result"));
		assertEquals("42", perform(executor, "event").getParameter("answer"));
		// An action that the module does not handle, here debit, must throw with a message
		// starting "Action debit is not supported.".
		try {
			perform(executor, "debit");
			fail("an unknown action was performed");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Action debit is not supported."));
		}
	}
}
