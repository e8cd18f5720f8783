/*
 * Handles two kinds of resource request: writing connection pool profiles into the node's system
 * settings, and listing pool profiles, either all of them with a refreshed connected flag or one
 * profile type. Each public handler casts the incoming body to its command type and builds an
 * event reply. It sends that reply back through CommunicationManager with source and destination
 * swapped and the request's message and session ids copied. Both handlers read settings from the
 * ConfigurableNodeImpl captured once when the class is initialised. Exceptions inside the try
 * blocks become an ERROR reply carrying a BaseErrorEventBody; send failures are only printed.
 */
package cmg.communicationmanager.controller;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.services.ConfigurableNodeImpl;
import cmg.stdapp.commonpools.databasepool.DatabasePoolManager;
import cmg.stdapp.commonpools.lookuppool.LookupPoolManager;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EREPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfile;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.messagingframework.javabeans.BaseErrorEventBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.resourcemanagement.Resource;
import com.ericsson.cm.common.resourcemanagement.ResourceType;
import com.ericsson.cm.common.resourcemanagement.command.ResourceGetAllCommandBody;
import com.ericsson.cm.common.resourcemanagement.command.ResourceUpdateCommandBody;
import com.ericsson.cm.common.resourcemanagement.event.ResourceGetAllEventBody;
import com.ericsson.cm.common.resourcemanagement.event.ResourceUpdateEventBody;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton: the constructor is private, so getInstance always returns the instance created
 * eagerly in the static field.
 */
public class ServerResourceHandler {
    static ServerResourceHandler myServerResourceHandler = new ServerResourceHandler();
    /**
     * Resolved once at class initialisation and shared by both handlers; the cast requires the
     * node instance to be a ConfigurableNodeImpl.
     */
    private static ConfigurableNodeImpl myConfigurableNode = ( ConfigurableNodeImpl ) ConfigurableNodeImpl.getInstance();

    private ServerResourceHandler() {

    }

    public static ServerResourceHandler getInstance() {
        return myServerResourceHandler;
    }


