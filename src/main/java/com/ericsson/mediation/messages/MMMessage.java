/*
 * Common read access to a message's type and body, shared by the mediation message classes.
 */
package com.ericsson.mediation.messages;

public interface MMMessage {

    public Object getBody();

    public String getMessageType();
}
