/*
 * Adapts IServerNotificationSender to a single ServerNotificationQueueSender, created with the
 * given queue size, and passes each call through to it. NotificationSenderUtil calls start right
 * after creating it.
 */
package com.ericsson.cm.server.faultmanagement.notification.controller;

import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.common.faultmanagement.notification.model.QueueFullException;
import com.ericsson.cm.common.faultmanagement.notification.model.QueueSender;
import com.ericsson.cm.server.faultmanagement.notification.interfaces.IServerNotificationSender;
import com.ericsson.cm.server.faultmanagement.notification.model.ServerNotificationQueueSender;

/**
 * Implements IServerNotificationSender in order to provide server-specific logic.
 *
 * @see IServerNotificationSender
 */
public class ServerNotificationSender implements IServerNotificationSender {

    private QueueSender<Notification> mySender;

    public ServerNotificationSender(int queueSize) {
        mySender = new ServerNotificationQueueSender(queueSize);
    }

    @Override
    public void start() {
        mySender.start();
    }

    @Override
    public void terminate(boolean waitForSender) {
        mySender.terminate(waitForSender);
        // With waitForSender set, the caller blocks on join until the sender finishes. If
        // interrupted, it stops waiting and sets the interrupt flag again.
        if(waitForSender) {
            try{
                mySender.join();
            } catch(InterruptedException e){
                //concede, dont wait anymore
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void send(Notification aNotification) {
        // QueueFullException is swallowed, so a notification that does not fit is lost without any
        // sign to the caller.
        try {
            mySender.send(aNotification);
        } catch (QueueFullException e) {
            // ignore overflow
        }
    }

    public int getQueueUsage() {
        return mySender.getQueueUsage();
    }

    @Override
    public void setQueueSize(int size) {
        mySender.setQueueSize(size);
    }

    public boolean hasUnsentItems() {
        return mySender.hasItems();
    }
}
