/*
 * Checks that messages survive marshalling by a ContentManager set for Java content with the
 * online contract. The first test wraps a register reply in a container, then reads it back with
 * unMarshalContent. The second marshals a single message and reads it with a plain
 * ObjectInputStream, so for this content type the bytes are expected to be standard Java
 * serialization. Each test compares the fields of the body read back against what was set.
 */
package com.ericsson.cm.common.servermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ericsson.cm.common.communicationmanager.util.ContentManager;
import com.ericsson.cm.common.communicationmanager.util.ContentType;
import com.ericsson.cm.common.communicationmanager.util.ContentsContractType;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;
import com.ericsson.cm.common.performancemonitor.event.PMStartEvent;
import com.ericsson.cm.common.reporting.ReportDetails;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;

public class MessageRoundTripTest {

	/**
	 * One manager both writes and reads, so the content type and the contract are the same on both
	 * sides.
	 */
	private final ContentManager myContentManager = new ContentManager(ContentType.JAVA, ContentsContractType.ONLINE);

	@Test
	public void theManagersRegisterReplyReachesTheServerWhole() throws Exception {
		// The reply carries a server id, the manager's notification definitions and a reporting
		// state. Each of these is checked after the round trip, down to the repair action inside a
		// definition.
		RegisterResponseCommandBody theReply = new RegisterResponseCommandBody(Methods.REGISTER_SUCCESS);
		theReply.setServerId(7);
		theReply.setNotificationDefinitions(Collections.singletonMap("ALARM_CHARGING_ERR",
				new NotificationInfo(5001, "ALARM_CHARGING_ERR", "Charging system down", "Check the link")));
		// The report name comes from the enum's value, which the assertion below expects to be
		// 'NPR_TR'. The false status must also survive.
		theReply.setReportingStatus(Collections.singletonList(new ReportDetails(ReportingNames.NPR_TR_NAMESTR.getValue(), false)));
		Message theMessage = MessageFactory.createEventMessage();
		theMessage.setBody(theReply);
		MessageContainer theContainer = new MessageContainer();
		theContainer.addMessage(theMessage);

		// The marshalled bytes are read back through a stream, as they would arrive over a
		// connection.
		MessageContainer theRead = myContentManager.unMarshalContent(
				new ByteArrayInputStream(myContentManager.marshalContent(theContainer)), "");

		// The body comes back as the same class, so the cast holds and its getters can be
		// compared.
		RegisterResponseCommandBody theBody = (RegisterResponseCommandBody) theRead.getMessages().get(0).getBody();
		assertEquals(Methods.REGISTER_SUCCESS, theBody.getMethod());
		assertEquals(7, theBody.getServerId());
		assertEquals("Check the link", theBody.getNotificationDefinitions().get("ALARM_CHARGING_ERR").getProposedRepairAction());
		assertEquals("NPR_TR", theBody.getReportingStatus().get(0).getReportName());
		assertFalse(theBody.getReportingStatus().get(0).getReportStatus());
	}

	@Test
	public void aServerReplyKeepsItsSenderOutcomeAndData() throws Exception {
		Hashtable<String, NameToSeriesVO> theSeries = new Hashtable<String, NameToSeriesVO>();
		// An expression containing quotes and a slash checks that such characters pass through
		// unchanged.
		theSeries.put("tps", new NameToSeriesVO("tps", "\"a\"/2", 1));
		PMStartEvent theEvent = new PMStartEvent("server1", "pm1", "admin", 42L, theSeries,
				new HashMap<String, java.util.Map<String, Integer>>(), 1000L);
		// The failure status, the error text and the client info are set after construction, and
		// each must survive next to the constructor's data.
		theEvent.setStatus(ServerToManagerEvent.Status.Failure);
		theEvent.setErrorMessage("Class not found");
		ClientInfo theClient = new ClientInfo();
		theClient.addIDKeyValues(ClientInfo.KeyFields.SERVER_NAME, "server1");
		theEvent.setClientInfo(theClient);
		Message theMessage = MessageFactory.createEventMessage();
		theMessage.setBody(theEvent);

		// A bare Message, not a container, is marshalled here, so the stream holds that one
		// message object.
		ObjectInputStream theIn = new ObjectInputStream(new ByteArrayInputStream(myContentManager.marshalContent(theMessage)));
		PMStartEvent theRead = (PMStartEvent) ((Message) theIn.readObject()).getBody();

		// The method is not set here, so this shows that the one chosen by the event class
		// survives.
		assertEquals(Methods.PM_START_COMMAND, theRead.getMethod());
		assertEquals(ServerToManagerEvent.Status.Failure, theRead.getStatus());
		assertEquals("Class not found", theRead.getErrorMessage());
		assertEquals("server1", theRead.getClientInfo().getIdFields().get(ClientInfo.KeyFields.SERVER_NAME));
		assertEquals("\"a\"/2", theRead.getNameToSeriesMap().get("tps").getExpression());
	}
}
