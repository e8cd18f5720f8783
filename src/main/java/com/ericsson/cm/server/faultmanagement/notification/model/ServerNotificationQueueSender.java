package com.ericsson.cm.server.faultmanagement.notification.model;

import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.common.faultmanagement.notification.model.QueueSender;
import com.ericsson.cm.server.faultmanagement.notification.controller.ServerNotificationReceiver;
import com.ericsson.cm.server.faultmanagement.notification.interfaces.IServerNotificationReceiver;

/**
 * Queue sender that passes queued server notifications on to the server
 * notification receiver.
 * 
 */
public class ServerNotificationQueueSender extends QueueSender<Notification> {
    /**
     * Each sender creates its own receiver, and every notification from this queue goes to that
     * instance.
     */
    private IServerNotificationReceiver myNotficationReceiver = new ServerNotificationReceiver();

    public ServerNotificationQueueSender(int aQueueSize) {
        super(aQueueSize);
    }

    /**
     * Reports a notification that the receiver could not send as not sent, so the queue tries it
     * again.
     */
    @Override
    protected boolean basicSend(Notification aNotification) {
        boolean theRetVal = true;
        try {
            myNotficationReceiver.processNotification(aNotification);
        } catch (IllegalStateException e) {
            theRetVal = false;
        }
        return theRetVal;
    }

}
