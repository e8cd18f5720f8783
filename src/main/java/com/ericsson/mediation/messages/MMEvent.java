/*
 * Mutable, serializable event message holding an id, event mask, message type and an arbitrary
 * body; id, body and mask can be replaced after construction while the type stays fixed.
 * writeExternal offers a manual stream form that leaves out the mask.
 */
package com.ericsson.mediation.messages;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * MM event class
 * 
 */
public class MMEvent implements MMMessage, Serializable, Cloneable {
    /**
     * Standard serialization of this class writes all four fields, since it implements
     * Serializable and none is transient; the body must itself be serializable then.
     */
    private int myId;
    private String myEventMask;
    private String myMessageType;
    private Object myBody;

    public MMEvent(final int anId,
            final String aEventMask, final String aMessageType,
            final Object anEventData) {
        super();
        this.myId = anId;
        this.myEventMask = aEventMask;
        this.myMessageType = aMessageType;
        this.myBody = anEventData;
    }

    /**
     * Writes the id, message type and body in that order; the event mask is not written. Any
     * exception is printed and then thrown to the caller as an IOException.
     */
    public void writeExternal(ObjectOutput anOutputStream)
            throws IOException {
        try {
            anOutputStream.writeInt(myId);
            anOutputStream.writeObject(myMessageType);
            anOutputStream.writeObject(myBody);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
            // Failures that are not IOExceptions, such as runtime exceptions from the stream, are
            // wrapped with the original kept as the cause.
            throw new IOException(ex);
        }
    }

    public int getId() {
        return myId;
    }

    public void setId(final int aId) {
        this.myId = aId;
    }

    public Object getBody() {
        return myBody;
    }

    public void setBody(final Object anObject) {
        this.myBody = anObject;
    }

    public String getMyEventMask() {
        return myEventMask;
    }

    public void setMyEventMask(String myEventMask) {
        this.myEventMask = myEventMask;
    }

    public String getMessageType() {
        return myMessageType;
    }
}
