package com.ericsson.cm.common.messagingframework.javabeans;

import java.io.Serializable;

/**
 * A message that a server, a tracer and their manager exchange: a header and a body. Messages
 * are serialised (see ContentManager), so that both ends read them.
 */
public interface MM_Message extends Serializable {

	MessageHeader getHeader();

	MM_MessageBody getBody();

	void setBody(MM_MessageBody aBody);
}
