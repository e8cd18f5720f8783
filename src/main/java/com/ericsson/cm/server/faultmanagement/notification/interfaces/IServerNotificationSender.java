/*
 * Declares a notification sender's operations: sending one notification, starting, terminating
 * with an immediate-or-not flag, and setting queue size.
 */
package com.ericsson.cm.server.faultmanagement.notification.interfaces;

import com.ericsson.cm.common.faultmanagement.notification.Notification;

public interface IServerNotificationSender {

    public void send(Notification aNotification);

    public void start();

    public void terminate(boolean aImmediate);
    
    public void setQueueSize(int aQueueSize);
}
