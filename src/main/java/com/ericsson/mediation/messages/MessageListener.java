/*
 * Callback contract for receiving MMEvent instances, typed as a standard EventListener.
 */
package com.ericsson.mediation.messages;

import java.util.EventListener;

public interface MessageListener extends EventListener {
    public void messageReceived(MMEvent anEvent);
}
