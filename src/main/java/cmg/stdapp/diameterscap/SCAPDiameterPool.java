/*
 * Runs one SCAP Diameter stack inside a connection pool and routes incoming accounting requests to
 * pool activities. The constructor reads the profile, builds a logger, refuses to start while the
 * static stack field is set, loads a new origin state id, configures peers, creates the stack with
 * this pool as listener and starts it, in that order. receiveRequest picks an activity by the
 * sender's origin host or falls back to the default, drops that host's sessions when its origin
 * state id changes, and returns the activity's answer. sendResponse sends a later answer built
 * from a transaction, and cleanup shuts the stack down and clears the static field.
 */
package cmg.stdapp.diameterscap;

import cmg.connectionpool.ConnectionPool;
import cmg.connectionpool.PoolActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.stdapp.ccn.CMGLogger;
import cmg.util.SCAPDiameterMultiProxy;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.OriginStateId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.PeerInfo;
import com.ericsson.pps.diameter.api.base.URISyntaxException;
import com.ericsson.pps.diameter.api.base.UnknownServiceException;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SCAPStack;
import com.ericsson.pps.diameter.util.DiameterLoggerFactory;
import com.ericsson.pps.diameter.util.DiscardDiameterLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCAPDiameterPool extends ConnectionPool implements SCAPStack.SCAPMessageListener
{
    private ResponseHandler myResponseHandler;
    private Logger    myLogger;
    private SCAPDiameterPoolProfile myConfig;
    /**
     * Set once in the constructor from the file-backed counter and put into every answer that
     * sendResponse builds.
     */
    private int myOriginStateId = 0;
    /**
     * Holds the last origin state id seen for each origin host. An entry is created on a host's
     * first request and removed when the id changes, so the host's next request seeds it again;
     * stopStack empties the whole map.
     */
    private Map<String, Integer> myClientOriginStateIdList =new HashMap<String, Integer>();
    /**
     * Static, so it is shared by every instance of this class; a non-null value makes a second
     * constructor call fail, and stopStack resets it to null.
     */
    private static SCAPStack myScapStack = null;
    private SCAPDiameterMultiProxy myStackProxy = SCAPDiameterMultiProxy.getInstance();
    /**
     * Maps each served host URI to the name of the activity that registered it, so a second
     * activity claiming the same URI is rejected.
     */
    private HashMap<String, String> myHostList;


    public SCAPDiameterPool() throws ActivitySetupException
    {
        // Must run first, because the pool name, logger name, origin state file name and every
        // stack setting come from myConfig.
        readProfile();
        myPoolName = myConfig.getName();

        // Create a child logger so we can set a level to it
        myLogger = LoggerFactory.createLogger("module.Communication." + myPoolName.replace('/', '.'));

        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("SCAPDiameterPool Constructor");
        // Checked after the logger exists but before any setup, so a rejected second pool touches
        // neither the origin state file nor the stack.
        if (myScapStack != null)
        {
            throw new ActivitySetupException("Error starting " + getName()
                  + ". An SCAP-Diameter stack appears to be running on the same server already.");
        }
        myHostList = new HashMap<String, String>();
        myResponseHandler = new ResponseHandler(myLogger);
        // Needs both myConfig and myLogger, which are set above. The file is updated even when
        // construction later fails in stackSetup or startStack.
        myOriginStateId = setupOriginStateId();

        try
        {
            // Points the charging library's logging at the named logger class, with the pool name
            // as the log name; any failure here aborts construction before the stack is created.
            CMGLogger.setLogName(myConfig.getName());
            DiameterLoggerFactory.instance("cmg.stdapp.ccn.CMGLogger");
            DiscardDiameterLogger myDiameterLogger = new DiscardDiameterLogger();
            myDiameterLogger.getLogger("This doesn't really matter");
        }
        catch (Exception exception)
        {
            myLogger.severe("Exception while setting logger for the ChargingSDK :" + exception);
            throw new ActivitySetupException("Exception while setting logger for the ChargingSDK :" + exception);
        }
        // stackSetup creates the stack object and startStack then starts the shared configuration;
        // they only work in this order.
        stackSetup();
        startStack();
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("SCAPDiameterConnectionPool created");
    }


    /**
     * Called for each incoming request, because the pool passes itself as listener when it creates
     * the stack; the returned object is this pool's answer to that request.
     */
    public SCAPAca receiveRequest(SCAPAcr theAcr)
    {
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("receiveRequest");

        String aRemoteAddress;
        try
        {
            // The origin host both selects the activity and keys the origin state map. Without it,
            // the request gets result code 3010 and no activity sees it.
            aRemoteAddress = theAcr.getOriginHostId();
        }
        catch (AvpDataException exc)
        {
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("Could not find Remote Address, ignoring this request." + exc);
            }
            return new SCAPAca(theAcr, 3010);
        }

        // filter matches the origin host first, and the default activity is tried only when filter
        // finds nothing; if neither exists, the answer is 3010.
        SCAPDiameterActivity anActivity = (SCAPDiameterActivity) filter(aRemoteAddress);
        if (anActivity == null)
        {
            anActivity = (SCAPDiameterActivity) getDefault();
            if (anActivity == null)
            {
                if (myLogger.isLoggable(Level.FINER))
                {
                    myLogger.finer("no activity set up to handle requests from " + aRemoteAddress + ".");
                }
                return new SCAPAca(theAcr, 3010);
            }
        }
       //Section of code responsible for testing if origin state id value is constant for given origin host
       try
       {
           // On a host's first request its id is stored, so the comparison below always matches
           // for that request. For example, if a host sends 5, 5 and then 6, the first two match;
           // the third removes the host's sessions and deletes the entry, and a following 6 is
           // stored afresh.
           if(myClientOriginStateIdList.get(theAcr.getOriginHostId())==null)
           {
               myClientOriginStateIdList.put(theAcr.getOriginHostId(), theAcr.getOriginStateId());
               if (myLogger.isLoggable(Level.FINER))
                   myLogger.finer("First time we get the OriginStateId, set the value to "+theAcr.getOriginStateId());
           }
           if (theAcr.getOriginStateId()==myClientOriginStateIdList.get(theAcr.getOriginHostId()).intValue())
           {
                   if (myLogger.isLoggable(Level.FINER))
                       myLogger.finer("The origin state id ("+theAcr.getOriginStateId()+") does match the last ("+myClientOriginStateIdList.get(theAcr.getOriginHostId()).toString()+") for host ("+theAcr.getOriginHostId()+").");
           }
           else
           {
               if (myLogger.isLoggable(Level.FINER))
                   myLogger.finer("This origin state id ("+theAcr.getOriginStateId()+") does not match the last ("+myClientOriginStateIdList.get(theAcr.getOriginHostId()).toString()+") remove all sessions connected with host ("+theAcr.getOriginHostId()+").");
               // Sessions are removed only from the activity chosen for this request, and that
               // activity still receives the request afterwards.
               anActivity.removeSessionsWithHost(theAcr.getOriginHostId());
               myClientOriginStateIdList.remove(theAcr.getOriginHostId());
           }
       }
       catch (AvpDataException avpDataException)
       {
           // A missing origin state id or origin host only skips the check; the request is still
           // handed to the activity below.
           if (myLogger.isLoggable(Level.FINER))
           {
               myLogger.finer("Could not find Origin state Id or Origin host id, ignoring this feature." + avpDataException);
           }
       }
       catch (Exception exception)
       {
           if (myLogger.isLoggable(Level.FINER))
           {
               myLogger.finer("Error while processing the origin state id, ignoring this feature : " + exception);
           }
       }

       return anActivity.handleRequest(theAcr);
    }


    /**
     * The whole body runs under the pool's lock, so calls to this method build and send one answer
     * at a time.
     */
    public void sendResponse(Transaction aTransaction)
    {
        MapEvent aMapEvent = aTransaction.getEvent();

        synchronized (this)
        {
            SCAPAca myAca = null;
            PeerInfo peerInfo = null;
            // Construct the response
            try
            {
                //Get the diameter request stored in the req object
                Object req = aTransaction.getMaster().getRequest();
                // Only a SCAPDiameterRequest produces an answer; any other request leaves myAca
                // null, which leads to the "Response timed out." log and nothing being sent.
                if (req instanceof SCAPDiameterRequest)
                {
                    // Get the AcrI-message
                    SCAPAcr scapAcrI = ((SCAPDiameterRequest) req).getData();
                    myAca = myResponseHandler.createResponse(scapAcrI, aMapEvent);
                    // Every answer carries this node's origin state id, fixed at construction, as
                    // a decimal string.
                    myAca.setOriginStateId(myOriginStateId + "");

                    // The original request's peer info is kept so the answer is sent to the peer
                    // the request came from.
                    peerInfo = scapAcrI.getDiameterMessage().getPeerInfo();
                }
            }
            catch (Exception exc)
            {
                myLogger.severe("Unable to create the diameter ACA : "+exc);
            }
            //Error checking for the result code, if no result code give return UNABLE TO COMPLY
            try
            {
                // A result code of -1 is treated as not set and replaced by 5013, so an answer
                // that was left without a code still goes out with one.
                if (null != myAca && myAca.getResultCode() == -1)
                {
                    myLogger.warning("No resultcode found, set the resultcode to 5013/UNABLE_TO_COMPLY");
                    myAca.setResultCode(5013);
                }
            }
            catch (Exception exception)
            {
                myLogger.severe("Unable to set resultcode in Aca :"+exception);
            }
            try
            {
                // Both the answer and the peer info are needed. If either is missing, including
                // after an exception above, nothing is sent and only the timeout message is
                // logged.
                if (null != myAca && null != peerInfo)
                {
                     // Send the ACA
                     DiameterMessage ac = myAca.getDiameterMessage();
                     //Use the peer info from the original AcrI message to respond
                     ac.setPeerInfo(peerInfo);
                     ac.send();
                     if (myLogger.isLoggable(Level.FINER))
                     {
                         myLogger.finer("Send diameter response");
                     }
                }
                else
                {
                    myLogger.severe("Response timed out.");
                }
            }
            catch (Exception exception)
            {
                myLogger.severe("Problems occured while sending Diameter Message : " +exception);
            }
        }
    }


    /**
     * Checks every host of the activity before adding any, so a rejected activity adds none of its
     * URIs. A URI listed twice by the same activity is not rejected, because the first loop only
     * checks entries already in the map.
     */
    @Override
    protected void registerActivity(PoolActivity theActivity) throws ActivitySetupException
    {
        if (theActivity instanceof SCAPDiameterActivity)
        {
            SCAPDiameterActivity anSCapDiamActivity = (SCAPDiameterActivity) theActivity;
            for (String anURI : anSCapDiamActivity.getServedHosts())
            {
                String anOldActivity = myHostList.get(anURI);
                if (anOldActivity != null)
                    throw new ActivitySetupException("Another activity, " + anOldActivity + ", is already serving requests from the URI '" + anURI + "'");
            }
            for (String anURI : anSCapDiamActivity.getServedHosts())
                myHostList.put(anURI, anSCapDiamActivity.getName());
        }
    }


    /**
     * Removes only the hosts that this activity owns, so one rejected at registration leaves the
     * other activity's hosts in place.
     */
    @Override
    protected void unregisterActivity(PoolActivity theActivity)
    {
        if (theActivity instanceof SCAPDiameterActivity)
        {
            SCAPDiameterActivity anSCapDiamActivity = (SCAPDiameterActivity) theActivity;
            for (String anURI : anSCapDiamActivity.getServedHosts())
                myHostList.remove(anURI, anSCapDiamActivity.getName());
        }
    }


    @Override
    protected void cleanup()
    {
        stopStack();
    }


    private void readProfile()
    {
        ConfigurableNodeImpl aCni = (ConfigurableNodeImpl) Services.getLocalNode();
        NodeConfiguration aNodeConf = aCni.getSystemSettings();
        myConfig = aNodeConf.getConnectionPoolProfile(SCAPDiameterPoolProfile.class);
    }


    private void startStack() throws ActivitySetupException
    {
        try
        {
            // This runs after stackSetup, so the stack object already exists; on failure it is
            // shut down again and the error is rethrown with its cause attached.
            myStackProxy.startDiameterConfig(myLogger);
        }
        catch (Exception e)
        {
            stopStack();
            myLogger.log(Level.SEVERE, "Exception while starting SCAPDiameter : " + e);
            throw new ActivitySetupException("Exception while starting SCAPDiameter", e);
        }
    }


    private void stopStack()
    {
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Shutting down the SCAP Diameter pool");
            // Runs on every call regardless of log level, so the per-host origin state ids are
            // forgotten at each shutdown.
            myClientOriginStateIdList.clear();
        // Shutdown SCAPStack
        try
        {
            // Shutdown errors are logged, not thrown, so the static field is still reset and the
            // shared configuration is still stopped below.
            myScapStack.shutDown();
        }
        catch (Exception exception)
        {
            myLogger.severe("Error while shutting down the SCAPStack : " + exception);
        }
        myScapStack = null;
        myStackProxy.stopDiameterConfig(myLogger);
    }


    private void stackSetup() throws ActivitySetupException
    {
        try
        {
            // When unknown peers are refused, the first column of each row whose first cell is not
            // null is added as an allowed peer; when they are accepted, the peer table is not
            // read.
            DiameterConfig.setValue("AcceptUnknownPeers", myConfig.acceptUnknownPeer.getBooleanValue());
            if (!myConfig.acceptUnknownPeer.getBooleanValue())
            {
                Object[][] peerList = myConfig.peerTable.getMatrixValue();
                for (int i = 0; i < peerList.length; i++)
                {
                    if (peerList[i][0] != null)
                    {
                        if (myLogger.isLoggable(Level.FINER))
                            myLogger.finer("Adding peer " + peerList[i][0].toString() + " to list of allowed peers.");
                        DiameterConfig.addPeer(peerList[i][0].toString(), false);
                    }
                }
            }
            // Profile times are given in seconds and converted to milliseconds, so a reconnectTime
            // of 30 becomes 30000; cleanupInterval and maxRequestAge use 1000L, so those two
            // products are computed as long.
            myStackProxy.initialize(myConfig.ownURI.getValueAsString(),
                                  myConfig.ownRealm.getValueAsString(), Version.getInstance().getModuleName() + " SCAP Diameter",
                                  myConfig.reconnectTime.getIntValue() * 1000,
                                  myConfig.watchDogTimeout.getIntValue() * 1000, myConfig.messageTimeoutSeconds.getIntValue() * 1000,
                                  myConfig.acceptUnknownPeer.getBooleanValue(), myConfig.sendReplyToUnknownPeer.getBooleanValue(),
                                  myConfig.duplicateRequestDetection.getBooleanValue(),
                                  myConfig.cleanupInterval.getIntValue() * 1000L, myConfig.maxRequestAge.getIntValue() * 1000L, myLogger);

        }
        catch (URISyntaxException e)
        {
            // The specific exceptions are caught before the generic Exception so that their
            // messages name the failing step; each is rethrown with only its text, not as a cause.
            myLogger.severe("URISyntaxException while trying to add peers : " + e);
            throw new ActivitySetupException("URISyntaxException while trying to add peers : " + e);
        }
        catch (UnknownServiceException e)
        {
            myLogger.severe("UnknownServiceException while trying to add peer info: " + e);
            throw new ActivitySetupException("UnknownServiceException while trying to add peer info: " + e);
        }
        catch (Exception exception)
        {
            myLogger.severe("Exception while setting DiameterConfig parameters : " + exception);
            throw new ActivitySetupException("Exception while setting DiameterConfig parameters : " + exception);
        }
        try
        {
            // Create the SCAPStack object; incoming requests are passed to receiveRequest().
            myScapStack = new SCAPStack(this);
        }
        catch (ApplicationAlreadyInUseException e)
        {
            myLogger.severe("ApplicationAlreadyInUseException while creating new SCAPStack : " + e);
            throw new ActivitySetupException("ApplicationAlreadyInUseException while creating new SCAPStack : " + e);
        }
        catch (Exception exception)
        {
            myLogger.severe("Exception while creating new SCAPStack : " + exception);
            throw new ActivitySetupException("Exception while creating new SCAPStack : " + exception);
        }
    }


    /**
     * Updates the origin state id kept in a file below the cmg.path.etc directory
     * and returns the new value.
     */
    private int setupOriginStateId()
    {
        // Falls back to the file separator when cmg.path.etc is unset or empty, and the separator
        // is added again below, so the fallback path starts with two separators.
        String destDir = System.getProperty("cmg.path.etc");
        if (destDir == null || destDir.length() == 0)
            destDir = File.separator;

        String tmpUri = myConfig.ownURI.getValueAsString();
        tmpUri = tmpUri.replace(':', '_').replaceAll("/", "");

        String originStateFile = destDir + File.separator + "originStateId_" + tmpUri;

        // The value returned here is what the pool advertises until a new pool is constructed.
        return new OriginStateId(originStateFile, myLogger).updateOriginState();
    }


    public int getMyOriginStateId()
    {
        return myOriginStateId;
    }


    public SCAPDiameterPoolProfile getMyConfig()
    {
        return myConfig;
    }
}
