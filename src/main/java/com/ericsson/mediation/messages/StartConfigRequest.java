/*
 * Immutable serializable request carrying an id, event mask, message type and event data stored as
 * the body, all fixed at construction with getters only.
 */
package com.ericsson.mediation.messages;

import java.io.Serializable;

public class StartConfigRequest implements MMMessage, Serializable {
    /**
     * A declared version stops serialization from deriving one from the class shape; the body must
     * still be serializable to write this object.
     */
    private static final long serialVersionUID = 1L;
    private int myId;
    private String myEventMask;
    private String myMessageType;
    private Object myBody;

    public StartConfigRequest(final int iId,
            final String aEventMask, final String aMessageType,
            final Object aEventData) {
        myId = iId;
        myEventMask = aEventMask;
        myMessageType = aMessageType;
        myBody = aEventData;
    }

    public int getMyId() {
        return myId;
    }

    public String getMyEventMask() {
        return myEventMask;
    }

    public Object getBody() {
        return myBody;
    }

    public String getMessageType() {
        return myMessageType;
    }
}
