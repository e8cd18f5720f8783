package com.ericsson.cm.server.faultmanagement.notification.interfaces;

import com.ericsson.cm.common.faultmanagement.notification.Notification;

/**
 * IServerNotificationReceiver interface.
 * 
 */
public interface IServerNotificationReceiver
{
    /**
     * This method will be called to process received notifications.
     * 
     * @param aNotification
     */
    void processNotification(Notification aNotification);
}
