/*
 * Checks the quota protocol handler's round trip. A map event is encoded into a packet, the bytes
 * are parsed back into a payload, and decoding gives a map event with the same fields. A grouped
 * field is named 'Group_Child', and a repeated child adds '_n'. A request missing a mandatory
 * field is refused, and an answer with a long service list decodes back.
 */
package ericsson.services.mms.gtp.quota;

import static org.junit.Assert.assertEquals;

import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.protocols.gtp.requests.GTPPayLoad;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.packets.QMPServiceAuthPacket;

import java.util.Map;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * A quota request built from a map event by the quota protocol's code is decoded back to the same
 * fields, grouped ones included; a request without a mandatory field is refused.
 */
public class QMPPayloadHandlerTest {

	@Test
	public void aServiceAuthorizationRequestDecodesToTheFieldsItWasBuiltFrom() throws Exception {
		QMPPayloadHandler handler = new QMPPayloadHandler();
		handler.setLogger(Logger.getAnonymousLogger());
		MapEvent event = MapEventFactory.createDummyMapEvent();
		// Pairs of field name and value, copied into the event two at a time by the loop.
		String[] fields = { "MessageType", "34", "UserIndex_IPAddress", "10.1.2.3", "UserIndex_UserID", "bob@example",
				"SessionID", "9000000000", "ServiceID", "mms", "Quadrans", "100", "TimeStamp_StartTime", "1000",
				"TimeStamp_Duration", "60", "QualifiedQuadrans_Units", "2", "QualifiedQuadrans_QualifiedQuadransChild", "4096",
				"SessionType", "1", "Cause", "3" };
		for (int i = 0; i < fields.length; i += 2) {
			event.put(fields[i], fields[i + 1]);
		}
		// written over with the length of the TLVs
		event.put("Length", "0");
		// The payload is built from the event, then its bytes are parsed again and decoded, so the
		// comparison covers both directions.
		GTPPayLoad built = handler.getProtocolPayload(event);
		MapEvent decoded = handler.decode(handler.getProtocolPayload(built.getInputPacket()));
		for (int i = 0; i < fields.length; i += 2) {
			assertEquals(fields[i], fields[i + 1], decoded.get(fields[i]));
		}
		// Length is expected to count the packet without its first four bytes: a 100-byte packet
		// would give '96'.
		assertEquals(String.valueOf(built.getInputPacket().length - 4), decoded.get("Length"));

		// Without SessionID, the validation error is expected from building the packet and parsing
		// it again, with the field named in the message.
		event.remove("SessionID");
		try {
			handler.getProtocolPayload(handler.getProtocolPayload(event).getInputPacket());
			throw new AssertionError("a request without SessionID was taken");
		} catch (GTPPayLoadValidationException e) {
			assertEquals("Mandatory Attribute 'SessionID' missing", e.getMessage());
		}
	}

	@Test
	public void anAnswerWithAServiceListOfMoreThan127BytesDecodesBack() throws Exception {
		QMPPayloadHandler handler = new QMPPayloadHandler();
		handler.setLogger(Logger.getAnonymousLogger());
		MapEvent answer = MapEventFactory.createDummyMapEvent();
		// 'Length' is given as 0 here as well, and eight entries of 16 characters put the service
		// list past the 127 bytes named in the test.
		String[] fields = { "MessageType", "34", "Length", "0", "GTPPrimeIEType", "255", "ExtensionID", "35",
				"UserIndex_IPAddress", "10.1.2.3", "UserIndex_UserID", "bob@example", "SessionID", "9000000000",
				"ServiceID", "mms", "Quadrans", "80", "ServiceList_ServiceListIDCount", "8" };
		for (int i = 0; i < fields.length; i += 2) {
			answer.put(fields[i], fields[i + 1]);
		}
		for (int i = 1; i <= 8; i++) {
			answer.put("ServiceList_ServiceListLength_" + i, "16");
			answer.put("ServiceList_ServiceID_" + i, "service-number-" + i);
		}
		// Cause, marked optional (false), is left out of the answer
		Map<Integer, Boolean> mandatory = new QMPServiceAuthPacket().getResponseMandatoryModel();
		mandatory.put(QMPConstants.QMPCause_Code, false);
		byte[] bytes;
		try {
			bytes = handler.encode(handler.getProtocolPayload(answer), answer);
		} finally {
			mandatory.remove(QMPConstants.QMPCause_Code);
		}
		// The decoded answer's keys are the child names without the group prefix, with '_n' for
		// each repeated entry.
		Map<String, Object> decoded = handler.decodeReceiverResponse(handler.getProtocolPayload(answer), bytes);
		assertEquals("8", decoded.get("ServiceListIDCount"));
		assertEquals("mms", decoded.get("ServiceID"));
		assertEquals("service-number-1", decoded.get("ServiceID_1"));
		assertEquals("service-number-8", decoded.get("ServiceID_8"));
		assertEquals("80", decoded.get("Quadrans"));
	}
}
