package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;

/**
 * A message body that a server or tracer sends to its manager: the sender stamps it with its
 * client information, so that the manager knows who sent it.
 */
public interface IServerEvent {

	void setClientInfo(ClientInfo aClientInfo);

	ClientInfo getClientInfo();
}
