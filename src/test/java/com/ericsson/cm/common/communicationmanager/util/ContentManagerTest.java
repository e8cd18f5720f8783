/*
 * Checks ContentManager's round trip for message containers. One test marshals a container holding
 * one event message and gzips the bytes by hand. It reads them back with the "gzip" encoding and
 * expects every header field that routes a reply to survive. The other test feeds input that is
 * not a container, a bare message and an HTML fragment, with a null and an empty encoding, and
 * expects IOException for both.
 */
package com.ericsson.cm.common.communicationmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cm.common.constant.Mask;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageHeader;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class ContentManagerTest {

	private final ContentManager myContentManager = new ContentManager(ContentType.JAVA, ContentsContractType.ONLINE);

	@Test
	public void aGzippedReplyKeepsTheHeaderThatRoutesIt() throws Exception {
		Message theCommand = MessageFactory.createEventMessage();
		Endpoint theTracer = new Endpoint();
		// Destination, status, mask and session id get set values, so the assertions can tell a
		// field that was read back from one left at its default.
		theTracer.setType(Endpoint.EndpointType.Tracer);
		theTracer.setUniqueID("TRACER@tracer1@host");
		theCommand.getHeader().setDestination(theTracer);
		theCommand.getHeader().setStatus(MessageStatus.ERROR);
		theCommand.getHeader().setMask(Mask.NotificationSenderImpl);
		theCommand.getHeader().getId().setSessionId("s-17");
		theCommand.setBody(new EventBody(Methods.POLL));
		MessageContainer theContainer = new MessageContainer();
		theContainer.addMessage(theCommand);
		ByteArrayOutputStream theZipped = new ByteArrayOutputStream();
		GZIPOutputStream theOut = new GZIPOutputStream(theZipped);
		theOut.write(myContentManager.marshalContent(theContainer));
		// Closing the gzip stream writes its trailer; the bytes are taken only after that, so
		// unMarshalContent sees a complete stream.
		theOut.close();

		MessageHeader theRead = myContentManager
				.unMarshalContent(new ByteArrayInputStream(theZipped.toByteArray()), "gzip").getMessages().get(0).getHeader();

		assertEquals(Endpoint.EndpointType.Tracer, theRead.getDestination().getType());
		assertEquals("TRACER@tracer1@host", theRead.getDestination().getUniqueID());
		assertEquals(MessageStatus.ERROR, theRead.getStatus());
		assertEquals(Mask.NotificationSenderImpl, theRead.getMask());
		// The message id is never set by the test, so the one MessageFactory created is compared.
		assertEquals(theCommand.getHeader().getId().getMessageId(), theRead.getId().getMessageId());
		assertEquals("s-17", theRead.getId().getSessionId());
	}

	@Test
	public void aReplyThatHoldsNoContainerIsRefused() throws Exception {
		byte[] theMessage = myContentManager.marshalContent(MessageFactory.createEventMessage());
		try {
			// A lone Message marshals without error but is not a container, so reading it as a
			// reply must throw IOException.
			myContentManager.unMarshalContent(new ByteArrayInputStream(theMessage), null);
			fail("a single message is no reply");
		} catch (IOException e) {
			// expected
		}
		try {
			myContentManager.unMarshalContent(new ByteArrayInputStream("<html>".getBytes("UTF-8")), "");
			fail("a page is no reply");
		} catch (IOException e) {
			// expected
		}
	}
}
