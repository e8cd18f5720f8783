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
     * Always reports success to the queue. An exception from the receiver is not caught here and
     * leaves this method.
     */
    @Override
    protected boolean basicSend(Notification aNotification) {
        boolean theRetVal = true;
        myNotficationReceiver.processNotification(aNotification);
        return theRetVal;
    }

}
