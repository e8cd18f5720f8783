/*
 * event builds a dummy map event carrying ABM_TT, ABM_PA and ABM_TDT, and the one test drives
 * getMessage through three outcomes. Type 5 gives the whole XML request, type 7 gives null, and
 * type 10 throws IllegalArgumentException when ABM_CUR is absent.
 */
package cmg.protocols.abm.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Arrays;

import org.junit.Test;

/**
 * The ABM request of a map event: its operation by ABM_TT, its mandatory parameters, and the
 * DATA attribute in the operation's order with custom parameters after and XML escaped.
 */
public class AbmMessageFactoryTest {

	private static MapEvent event(String type) {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		event.addParameter("ABM_TT", type);
		event.addParameter("ABM_PA", "46701");
		event.addParameter("ABM_TDT", "20261217100000");
		return event;
	}

	@Test
	public void requestsAreBuiltByTypeOrRefused() {
		MapEvent query = event("5");
		query.addParameter("ABM_CUR", "EUR");
		query.addParameter("note", "a<b");
		// The list names the custom parameters to add. note follows the ABM parameters, which
		// appear with their ABM_ prefix dropped, and its < becomes &lt;.
		AbmMessage message = AbmMessageFactory.getMessage(query, 42, Arrays.asList("note"));
		assertEquals("<ABM><MSG_TYPE>" + message.getType() + "</MSG_TYPE><TID>42</TID><AT DATA=\"TT=5;PA=46701;"
				+ "TDT=20261217100000;CUR=EUR;note=a&lt;b\"></AT></ABM>", message.getMessage());
		// getMessage also writes the transaction number 42 back onto the event as the text
		// ABM_TID.
		assertEquals("42", query.getParameter("ABM_TID"));
		assertNull(AbmMessageFactory.getMessage(event("7"), 43, null));
		try {
			AbmMessageFactory.getMessage(event("10"), 44, null);
			fail("a charge without its currency was built");
		} catch (IllegalArgumentException e) {
			assertEquals("Missing parameter 'ABM_CUR'", e.getMessage());
		}
	}
}
