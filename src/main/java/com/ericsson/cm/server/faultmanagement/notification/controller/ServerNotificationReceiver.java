/*
 * Sends one notification as an event message. The header carries the NotificationSenderImpl mask
 * and message id -1, and the body wraps the notification in a ServerNotificationEvent.
 */
package com.ericsson.cm.server.faultmanagement.notification.controller;

import cmg.services.Services;

import com.ericsson.cm.common.constant.Mask;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.common.faultmanagement.notification.model.ServerNotificationEvent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.server.faultmanagement.notification.interfaces.IServerNotificationReceiver;

public class ServerNotificationReceiver implements IServerNotificationReceiver {

    @Override
    public void processNotification(Notification aNotification) {
        try{
            MM_Message aMessage = MessageFactory.createEventMessage();

            aMessage.getHeader().setMask(Mask.NotificationSenderImpl);
            aMessage.getHeader().getId().setMessageId(-1);
            aMessage.setBody(new ServerNotificationEvent(aNotification));
            // An MMException from creating or sending the message is printed and rethrown as an
            // unchecked IllegalStateException, so the caller of processNotification sees the
            // failure.
            Services.getCommunicationManager().sendMessage(aMessage);
        } catch(MMException e){
            e.printStackTrace();
            throw new IllegalStateException("Event message could not be sent", e);
        }
    }

}
