/*
 * Runs events through a Parameter Handler that creates entities keyed by subscriber in a Container
 * system named Store. Each run checks both the changed event and the stored entity. The run method
 * turns alternating keys and values into an event and runs it through Handler, and the @After
 * method stops the job. Store is initialised before Handler.
 */
package cmg.stdapp.parameterhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cmg.services.Activity;
import cmg.services.JobRun;
import cmg.stdapp.container.ContainerManager;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A parameter handler job: its commands set, append, move and delete parameters of the map event
 * and increase one of the entity that it creates in a container; an event without the entity key
 * is answered with the handler's error code.
 */
public class ParameterHandlerTest {

	private JobRun job;

	/**
	 * Arguments alternate key, value. An odd count makes keyValues[i + 1] throw
	 * ArrayIndexOutOfBoundsException, and a key that is not a String fails the cast.
	 */
	private MapEvent run(Object... keyValues) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			parameters.put((String) keyValues[i], keyValues[i + 1]);
		}
		return job.run("Handler", job.event(parameters));
	}

	@After
	public void stop() {
		job.stop();
	}

	@Test
	public void theCommandsChangeTheEventAndTheEntityAndAMissingKeyIsReported() throws Exception {
		// Commands are separated by ';', each with the fields command, target, target scope,
		// source and source kind. Order matters: Set copy reads in before Delete removes it.
		// Append turns text=t into "t-x". Increase adds the event's charge to the entity's
		// balance.
		job = new JobRun("Handler", "[OVERALL_PROPERTIES]\nname=Handler\nsystems=Handler,Store\n"
				+ "[SYSTEM Handler]\ntype=Parameter Handler\n[SYSTEM Store]\ntype=Container\n"
				+ "[Handler.EntityProfile]\naction=Create\ncontainerName=Store\nentityKey=subscriber\n"
				+ "[Handler.ParameterHandlerProfile]\ncommands=Set,copy,Event,in,Event;Move,moved,Event,gone,Event;"
				+ "Delete,in,Event,,Event;Set,tariff,Event,5,Fixed value;Append,text,Event,-x,Fixed value;"
				+ "Increase,balance,Entity,charge,Event;\n");
		// Store is initialised first; Handler names it as containerName for the entity it creates.
		for (String system : new String[] {"Store", "Handler"}) {
			((Activity) job.activity(system)).initialize();
		}
		MapEvent event = run("subscriber", "46700", "in", "a", "gone", "g", "text", "t", "charge", "2.5");
		assertEquals("0", event.getParameter("Activity-Result-Code"));
		assertEquals("a", event.getParameter("copy"));
		assertFalse(event.containsKey("in"));
		assertEquals("g", event.getParameter("moved"));
		assertFalse(event.containsKey("gone"));
		assertEquals("5", event.getParameter("tariff"));
		assertEquals("t-x", event.getParameter("text"));
		// The entity's balance equals the Double 2.5, not the string "2.5" that the event carried.
		assertEquals(2.5, ((ContainerManager) job.activity("Store")).getEntity("46700").getData().getParameter("balance"));

		// Without a subscriber parameter the entity cannot be created. The handler answers with
		// code 1 and a description instead of throwing.
		event = run("in", "a");
		assertEquals("1", event.getParameter("Activity-Result-Code"));
		assertEquals("Cannot create entity in the container. There is no subscriber parameter.",
				event.getParameter("Activity-Result-Description"));
	}
}