    /**
     * Writes every resource from the command into the current NodeConfiguration and stores that
     * configuration back on the node. Every resource must be a PoolProfile; otherwise the cast
     * fails in the loop, outside the try, and no reply is sent.
     */
    public void updateResourceList( final Message aMessage ) {
        final Message theReplyMsg = MessageFactory.createEventMessage();
        final ResourceUpdateEventBody theReplyMsgBody = new ResourceUpdateEventBody();
        final ResourceUpdateCommandBody theMsgCmdBody = ( ResourceUpdateCommandBody ) aMessage.getBody();
        final NodeConfiguration config = myConfigurableNode.getSystemSettings();

        // The reply body's resource is overwritten on each pass, so it ends up holding the last
        // one. For resources [A, B] the success text reads "Successfully updated B on server."
        // With an empty list the resource is never set.
        for (final Resource resource : theMsgCmdBody.getResources()) {
            config.setConnectionPoolProfile( ( PoolProfile ) resource );
            theReplyMsgBody.setResource( resource );
        }

        try {
            // Pushes the modified configuration back to the node; an exception here leaves the
            // reply with ERROR status instead of OK.
            myConfigurableNode.setSystemSettings( config );
            theReplyMsg.getHeader().setStatus( MessageStatus.OK );
            theReplyMsgBody.setSuccessMessage( "Successfully updated " + theReplyMsgBody.getResource().getName() + " on server." );

            theReplyMsg.setBody( theReplyMsgBody );
        } catch (final ConnectionException e) {


            // Both catch branches build the same reply. The error body wraps the exception and the
            // original request, and its text then names the last resource processed.
            theReplyMsg.getHeader().setStatus( MessageStatus.ERROR );
            theReplyMsg.setBody( new BaseErrorEventBody( e, aMessage ) );
            ( ( BaseErrorEventBody ) theReplyMsg.getBody() ).setErrorMessage( "Error updating " + theReplyMsgBody.getResource().getName() + " on server." );
        } catch (final Exception e) {

            theReplyMsg.getHeader().setStatus( MessageStatus.ERROR );
            theReplyMsg.setBody( new BaseErrorEventBody( e, aMessage ) );
            ( ( BaseErrorEventBody ) theReplyMsg.getBody() ).setErrorMessage( "Error updating " + theReplyMsgBody.getResource().getName() + " on server." );

        }

        // Routes the reply back to the requester; the copied ids let the sender match this reply
        // to its request.
        theReplyMsg.getHeader().setDestination( aMessage.getHeader().getSource() );
        theReplyMsg.getHeader().setSource( aMessage.getHeader().getDestination() );
        theReplyMsg.getHeader().getId().setMessageId( aMessage.getHeader().getId().getMessageId() );
        theReplyMsg.getHeader().getId().setSessionId( aMessage.getHeader().getId().getSessionId() );


        try {
            // A send failure is only printed, so the requester gets no reply and this method
            // returns normally.
            CommunicationManager.getInstance().sendMessage( theReplyMsg );
        } catch (final MMException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds one of two replies. For ALL_LOCAL it returns every profile under the command's server
     * id. For any other non-null type it returns that one profile under its type. A null type
     * still gets an OK reply with neither map filled.
     */
    public void getResourceList( final Message aMessage ) {
        final Message theReplyMsg = MessageFactory.createEventMessage();

        // The reply is tagged RESOURCE_GETLOCAL in both modes.
        final ResourceGetAllEventBody theReplyMsgBody = new ResourceGetAllEventBody( Methods.RESOURCE_GETLOCAL );
        final ResourceGetAllCommandBody theMsgCmdBody = ( ResourceGetAllCommandBody ) aMessage.getBody();
        try {

            if (ResourceType.ALL_LOCAL.equals( theMsgCmdBody.getResourceType() )) {
                final Map< Integer, List< Resource >> theAllResourceMap = new HashMap< Integer, List< Resource >>();

                final List< Resource > resourceList = new LinkedList< Resource >();


                final Collection< PoolProfile > thePoolPrifiles = myConfigurableNode.getSystemSettings().getConnectionPoolProfiles();
                for (final PoolProfile pool : thePoolPrifiles) {
                    // LookUp and Database profiles count as connected when any connection id in
                    // their parameter matrix is known to the matching pool manager. ERE, SCAP and
                    // HTTP profiles count as connected when ConnectionPoolManager knows the pool
                    // by name. Other types keep their existing flag.
                    switch (pool.getResourceType()) {
                        case LookUpProfile:
                        case DatabasePoolProfile:
                            pool.setConnected( checkIfConnectionIdisInUse( pool ) );
                            break;
                        case EREProfile:
                        case SCAPProfile:
                        case HTTPProfile:
                            pool.setConnected( ConnectionPoolManager.getInstance().exists( pool.getName() ) );
                            break;
                        default:
                            break;
                    }
                }

                // The list holds the same profile objects whose connected flags were just set,
                // keyed by the server id taken from the command.
                resourceList.addAll( thePoolPrifiles );
                theAllResourceMap.put( theMsgCmdBody.getServerId(), resourceList );
                theReplyMsgBody.setLocalResourceMap( theAllResourceMap );
            } else {

                if (theMsgCmdBody.getResourceType() != null) {
                    final Map< ResourceType, List< Resource >> theResourceMap = new HashMap< ResourceType, List< Resource >>();
                    final List< Resource > resourceList = new LinkedList< Resource >();
                    // The empty list and map are filled by the helper, which also attaches the map
                    // to the reply body.
                    retrieveIndividualPoolProfiles( theMsgCmdBody, resourceList, theReplyMsgBody, theResourceMap );
                }
            }
            theReplyMsg.setBody( theReplyMsgBody );
            theReplyMsg.getHeader().setStatus( MessageStatus.OK );

        } catch (final Exception e) {
            theReplyMsg.getHeader().setStatus( MessageStatus.ERROR );
            theReplyMsg.setBody( new BaseErrorEventBody( e, aMessage ) );

        }

        theReplyMsg.getHeader().setDestination( aMessage.getHeader().getSource() );
        theReplyMsg.getHeader().setSource( aMessage.getHeader().getDestination() );
        theReplyMsg.getHeader().getId().setMessageId( aMessage.getHeader().getId().getMessageId() );
        theReplyMsg.getHeader().getId().setSessionId( aMessage.getHeader().getId().getSessionId() );


        try {
            CommunicationManager.getInstance().sendMessage( theReplyMsg );
        } catch (final MMException e) {

            e.printStackTrace();
        }
    }

    /**
     * Scans the first column of the profile's parameter matrix and returns true at the first id
     * the matching pool manager reports as existing. A null cell is checked as an empty string.
     * Example: rows with ids "db1" and "db2", where only "db2" is registered, give false then
     * true. Profiles of other classes, or an empty matrix, give false.
     */
    private boolean checkIfConnectionIdisInUse( final PoolProfile poolProfile ) {
        boolean isConnected = false;
        if (poolProfile instanceof LookupPoolProfile) {
            final Object[][] matrix = ( ( LookupPoolProfile ) poolProfile ).parameterList.getMatrixValue();
            for (int rowIndex = 0; rowIndex < matrix.length; rowIndex++) {
                final Object id = matrix[ rowIndex ][ 0 ];
                final String connectionId = id != null ? id.toString() : "";
                if (LookupPoolManager.getInstance().exists( connectionId )) {
                    isConnected = true;
                    break;
                }
            }
        } else if (poolProfile instanceof DatabasePoolProfile) {

            final Object[][] matrix = ( ( DatabasePoolProfile ) poolProfile ).parameterList.getMatrixValue();
            for (int rowIndex = 0; rowIndex < matrix.length; rowIndex++) {
                final Object id = matrix[ rowIndex ][ 0 ];
                final String connectionId = id != null ? id.toString() : "";
                if (DatabasePoolManager.getInstance().exists( connectionId )) {
                    isConnected = true;
                    break;
                }
            }
        }

        return isConnected;
    }

    /**
     * Looks up the single profile of the requested type by its profile class and adds it to the
     * list. It puts that one-element list under the same type in the map and sets the map as the
     * reply's all-resource map. For HTTPProfile the map becomes {HTTPProfile: [the
     * HttpConnectionPoolProfile]}. Unlisted types leave the reply body without a map.
     */
    private void retrieveIndividualPoolProfiles( final ResourceGetAllCommandBody theMsgCmdBody, final List< Resource > resourceList, final ResourceGetAllEventBody theReplyMsgBody, final Map< ResourceType, List< Resource >> theResourceMap ) {
        switch (theMsgCmdBody.getResourceType()) {
            case LookUpProfile:
                final PoolProfile lookupPoolProfile = myConfigurableNode.getSystemSettings().getConnectionPoolProfile( LookupPoolProfile.class );
                resourceList.add( lookupPoolProfile );
                theResourceMap.put( ResourceType.LookUpProfile, resourceList );
                theReplyMsgBody.setAllResourceMap( theResourceMap );
                break;
            case DatabasePoolProfile:
                final PoolProfile databasePoolProfile = myConfigurableNode.getSystemSettings().getConnectionPoolProfile( DatabasePoolProfile.class );
                resourceList.add( databasePoolProfile );
                theResourceMap.put( ResourceType.DatabasePoolProfile, resourceList );
                theReplyMsgBody.setAllResourceMap( theResourceMap );
                break;
            case EREProfile:
                final PoolProfile erePoolProfile = myConfigurableNode.getSystemSettings().getConnectionPoolProfile( EREPoolProfile.class );
                resourceList.add( erePoolProfile );
                theResourceMap.put( ResourceType.EREProfile, resourceList );
                theReplyMsgBody.setAllResourceMap( theResourceMap );
                break;
            case SCAPProfile:
                final PoolProfile scapPoolProfile = myConfigurableNode.getSystemSettings().getConnectionPoolProfile( SCAPDiameterPoolProfile.class );
                resourceList.add( scapPoolProfile );
                theResourceMap.put( ResourceType.SCAPProfile, resourceList );
                theReplyMsgBody.setAllResourceMap( theResourceMap );
                break;
            case HTTPProfile:
                final PoolProfile httpPoolProfile = myConfigurableNode.getSystemSettings().getConnectionPoolProfile( HttpConnectionPoolProfile.class );
                resourceList.add( httpPoolProfile );
                theResourceMap.put( ResourceType.HTTPProfile, resourceList );
                theReplyMsgBody.setAllResourceMap( theResourceMap );
                break;
            default:
                break;
        }
    }

}
