/*
 * Parses the dcc-protocol.xml class path resource into a DOM Document, from which each test builds
 * a Parser. The first test turns three request AVPs (codes 416, 415 and 461) into map keys, then
 * adds a Result-Code to that map and reads it back as the answer's first AVP. The second test
 * leaves out AVP 461 and expects a failure that carries result code 5005 and the missing AVP.
 */
package cmg.stdapp.diameter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.DiameterProtocolDefinitionParser;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The protocol definition of a Diameter front end maps a Credit-Control-Request to map event keys
 * and the workflow's keys back to the answer's AVPs.
 */
public class ParserTest {

	/**
	 * Reads the definition afresh for each test, so no parsed state is shared between tests.
	 */
	private static Document definition() throws Exception {
		InputStream in = ParserTest.class.getResourceAsStream("/cmg/stdapp/diameter/dcc-protocol.xml");
		// The logger is passed on for the parser's own messages.
		return DiameterProtocolDefinitionParser.parseFile(in.readAllBytes(), Logger.getLogger("test"));
	}

	/**
	 * Sets the value by the AVP's class: Integer32 and Unsigned32 take an Integer, and any other
	 * AVP is cast to UTF8String. A value of another type throws ClassCastException.
	 */
	private static Avp avp(Avp avp, Object value) {
		if (avp instanceof Integer32) {
			((Integer32) avp).setValue((Integer) value);
		} else if (avp instanceof Unsigned32) {
			((Unsigned32) avp).setValue((Integer) value);
		} else {
			((UTF8String) avp).setValue((String) value);
		}
		return avp;
	}

	@Test
	public void requestAvpsBecomeKeysAndKeysBecomeAnswerAvps() throws Exception {
		Parser parser = new Parser(definition(), true, Logger.getLogger("test"));
		// Values 1, 0 and the service context id for codes 416, 415 and 461.
		List<Avp> request = new ArrayList<Avp>(Arrays.asList(avp(new Integer32(416), 1), avp(new Unsigned32(415), 0),
				avp(new UTF8String(461), "32251@3gpp.org")));
		Map<String, Object> event = parser.parseAvpsToMap(request, new HashMap<String, Object>());
		assertEquals("32251@3gpp.org", event.get("Service-Context-Id"));
		// No request AVP carries this value; the parser adds it from the definition.
		assertEquals("CCR", event.get("requestName"));
		// The workflow's answer keys go into the same map the request filled, as a workflow would
		// before answering.
		event.put("Result-Code", 2001);
		List<Avp> answer = parser.parseMapToAvps(event);
		// The Result-Code key becomes AVP 268, the first in the answer list.
		assertEquals(268, answer.get(0).getAvpCode());
		assertEquals(2001, answer.get(0).getAsInt());
	}

	@Test
	public void aMissingRequiredAvpIsAMissingAvpFailure() throws Exception {
		Parser parser = new Parser(definition(), true, Logger.getLogger("test"));
		try {
			// Only 416 and 415, so the required 461 is absent.
			parser.parseAvpsToMap(new ArrayList<Avp>(Arrays.asList(avp(new Integer32(416), 1), avp(new Unsigned32(415), 0))),
					new HashMap<String, Object>());
			fail("Service-Context-Id is required");
		} catch (ParseExceptionWithFailedAvp e) {
			// 5005 is the Diameter DIAMETER_MISSING_AVP result code.
			assertEquals(5005, e.getResultCode());
			assertEquals(461, e.getFailedAvp().getAvpCode());
		}
	}
}
