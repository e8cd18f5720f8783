/*
 * Turns incoming IACC calls into engine transactions and returns the answered event.
 * processNokiaRequest wraps a request event in a NokiaIACCRequest, starts a master transaction and
 * holds it. When the engine routes a response here, localProcess marks the request finished and
 * resumes the master with that event. The failure and timeout callbacks also resume it, adding a
 * status or timeout marker only if no response was processed. Setup builds the CORBA activity and
 * a name-server poller, which activate and deactivate start and stop in a fixed order.
 */
package cmg.stdapp.nokia_iacc;

import IACC.TimeoutException;

import cmg.component.jmx.Agent;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.nokia_iacc.profiles.Nokia_IACC_FEProfile;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Nokia_IACC_FE extends AbstractInitialActivity
    implements Nokia_IACC_FEMBean, MapInput, MapOutput, ServiceInitiator
{
    private Nokia_IACC_Activity nokiaActivity = null;
    private Nokia_IACC_NameServerPoller nameServerPoller;
    public static final String ID = "Nokia IACC FE";
    /**
     * 2 shifted left by 9, which is 1024; put into IACC_STATUS when a request cannot be started or
     * its transaction fails before finishing.
     */
    public static final int FAILURE_RETURNCODE = 2 << 9;
    private Logger myLogger;

    @Override
    protected void localInitialize() throws ActivitySetupException
    {
        myLogger = getLogger();
        myLogger.finer("Initiate the Nokia_IACC_FE");
        Nokia_IACC_FEProfile config = (Nokia_IACC_FEProfile) getProfile();

        nokiaActivity = new Nokia_IACC_Activity(this, myLogger, config);

        // Start name server poller
        this.nameServerPoller = new Nokia_IACC_NameServerPoller(config.namingPollInterval.getIntValue(), 30, nokiaActivity, myLogger);
        this.nameServerPoller.setName(getName() + "/NameServicePoller");

        // The JMX name built here must match the one unregistered in localCleanup.
        Agent.registerComponentMonitoring("Activities:type=Nokia_IACC,name=" + getName(), this);
        myLogger.finer("Initialized successfully....");
    }

    @Override
    protected ProcessingResults localProcess(Transaction transaction)
    {
        MapEvent myEvent = transaction.getEvent();
        NokiaIACCRequest nokiaRequest = (NokiaIACCRequest) transaction.getMaster().getRequest();
        if (nokiaRequest != null)
        {
            // Lets transactionFailed and transactionTimeout see that a response was already
            // handled, so they leave the event without error markers.
            nokiaRequest.state = NokiaIACCRequest.STATE_FINISHED;
        }
        else
        {
            myLogger.warning(String.format("Got response but no session waiting, Event = %s", myEvent.toString()));
        }
        // Resumes the master on both branches, carrying the response event.
        transaction.getMaster().resumeAfterProcessing(new ResponseHolder<Object>(myEvent));
        return ProcessingResults.SUCCESS;
    }

    protected MapEvent processNokiaRequest(MapEvent requestEvent, SignatureMetaData signatureMetaData) throws TimeoutException
    {
        NokiaIACCRequest nokiaRequest = new NokiaIACCRequest(this, getShortName(), signatureMetaData);
        // Used only in the finer log message below.
        String transactionKey = (String) requestEvent.getParameter("requestId");
        if (myLogger.isLoggable(Level.FINER))
        {
            myLogger.finer("Create Transaction: " + transactionKey);
        }

        try
        {
            MasterTransaction transaction = createTransaction(nokiaRequest);

            // Send the mapEvent as reply and attach to the response object that is sent from
            // CORBA layer later on.
            transaction.beginAndHold(requestEvent);
        }
        catch (CongestionException e)
        {
            // On congestion no transaction is started, so the status is set on the original event,
            // which is returned straight away.
            requestEvent.addParameter("IACC_STATUS", FAILURE_RETURNCODE);
        }

        // Returns the same event object that was passed in, whether or not a transaction was
        // started.
        return requestEvent;
    }

    @Override
    protected void localCleanup()
    {
        nokiaActivity.cleanup();
        Agent.unregisterComponentMonitoring("Activities:type=Nokia_IACC,name=" + getName());
    }

    @Override
    public void transactionFailed(Transaction transaction)
    {
        MapEvent myEvent = transaction.getEvent();
        NokiaIACCRequest nokiaRequest = (NokiaIACCRequest) transaction.getMaster().getRequest();
        if (nokiaRequest != null)
        {
            if (nokiaRequest.state != NokiaIACCRequest.STATE_FINISHED)
            {
                // Only requests whose response was not processed get the failure code; the master
                // is resumed either way.
                myEvent.addParameter("IACC_STATUS", FAILURE_RETURNCODE);
            }
        }
        transaction.getMaster().resumeAfterProcessing(new ResponseHolder<Object>(myEvent));
    }

    @Override
    public void transactionFinished(Transaction transaction)
    {
    }

    @Override
    public void transactionTimeout(Transaction transaction)
    {
        MapEvent myEvent = transaction.getEvent();
        NokiaIACCRequest nokiaRequest = (NokiaIACCRequest) transaction.getMaster().getRequest();
        if (nokiaRequest != null)
        {
            if (nokiaRequest.state != NokiaIACCRequest.STATE_FINISHED)
            {
                // Adds a NokiaTransactionTimeout parameter with the value timeout instead of a
                // status code, again only when no response was processed.
                myEvent.addParameter("NokiaTransactionTimeout", "timeout");
            }
        }
        transaction.getMaster().resumeAfterProcessing(new ResponseHolder<Object>(myEvent));
    }

    public void activate() throws ActivitySetupException
    {
        // The CORBA object is activated before the poller starts, so the poller's first rebind has
        // an object reference to publish.
        nokiaActivity.activate();
        nameServerPoller.start();
    }

    public void deactivate()
    {
        // stopRunning joins the poller, which may unbind from the name service on exit while the
        // ORB is still up; shutting the ORB down first would leave that unbind without a working
        // ORB.
        nameServerPoller.stopRunning();
        nokiaActivity.deactivate();
    }

    @Override
    public String getIdentifier()
    {
        return ID;
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures()
    {
        return Arrays.asList(NokiaIACCRequest.CANCELRESERVATION_REQ_SIGNATURE, NokiaIACCRequest.COMMITRESERVATION_REQ_SIGNATURE,
                             NokiaIACCRequest.HASCREDIT_REQ_SIGNATURE, NokiaIACCRequest.ISSERVERUP_REQ_SIGNATURE);
    }

}
