/*
 * Answers a statistics request with an event that echoes the command's server name, ip and type
 * and carries the node's counters. The reply is routed back to the requester with source and
 * destination swapped and the request's message and session ids copied. It is then sent through
 * CommunicationManager.
 */
package cmg.communicationmanager.controller;

import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.statistics.command.GetServerStatisticCountersCommand;
import com.ericsson.cm.common.statistics.event.ServerStatisticCountersEvent;

/**
 * Singleton with a private constructor; the field named myServerResourceHandler holds this class's
 * own single instance.
 */
public class StatisticLogInfoHandler {
    private static StatisticLogInfoHandler myServerResourceHandler = new StatisticLogInfoHandler();
    private static ConfigurableNodeImpl myConfigurableNode = ( ConfigurableNodeImpl ) ConfigurableNodeImpl
            .getInstance();

    private StatisticLogInfoHandler() {

    }

    /**
     * @return the singleton StatisticLogInfoHandler instance
     */
    public static StatisticLogInfoHandler getInstance() {
        return myServerResourceHandler;
    }

    /**
     * @param aMessage - message containing getStatisticsCounters
     */
    public void getStatisticsCounters( final Message aMessage ) {

        // A body of any other type makes this cast fail, and no reply is sent.
        final GetServerStatisticCountersCommand theComand = ( GetServerStatisticCountersCommand ) aMessage
                .getBody();

        final Message theReplyMsg = MessageFactory.createEventMessage();
        final ServerStatisticCountersEvent theReplyMsgBody = new ServerStatisticCountersEvent( theComand.getServerName(),
                theComand.getServerIp(), theComand.getServerType() );

        // Counters are taken from the node at the moment the request is handled.
        theReplyMsgBody.setCounters( myConfigurableNode.getCounters() );

        theReplyMsg.setBody( theReplyMsgBody );

        theReplyMsg.getHeader().setDestination( aMessage.getHeader().getSource() );
        theReplyMsg.getHeader().setSource( aMessage.getHeader().getDestination() );
        theReplyMsg.getHeader().getId().setMessageId( aMessage.getHeader().getId().getMessageId() );
        theReplyMsg.getHeader().getId().setSessionId( aMessage.getHeader().getId().getSessionId() );

        try {
            CommunicationManager.getInstance().sendMessage( theReplyMsg );
        } catch (final MMException e) {

            // A send failure is only printed; the requester receives nothing.
            e.printStackTrace();
        }
    }

}
