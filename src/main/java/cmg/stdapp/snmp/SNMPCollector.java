package cmg.stdapp.snmp;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapOutput;

import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.snmp2.SnmpException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.snmp.SnmpCollProfile;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the FE for a server application which
 * receives SNMP traps.
 * This will request CMG to execute map interactions.
 *
 */
public class SNMPCollector extends AbstractInitialActivity
                            implements MapOutput, TrapListener, ServiceInitiator {

    /**
     * Created in localInitialize. deactivate sets it to null, and activate then builds a new one.
     */
    private SnmpTrapReceiver trapreceiver;
	
    /**
     * Keys for the trap header fields. They are added to every map event after the variable
     * bindings.
     */
    private static final String COMMUNITY     = "Community";
    private static final String ENTERPRISEOID = "Oid";
    private static final String REMOTEHOST    = "RemoteHost";
    private static final String REMOTEPORT    = "RemotePort";
    private static final String REQUESTID     = "RequestId";
    private static final String SPECIFICTYPE  = "SpecificType";
    private static final String TRAPTYPE      = "TrapType";
    private static final String UPTIME        = "Uptime";
    private static final String VERSION       = "Version";
    private Logger myLogger;
    
    private int portNumber;
    private String community;

	/**
	 * Initializes this activity, sets up logger, retrieves/reads server level
	 * configuration parameters, create and setup the trap receiver to listen to
	 * the SNMP traps on the configured port and community, register itself as a
	 * listener to the trap-receiver object
	 */
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();

		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Initializing the SNMPCollector activity");

		// The profile must be an SnmpCollProfile, otherwise the cast fails and setup aborts.
		SnmpCollProfile generalProfile = (SnmpCollProfile) (Object) getProfile();

		// Port and community are read only here. activate reuses them when it rebuilds the
		// receiver.
		portNumber = generalProfile.portNumber.getIntValue();
		community = generalProfile.community.getValueAsString();

		trapreceiver = new SnmpTrapReceiver();
		trapreceiver.setCommunity(community);
		
		// Any bind failure becomes ActivitySetupException, so setup stops before the listener is
		// registered.
		try {
			trapreceiver.setPortWithExceptionMsg(portNumber);
		} catch (SnmpException snmpException) {
			myLogger
					.severe("Unable to bind the SNMP listener to the configured port : "
							+ snmpException);
			throw new ActivitySetupException(
					"Unable to bind the SNMP listener to the configured port : "
							+ snmpException);
		} catch (Exception exception) {
			myLogger
					.severe("Exception occurred while trying to bind SNMP listener to the configured port : "
							+ exception);
			throw new ActivitySetupException(
					"Exception occurred while trying to bind SNMP listener to the configured port : "
							+ exception);
		}
		// Registered last, so traps are delivered only to a receiver with a bound port and a set
		// community.
		trapreceiver.addTrapListener(this);
	}
    
    
	/**
	 * Clean the SNMP collector activity, remove the trap listener and cleanup
	 * the resources.
	 */
	protected void localCleanup() {
		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Going to cleanup the SNMPCollector activity");
		
		// Detaches the listener and stops the receiver. Unlike deactivate, it leaves the receiver in the field.
		if(trapreceiver != null) {
			trapreceiver.removeTrapListener(this);
			trapreceiver.stop();
		}
		
		if (myLogger.isLoggable(Level.FINER))
             myLogger.finer("SNMP collector activity cleaned ..");
	 }
    
	
	/**
	 * The application logic will be written in this method which is called by
	 * the AS APIs.
	 */
	protected ProcessingResults localProcess(Transaction request) {
		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Inside the localProcess method of SNMPCollector activity");
		
		// Always succeeds. Trap handling happens in receivedTrap, not here.
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Acts only after deactivate has cleared the receiver. It needs port, community and logger
	 * from localInitialize.
	 */
	public void activate() throws ActivitySetupException {
		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Activating the SNMPCollector activity" +
                                        " and start SNMPTrapReceiver which will listen to the SNMP traps.");

		if( trapreceiver == null) {
			trapreceiver = new SnmpTrapReceiver();
			trapreceiver.setCommunity(community);
			try {
				trapreceiver.setPortWithExceptionMsg(portNumber);
			} catch (SnmpException snmpException) {
				myLogger
						.severe("Unable to bind the SNMP listener to the configured port : "
								+ snmpException);
				throw new ActivitySetupException(
						"Unable to bind the SNMP listener to the configured port : "
								+ snmpException);
			} catch (Exception exception) {
				myLogger
						.severe("Exception occurred while trying to bind SNMP listener to the configured port : "
								+ exception);
				throw new ActivitySetupException(
						"Exception occurred while trying to bind SNMP listener to the configured port : "
								+ exception);
			}
			trapreceiver.addTrapListener(this);
		}
	}
	
	public void deactivate() {
		if (myLogger!=null && myLogger.isLoggable(Level.FINER))
			myLogger.finer("Deactivating the SNMPCollector activity" +
                                        " and stop listening to SNMP traps");
		// Setting the field to null makes the next activate create a new receiver. The null check
		// makes a repeated deactivate do nothing.
		if(trapreceiver != null){
			trapreceiver.removeTrapListener(this);
			trapreceiver.stop();
			trapreceiver = null;
		}
	}

	/**
	 * The callback API that is invoked by SNMP engine when an SNMP trap is
	 * received. The method creates a transaction and piggybacks the trap
	 * information with the transaction. The transaction is then submitted to
	 * the AS APIs AS engine, the engine will process the transaction and send
	 * the trap information to the MAP engine for further processing. The method
	 * also sets the flag to immediately return response from SNMP collector for
	 * this transaction.
	 */
	public void receivedTrap(TrapEvent event) {
		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Received a trap in SNMPCollector activity");

		MasterTransaction transaction = null;
		try {
			// If creation fails, whether from congestion or any other exception, the trap is
			// logged at severe with all header fields and dropped. There is no retry.
			transaction = createTransaction(new SNMPCollectorInfo(event, this,this.getShortName()));
		} catch(CongestionException congestionException) {
			//Congestion has occurred in transaction creation, so log the SNMPTrap event on severe level and return.
			myLogger.severe("Congestion occurred while creating transaction in SNMP Collector, discarding map event. " + congestionException);
			myLogger.severe(event.getCommunity() + " " + event.getEnterprise() + " " + event.getRemoteHost() + " " +
				event.getRemotePort() + " " + event.getReqid() + " " + event.getSpecificType() + " " +
				event.getTrapType() + " " + event.getUpTime() + " " + event.getVersion() + " ");

			return;
		} catch(Exception exception) {
			//Transaction creation failed unexpectedly, so log the SNMPTrap event on severe level and return.
			myLogger.severe("Unexpected exception occurred while creating transaction in SNMP Collector, discarding map event. " + exception);
			myLogger.severe(event.getCommunity() + " " + event.getEnterprise() + " " + event.getRemoteHost() + " " +
				event.getRemotePort() + " " + event.getReqid() + " " + event.getSpecificType() + " " +
				event.getTrapType() + " " + event.getUpTime() + " " + event.getVersion() + " ");

			return;
		}
		
		MapEvent aMapEvent = getEventFactory().createEvent();

		int index = 0;
		// Copies variable bindings by index from 0 until getVariable returns null, using each
		// binding's OID as the parameter name.
		while (event.getVariable(index) != null) {
			aMapEvent.addParameter(event.getObjectID(index), event
					.getVariable(index));
			index++;
		}

		aMapEvent.addParameter(COMMUNITY, event.getCommunity());
		aMapEvent.addParameter(ENTERPRISEOID, event.getEnterprise());
		aMapEvent.addParameter(REMOTEHOST, event.getRemoteHost());
		// Numeric header fields are turned into text by string concatenation.
		aMapEvent.addParameter(REMOTEPORT, event.getRemotePort() + "");
		aMapEvent.addParameter(REQUESTID, event.getReqid() + "");
		aMapEvent.addParameter(SPECIFICTYPE, event.getSpecificType() + "");
		aMapEvent.addParameter(TRAPTYPE, event.getTrapType() + "");
		aMapEvent.addParameter(UPTIME, event.getUpTime() + "");
		aMapEvent.addParameter(VERSION, event.getVersion() + "");

		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("MapEvent for SNMP Collector : "+aMapEvent.toString()); 
		// Set before begin, so the front end itself sends the response for this transaction.
		transaction.setResponseSendFromFrontEnd(true);
		transaction.begin(aMapEvent);
		if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("SNMP transaction started.");
		
	}

	@Override
	public String getIdentifier() {
		// Fixed identifier, independent of configuration.
		return "SNMP";
	}


	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		// Builds a new one-element list on each call.
		return Arrays.asList(new SignatureMetaData[] {SNMPCollectorInfo.REQ_SIGNATURE_SNMP_REQUEST_STATE});
	}
	
	/**
	 * Empty method implementation
	 * @param aTransaction
	 */
	public void transactionFailed(Transaction aTransaction) {
		//	does nothing
	}

	/**
	 * Empty method implementation
	 * @param aTransaction
	 */
	public void transactionFinished(Transaction aTransaction) {
		//	does nothing
	}

	/**
	 * Empty method implementation
	 * @param aTransaction
	 */
	public void transactionTimeout(Transaction aTransaction) {
		//	does nothing
	}    
}
