/*
 * Builds a Notification from a source, an id and a message, then routes it. When the manager is
 * started, the notification goes to one shared, lazily started sender. Otherwise it is appended to
 * the queue file through NotificationQueueHandler.
 */
package com.ericsson.cm.server.faultmanagement.notification.controller;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.server.faultmanagement.notification.interfaces.IServerNotificationSender;

/**
 * This class is the entry point for all notification handling
 */
public class NotificationSenderUtil {
    private static IServerNotificationSender myNotificationSender;

    /**
     * Fixed capacity handed to the sender when it is first created.
     */
    private static int myQueueSize = 1000;

    public static void notify(String aSource, int aNotificationId, String aMessage) {
        Notification theNotification = new Notification(aNotificationId);
        theNotification.setValue("Source", aSource);
        theNotification.setValue("AdditionalText", aMessage);
        // When not connected, the notification is logged and written to the queue file, which
        // keeps at most cmg.notificationqueue.size entries.
        boolean isManagerConnected = Services.isManagerStarted();
        if (isManagerConnected) {
            getNotificationSender().send(theNotification);
        } else {
            System.out.println("##### " + System.getProperty("cmg.component.name") + " NOT CONNECTED to Manager #####");
            System.out.println("##### Notification ID: " + aNotificationId + " #####");
            NotificationQueueHandler.enqueue(theNotification);
        }
    }

    public static IServerNotificationSender getNotificationSender() {
        synchronized (IServerNotificationSender.class) {
            if (myNotificationSender == null) {
                myNotificationSender = new ServerNotificationSender(myQueueSize);
                myNotificationSender.start();
            }
        }
        return myNotificationSender;
    }

}
