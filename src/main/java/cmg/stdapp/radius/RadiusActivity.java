package cmg.stdapp.radius;

import cmg.protocols.radius.InvalidPacketException;
import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusProtocol;
import cmg.protocols.radius.messages.AccessRequest;
import cmg.protocols.radius.messages.AccountingRequest;
import cmg.protocols.radius.messages.RadiusCodeRules;
import cmg.protocols.udp.AAAUDPReceiver;
import cmg.protocols.udp.UDPSender;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.stdapp.radius.model.ResponseModel;
import cmg.stdapp.radius.model.VendorAttribute;
import cmg.util.timeouthandler.ExpireAction;
import cmg.util.timeouthandler.TimeStamp;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles.HostProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles.RadiusEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles.RadiusProfile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RadiusActivity extends AbstractInitialActivity implements MapInput, MapOutput {


	private final CounterHandler theCounters = CounterHandler.getInstance();
	
	/**
     * Default timeout for the listening on the RADIUS request receiving udp socket.
     */
    private static final int SOCKET_TIMEOUT = 100;

    /** The profile instance. */
    private RadiusProfile config;

    /** Receiver of the Access Requests and Accounting Requests on the default RADIUS UDP port. */
    private AAAUDPReceiver receiver;

    /** The stack responsible for sending RADIUS packets on port for example 1812. */
    UDPSender accessSender;

    /** The stack responsible for sending RADIUS packets on port for example 1813. */
    UDPSender accountingSender;

    /** The queue were incoming Access Requests are placed until they are being processed. */
    BlockingQueue<DatagramPacket> udpQueue;

    /** Watcher for the time stamps of the duplicate detection period. */
    TimeWatcher packetTimeoutWatcher;

    /**
     * Discarded packets
     */
    Counter discardedPackets;
    
    Counter errorPackets;
    Counter retransmissionCounter;

/** Table of: Active hosts as keys  and secrets as values.*/
    Map<InetAddress, String> hosts;

    /** The message digest */
    MessageDigest md;
    
    RadiusDecoder radiusDecoder ;
    
    private RadiusEncoder radiusEncoder;

    
    /** Timer for the duplicate detection.
     * Used with the late correlation case. If a certain RADIUS request has already
     * been received and responded, it is stored for this period of time and if
     * the retransmitted packet is received in this time period the response is
     * automatically resent.
     */
    final DuplicationPeriodExpireAction duplicationPeriodExpireAction =
            new DuplicationPeriodExpireAction();
    
    /** Boolean for if duplicate detection is to be used or not. */
    boolean duplicateDetection;

    /** The time to save previous responses if duplicate detection is in use. */
    long duplicateDetectionTime = 3000;

    /** Time stamp factory for timestamp creation. */
    TimeStampFactory timeStampFactory;

    /**
     * Clock update period for the system clock to be used with the time out handling.
     */
    private static final long systemClockUpdatePeriod = 100;

    /**
     * Flag to indicate whether to use direct acknowledgement or not.
     */
    boolean directAck = true;

    /**
     * A table that contains all the RRPair's that are in progress, indexed by the RADIUS correlation
     * ID, created from the client's IP, port, Request-ID and code.
     */
    Map<String, RRPair> currentRequestTable;

 /** Receiver of the incoming RADIUS requests */
    private RequestReceiver myReceiver;
    
    /** The logger for the activity. */
    Logger myLogger;
    
    private HostProfile hostProfile;
    
	private RadiusCodeRules accessRequest = new AccessRequest();
	private RadiusCodeRules accountingRequest = new AccountingRequest();

	@Override
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Initiate the cmg.stdapp.radius.RadiusActivity");
		}
		discardedPackets = theCounters.createCounter(getSystem().getConfig().getConfigId(),"DiscardedPackets",2,ValueType.PEG,"DiscardedPackets");
		errorPackets = theCounters.createCounter(getSystem().getConfig().getConfigId(),"ErrorPackets", 2,ValueType.PEG, "ErrorPackets");
		retransmissionCounter = theCounters.createCounter(getSystem().getConfig().getConfigId(),"Retransmissions", 2,ValueType.PEG, "Retransmissions");
		
		try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new ActivitySetupException(e);
        }
		config = (RadiusProfile) getProfile();
		duplicateDetection = config.duplicateDetection.getBooleanValue();
		duplicateDetectionTime = config.duplicateDetectionTime.getIntValue();

		directAck = config.directAck.getBooleanValue();
		
		try {
            hostProfile = getSystem().getProfile(
                    HostProfile.class);
            hosts= hostProfile.hostlist.getSecretTableBasedOnUniqueHosts();
           } catch (Exception e) {
                throw new ActivitySetupException(e);
            }
		
        
        RadiusEditorProfile editorProfile = getSystem().getProfile(
               RadiusEditorProfile.class);
       
        byte[] fileContent = editorProfile.textEditorString.getValueAsString().getBytes();
        Document protocolDefinition = null;
        try {
            // Read and parse the file
            if (fileContent != null) {
                try {
                    protocolDefinition = ProtocolDefinitionParser.parseFile(fileContent,myLogger);
                } catch (ParserConfigurationException e) {
                    myLogger.severe("Parser configuration error : " + e.getMessage());
                } catch (IOException e) {
                    myLogger.severe("Failed to read file : " + e.getMessage());
                } catch (SAXException e) {
                    myLogger.severe("Failed to parse file : " + e.getMessage());
                }
            }

            // Get the defined base attributes (if any)
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("Trying to get defined radius base attributes");
            List<VendorAttribute> definedAVPs = ProtocolDefinitionParser
                    .getBaseAttributes(protocolDefinition);
            parameterConflictCheck(definedAVPs, false);

            // Get and check the defined vendor attributes (if any)
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("Trying to get defined radius vendor attributes");
            List<VendorAttribute> definedVSAs = ProtocolDefinitionParser
                    .getVendorAttributes(protocolDefinition);
            parameterConflictCheck(definedVSAs, true);
            
            List <ResponseModel> definedResponses =
                    ProtocolDefinitionParser.getResponses(protocolDefinition, definedVSAs, definedAVPs);
            
            if (definedVSAs.size() == 0) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("No vendor AVP defined. No vendor specific attributes will be decoded and encoded.");
            }
            
            if (definedResponses.size() ==0) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("No defined responses for the vendor AVP. No vendor specific attributes will be encoded from MapEvent.");
            }

            // Initiate the decoder and encoder
            radiusDecoder = 
               new RadiusDecoder(
                   hostProfile.raValidation.getBooleanValue(),
                   md, definedVSAs, definedAVPs, getEventFactory(), myLogger);
            radiusEncoder = new RadiusEncoder(
                definedResponses, myLogger);
        
		
		
        	int accessPort = 0;
			if(config.accessPort!=null)
				accessPort = config.accessPort.getIntValue();
			
			//Get the Receiver object.
			receiver = new AAAUDPReceiver(
					accessPort,
					config.port.getIntValue(),
					SOCKET_TIMEOUT,
					config.udpBufferSize.getIntValue(),
					config.udpQueueSize.getIntValue(),myLogger);
			receiver.initialise();

			//Get the blocking queue.
			udpQueue = receiver.getQueue();

			if((accessPort != config.port.getIntValue()) && (accessPort != 0)){
				accessSender = new UDPSender(receiver.getAccessSocket());
			}

			accountingSender = new UDPSender(receiver.getAccountingSocket());
			// With one port, access requests come in on the accounting socket and are answered from it.
			if (accessSender == null) {
				accessSender = accountingSender;
			}

			packetTimeoutWatcher = new TimeWatcher(myLogger);
			packetTimeoutWatcher.start();
			
			//Initialize and start the TimeStampFactory.
			timeStampFactory = new TimeStampFactory(systemClockUpdatePeriod);
			timeStampFactory.start();

			//Table for the ongoing requests.
			currentRequestTable = new Hashtable<String, RRPair>();

			myReceiver = new RequestReceiver();
			myReceiver.start();
				
			
		}catch(Exception e){
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Unable to start Radius activity. Reason:" + e);
			}
			 throw new ActivitySetupException(e.getMessage());
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Local Initialise of Radius activity completed.");
		}

	}

	@Override
	protected void localCleanup() {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Inside Local CleanUp of Radius activity.");
		}
		
		if (myReceiver != null) {
			myReceiver.terminate();
		}
		myReceiver = null; 
		
        MessageFormat form = new MessageFormat(
                "There {0} in the request table.");
         double[] limits = { 0, 1, 2 };
         String[] extensions = { "are no requests", "is 1 request",
                "are {0,number} requests" };
         ChoiceFormat fileform = new ChoiceFormat(limits, extensions);
         form.setFormatByArgumentIndex(0, fileform);

		if (timeStampFactory != null){
			timeStampFactory.stopRunning();
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Radius-Activity TimeStampFactory has stopped");
		}

		if (packetTimeoutWatcher != null){
			packetTimeoutWatcher.stopRunning();
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Radius-Activity TimeWatcher has stopped.");
		}

		if (currentRequestTable != null){
			Object[] dynamicArguments = {new Double(currentRequestTable.size())};

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(form.format(dynamicArguments));
			}
			currentRequestTable.clear();
		}
		
		form.applyPattern("There {0} in the UDP queue.");
         String[] extensionsUdp = { "are no packets",
                 "is 1 unprocessed packet", "are {0,number} unprocessed packets" };
         fileform.setChoices(limits, extensionsUdp);
         form.setFormatByArgumentIndex(0, fileform);

		if (receiver != null){
			Object[] dynamicArgumentsUdp = {new Double(receiver.getQueueSize())};
	
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(form.format(dynamicArgumentsUdp));
			}
			receiver.stop();
			receiver = null;
		}

		if (hosts != null){
			hosts.clear();
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Radius-Activity Local cleanup completed.");
		}

	}

	public void activate() {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Trying to activate Radius Activity. ");
		}
		try {
			if (receiver == null) {
				receiver = new AAAUDPReceiver((config.accessPort.getIntValue()), 
				        config.port.getIntValue(),
				        SOCKET_TIMEOUT,
				        config.udpBufferSize.getIntValue(),
				        config.udpQueueSize.getIntValue(), myLogger);

				receiver.initialise();

		        accountingSender = new UDPSender(receiver.getAccountingSocket());
		        accessSender = ((config.accessPort.getIntValue() != config.port.getIntValue())
		                && (config.accessPort.getIntValue() != 0))
		                ? new UDPSender(receiver.getAccessSocket()) : accountingSender;
			}
			if (udpQueue == null) {
				udpQueue = receiver.getQueue();
			}
			
			if (myReceiver == null) {
				myReceiver = new RequestReceiver();
				myReceiver.start();
			}
		} 
		catch (Exception e) {
			myLogger.severe("Could not activate Radius Activity. Reason : ." + e.getMessage());
			return;
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Successfully activated Radius Activity. ");
		}

	}

	public void deactivate() {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Trying to deactivate Radius F-E.");
		}
		if (receiver != null) {
			receiver.stop();
			receiver=null;
			udpQueue = null;
			accessSender = null;
			accountingSender = null;
		}
		
		if (myReceiver != null) {
			myReceiver.terminate();
			myReceiver = null;
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Successfully de-activated Radius Activity. ");
		}
	}



    /**
     * Adds the attributes of the iterator and all their nested attributes to the map,
     * keyed by attribute name.
     */
    private void addVendorAttributeNames(Map<String,VendorAttribute> names, Iterator<VendorAttribute> iter) {
        while (iter.hasNext()) {
            VendorAttribute subAttribute = iter.next();
            names.put(subAttribute.getName(),subAttribute);
            addVendorAttributeNames(names, subAttribute.getAttributes().values().iterator());
        }
    }


    /**
     * Checks the defined attributes, including their nested attributes, for name and type
     * conflicts with the RADIUS base attributes and with the internal attribute names.
     * 
     * @param definedAttributes 
     *            the list of defined attributes.
     * @param vendorAttributeFlag
     *            true if the list contains vendor specific attributes.
     * @throws Exception if a base attribute conflicts with a RADIUS base attribute.
     */
    public void parameterConflictCheck(List<VendorAttribute> definedAttributes, boolean vendorAttributeFlag) throws Exception {
        // Collect all attribute names, including the nested ones
        Map<String,VendorAttribute> attributeNames = new HashMap<String,VendorAttribute>();
        for (int i = 0; i < definedAttributes.size(); i++) {
            VendorAttribute vendorAttribute = definedAttributes.get(i);
            
         // inner nodes        
            attributeNames.put( vendorAttribute.getName(),vendorAttribute);
         // all leaves in each inner node
            addVendorAttributeNames( attributeNames, vendorAttribute.getAttributes().values().iterator());
        }
        
        // check the vendor or base defined against the other attribute in the protocol.  
        Iterator<VendorAttribute> keysIterator = attributeNames.values().iterator();
        while (keysIterator.hasNext()) {
            VendorAttribute vendorAttribute = keysIterator.next();
            for (int attrIndex = 0; attrIndex < 0xFF; attrIndex++) {
                // compare with each of the base attributes that are not null.
                if (RadiusProtocol.standardAttributes[attrIndex] != null) {
                    // check conflict between the name of the attribute defined from the application 
                    // and the name of the standard attributes.
                    if (RadiusProtocol.standardAttributes[attrIndex].getName().equals(vendorAttribute.getName())) {
                        if (!vendorAttributeFlag) {
                            String msg = "The defined base attribute '"+vendorAttribute.getName() +
                                  " (type=" +vendorAttribute.getType() + ")' " +
                                  "have a name conflict with " +
                                  "the attribute '"+RadiusProtocol.standardAttributes[attrIndex].getName()+" " +
                                  "(type="+RadiusProtocol.standardAttributes[attrIndex].getType() + ")' in the " +
                                  			"RADIUS base protocol.";
                            myLogger.severe(msg);
                            throw new Exception(msg);

                        }
                        myLogger.warning("The vendor specific attribute '"+
                                    vendorAttribute.getName() +"' " +
                                    "have a name conflict with " +
                                    "the attribute '"+RadiusProtocol.standardAttributes[attrIndex].getName()+" " +
                                    "(type="+RadiusProtocol.standardAttributes[attrIndex].getType() + ")' in the " +
                                    "RADIUS base protocol.");
                        
                    } else {
                        // Check type conflict
                        if (!vendorAttributeFlag && RadiusProtocol.standardAttributes[attrIndex].getType() == vendorAttribute.getType()) {
                            String msg =
                                    "The base attribute with type="
                                            + vendorAttribute.getType() 
                                            + " is already defined as '"
                                            + RadiusProtocol.standardAttributes[attrIndex].getName() 
                                            + "' by the application. The RADIUS base attributes with type range 1-"
                                            + 89 + " cannot be overridden.";
                            myLogger.severe(msg);
                            throw new Exception(msg);
                        }
                    }
                }
            }
            internalParameterConflictCheck(vendorAttribute, vendorAttributeFlag);
        } // end for all attributes
    }
    /**
     * Warns if the name of the attribute is one of the internally used attribute names.
     * 
     * @param vendorAttribute
     * @param vendorAttributeFlag
     */
    private void internalParameterConflictCheck(VendorAttribute vendorAttribute, boolean vendorAttributeFlag) {
        // check that the name is not one of the internal attribute names
        if ("Client-Address".equals(vendorAttribute.getName()) ||
                "Client-Port".equals(vendorAttribute.getName()) ||
                "Header-Request-Code".equals(vendorAttribute.getName()) ||
                "Header-Request-Id".equals(vendorAttribute.getName()) ||
                "Sender-Activity".equals(vendorAttribute.getName()) ||
                "Request-Authenticator".equals(vendorAttribute.getName()) )  {
            if (vendorAttributeFlag) {
                myLogger.warning("The vendor specific attribute '"+
                        vendorAttribute.getName() +"' " +
                        "has a name conflict with " +
                        "an internal attribute. Attribute name is used internally.");            

            } else {
                    myLogger.warning("The base attribute '"+vendorAttribute.getName() + "' " +
                            "has a name conflict with " +
                            "an internal attribute. Attribute name is used internally.");
            }
        }
        
    }
    
    /**
     * Check if the received request is a duplicate of an earlier
     *          request.
     *
     * @param rrpair the RRPair to check.
     * @return <code>RRPair</code> if the packet is a duplicate,
     *         otherwise <code>null</code>
     */
    RRPair isDuplicate(RRPair rrpair) {

        String uniqueRequestId = buildCorrelationKey(rrpair);
        
        RRPair existingPair = currentRequestTable.get(uniqueRequestId);
        if (existingPair != null) {
            //Duplicate detected.
            return existingPair;
        }

        return null;
    }

    static String buildCorrelationKey(RRPair rrpair) {
        return  rrpair.getHost().getHostAddress() + ':' + rrpair.getPort() +
        '.' + rrpair.getRequestPacket().getId()  + '.' +
        rrpair.getRequestPacket().getCode();
    }

/**
     * A class extending the <code>ExpireAction</code> for use when the
     * Duplicate detection period (time) expires.
     */
    class DuplicationPeriodExpireAction implements ExpireAction<RRPair> {

        /**
         * Expire method of the ExpireAction for this period.
         *
         * @param time <code>TimeStamp</code> instance that expired.
         * @param param the parameter of this <code>TimeStamp</code>.
         */
        @Override
        public void onExpire(TimeStamp time, RRPair param) {

            String uniqueRequestId = RadiusActivity.buildCorrelationKey(param);
            currentRequestTable.remove(uniqueRequestId);
        }
    }

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		MapEvent event = transaction.getEvent();
		int requestCode = 0;
		try {
            requestCode = Integer.parseInt(event.getParameter("Header-Request-Code").toString());
        } catch (NumberFormatException ex) {
            myLogger.severe("Header-Request-Code is not Integer. Reason: "+ex.getMessage());
        } catch (Exception ex) {
            myLogger.severe("Header-Request-Code not found in map event. Reason:" + ex.getMessage());
        }
		String correlationId = String.valueOf(event.getParameter("Correlation-Id"));
        // check what type of packet we have...
        if (requestCode == RadiusPacket.CODE_ACCOUNTING_REQUEST ) {
        	
        	if (directAck) {
                myLogger.warning("Incoming event is not expected in the 'Direct "
                                + "acknowledge' mode. Remove the incoming connection to the " + getName());
            } else {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(event.toString());
				}

                RRPair rrpair= currentRequestTable.get(event.getParameter("Correlation-Id"));
                if (null == rrpair) {
					myLogger.severe("The incoming event refers to an nonexisting outstanding accounting request=" + correlationId);
					return ProcessingResults.CRITICAL;
                }
                // Set the values in the response
                radiusEncoder.encode(event, rrpair);
                
                try {
                    if (myLogger.isLoggable(Level.FINER)) {
                        try {
                            myLogger.finer(LogmessageBuilder.getSendingPacketMessage(rrpair));
                        } catch (Exception e) {
                            myLogger.severe("Failed to create packet while responding accounting request. Reason : " + e.getMessage() );
                            }
                    }
                    //Create the response packet including the hashes.

                    rrpair.getResponsePacket().prepareResponseAuthenticator(md,
                            rrpair.getRequestPacket().getAuthenticator());

                    // Set the state to RESPONSE_SENT
                    rrpair.setState(2);

                    // Send the response.
					accountingSender.sendPacket(rrpair.getHost(),rrpair.getPort(), rrpair.getResponsePacket().getData());

                    // Timer for duplicated detection, if enabled
                    if (duplicateDetection) {
                        //Use duplicate detection period
                        TimeStamp timeStamp =
                                timeStampFactory.createTimeStamp(duplicateDetectionTime,
                                        duplicationPeriodExpireAction);
                        rrpair.setDuplicateTimeout(timeStamp);
                        packetTimeoutWatcher.add(timeStamp, rrpair);
                    } else{
                        // Duplicate  detection is not to be used.
                    	currentRequestTable.remove(correlationId);
                }

                } catch (IOException e) {
					myLogger.severe("Failed to send packet to " + LogmessageBuilder.getSenderInfo(rrpair) + '.');
					return ProcessingResults.CRITICAL;
                }
            }
        } else {
        	
        	if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(event.toString());
			}
        	
            RRPair rrpair = (RRPair) transaction.getMaster().getRequest().getData();
            if (null == rrpair) {
                myLogger.severe("The incoming event refers to an nonexisting outstanding access request=" + correlationId);
                return ProcessingResults.CRITICAL;
            }
            // Encode
            rrpair.setResponsePacket(new RadiusPacket(requestCode, rrpair.getRequestPacket().getId(),
            		rrpair.getRequestPacket().getAuthenticator(),
            		rrpair.getRequestPacket().getSecret(), md));

            radiusEncoder.encode(event, rrpair);
            try {
	            if (myLogger.isLoggable(Level.FINER)) {
	                try {
	                    myLogger.finer(LogmessageBuilder
	                            .getSendingPacketMessage(rrpair));
	                } catch (Exception e) {
	                    myLogger
	                            .severe("Failed to create packet while responding access request. Reason : " + e.getMessage());
	                    }
	            }
	
	            // Set the state to RESPONSE_SENT
	            rrpair.setState(2);
	
	            // Send the response.
	            accessSender.sendPacket(rrpair.getHost(), rrpair.getPort(), rrpair
	                    .getResponsePacket().getData());
	
	            // Timer for duplicated detection, if enabled
	            if (duplicateDetection) {
	                // Use duplicate detection period
	            	TimeStamp timeStamp = timeStampFactory.createTimeStamp(
	                        duplicateDetectionTime, duplicationPeriodExpireAction);
	                rrpair.setDuplicateTimeout(timeStamp);
	                packetTimeoutWatcher.add(timeStamp, rrpair);
	            } else{
	            	// Duplicate detection is not to be used.
	            	currentRequestTable.remove(correlationId);
	            }		
			} catch (IOException e) {
	            myLogger.severe("Failed to send packet to " + LogmessageBuilder.getSenderInfo(rrpair) + '.');
				return ProcessingResults.CRITICAL;
	        }

        }
        return ProcessingResults.SUCCESS;
	}

	// Receives, validates and dispatches the incoming RADIUS requests.
	
	 class RequestReceiver extends Thread implements ServiceInitiator {
	        
	        /** True if activity is activated.*/
	        private volatile boolean isAlive = true;


	        /**
	         * Creates new instance of this <code>Thread</code> with name RadiusRequestReceiver.
	         */
	        public RequestReceiver() {
	            super("RadiusRequestReceiver");
	        }

	        /**
	         * Run method of this <code>Thread</code>. Responsible for the reception and handling
	         * of the incoming RADIUS Request packets.
	         */
	        @Override
	        public void run() {

	            while (isAlive) {
	                MasterTransaction transaction = null;
	                RRPair request = null;
	                int requestCode=0;
	         
	                try {
	                    //Get the packet.
	                    DatagramPacket in = udpQueue.take();
	                    if (in != null) {

	                        InetAddress nasAddr = in.getAddress();
	                        int nasPort = in.getPort();
	                        byte[] data = in.getData();
	                        String secret = null;

	                        // Check if the address is previously configured (in the hosts table)
	                        if (hostProfile.raValidation.getBooleanValue()) {
	                            secret = hosts.get(nasAddr);
	                            if (secret == null) {
	                                String errstring = nasAddr.getHostAddress();
	                                throw new InvalidPacketException("Unautorized access attempt from: " + errstring);
	                            }
	                        } else {//just accept the sender
	                            secret = "secret";
	                        }

	                        // Decode the received packet.
	                        RadiusPacket packet =new RadiusPacket(data, myLogger);
	                        packet.setSecret(secret);

	                        // Create a new RRPair and put the received packet
	                        // in the request field.
	                        request = new RRPair();
	                        request.setRequestPacket(packet);
	                        request.setHost(nasAddr);
	                        request.setPort(nasPort);

	                        // Check if this is a duplicate request packet, if enabled...
	                        if (duplicateDetection) {
	                            RRPair rrp;
	                            if ((rrp = isDuplicate(request)) != null) {
	                                retransmissionCounter.inc();
	                                if (rrp.getState() == 1) {
	                                    // Request is duplicate, but we haven't responded yet
	                                    // so we just drop the packet.
	                                    if (myLogger.isLoggable(Level.FINER)) {
											myLogger.finer(LogmessageBuilder.getDuplicateMessage(rrp) + " The request is still ongoing, dropping the packet.");
	                                    }
	                                    
	                                    discardedPackets.inc();
	                                    continue;
	                                }
	                                // Duplicate detected, and we have responded, let's
	                                // resend the response.

	                                // Get rid of the time stamp.
	                                packetTimeoutWatcher.remove(rrp.getDuplicateTimeout());
	                                if (request.getRequestPacket().getCode() == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
	                                	accountingSender.sendPacket(rrp.getHost(),rrp.getPort(), rrp.getResponsePacket().getData());

	                                } else if (request.getRequestPacket().getCode() == RadiusPacket.CODE_ACCESS_REQUEST) {
	                                	accessSender.sendPacket(rrp.getHost(),rrp.getPort(), rrp.getResponsePacket().getData());

	                                }
	                                if (myLogger.isLoggable(Level.FINER)) {
	                                    myLogger.finer(LogmessageBuilder
	                                            .getDuplicateMessage(request)
	                                            + " The response is retransmitted.");
	                                }
	                                    
	                                //Set a new time stamp.
	                                TimeStamp timeStamp = timeStampFactory
	                                        .createTimeStamp(duplicateDetectionTime,
	                                                duplicationPeriodExpireAction);
	                                rrp.setDuplicateTimeout(timeStamp);
	                                packetTimeoutWatcher.add(timeStamp, rrp);
	                                    
	                                continue;
	                            }
	                           
	                        }
	                        transaction = createTransaction(new RadiusRequest(request,
	                                this, getShortName()));

	                        //decode packet      
	                        MapEvent event = radiusDecoder.decodePacket(request);

	                        if(event != null){
	                            // Get the request code.
	        		            try {
	        		                requestCode = Integer.parseInt(event.getParameter("Header-Request-Code").toString());
	        		            } catch (NumberFormatException ex) {
	        		                myLogger.severe("Header-Request-Code is not Integer. Reason: "+ex.getMessage());
	        		            } catch (Exception ex) {
	        		                myLogger.severe("Header-Request-Code not found in map event. Reason:" + ex.getMessage());
	        		            }

	                            // Check mandatory radius attributes
	                            try {
	                                checkMandatoryParams(event, requestCode);
	                            } catch (AccountingValidationFailedException e) {                         
	                                errorPackets.inc();
	                                discardedPackets.inc();
	                                transaction.discard();
	                                myLogger.warning("Message discarded since it is invalid. The reason is: "
	                                        + e.getMessage());
	                                continue;
	                            } catch (AccessValidationFailedException accessRejectException) {
	                                errorPackets.inc();
	                                discardedPackets.inc();
	                                // Send Access-Reject
	                                accessSender.sendPacket(request.getHost(), request.getPort(), 
	                                        new RadiusPacket(3,
	                                                request.getRequestPacket().getId(), 
	                                                request.getRequestPacket().getAuthenticator(),
	                                                request.getRequestPacket().getSecret(), md).getData());
	                                
	                                transaction.discard();
	                                myLogger.warning("Access-Rejected since it is invalid. The reason is: "
	                                        + accessRejectException.getMessage());

	                                continue;
	                            }
	                            
	                            if (requestCode == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
	                            	
	        						if (myLogger.isLoggable(Level.FINER)) {
	        							myLogger.finer(LogmessageBuilder.getSenderMessage(request) + "Decoded data: Code=" 
	                                    		+ request.getRequestPacket().getCode() + ", Id=" + request.getRequestPacket().getId());
	        						}
	        						event.addParameter("Sender-Activity", getName());
	        						String correlationID = buildCorrelationKey(request);

	        						if (duplicateDetection && directAck) {
	        							setTimeWatcher(correlationID, request);
	        						}
	        						if (directAck) {
	        							request.setState(2);
	        							accountingSender.sendPacket(request.getHost(), request.getPort(), request.getResponsePacket().getData());
	        						} else {
	        							currentRequestTable.put(correlationID, request);
	        							event.addParameter("Correlation-Id", correlationID);
	        						}
	        						transaction.begin(event);

	        						if (myLogger.isLoggable(Level.FINER)) {
	        							myLogger.finer(LogmessageBuilder.getSenderMessage(request) + " Radius accounting message processed.");
	        						}
    							}
	                            else if(requestCode == RadiusPacket.CODE_ACCESS_REQUEST){
	                            	if(myLogger.isLoggable(Level.FINER)){
	                            		myLogger.finer(LogmessageBuilder.getSenderMessage(request)+"Decoded data: Code=" 
	                                    		+ request.getRequestPacket().getCode() + ", Id=" + request.getRequestPacket().getId());
	                            	}
	                            	event.addParameter("Sender-Activity", getName());
	                            	String correlationID = buildCorrelationKey(request);

	                            	if (duplicateDetection) {
	                            		setTimeWatcher(correlationID, request);
	                            	}
	                            	currentRequestTable.put(correlationID, request);
	                            	event.addParameter("Correlation-Id", correlationID);
	                            	transaction.begin(event);

	                            	if (myLogger.isLoggable(Level.FINER)) {
	                            		myLogger.finer(LogmessageBuilder.getSenderMessage(request) + " Radius access message processed.");
	                            	}
	                            } else {
	                                // Unknown code
	                                errorPackets.inc();
	                                discardedPackets.inc();
	                                transaction.terminate();
	                            }
	                        } else {
	                            //Packet discarded.
	                            errorPackets.inc();
	                            discardedPackets.inc();
	                            transaction.discard();
	                        }
	                        
	                    }

	                } catch (InvalidPacketException e) {
	                    errorPackets.inc();
	                    discardedPackets.inc();
	                    myLogger.warning("Message discarded since it is invalid. :"
	                            + e.getMessage());
	                } catch (CongestionException e) {
	                    errorPackets.inc();
	                    discardedPackets.inc();
	                    myLogger.severe("Message discarded due to congestion.");
	                    try {
	                        request.setState(2);
	                        // The corresponding Access-Reject or Accounting-Response
	                        if (request.getRequestPacket().getCode() == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
	                        	accountingSender.sendPacket(request.getHost(), request.getPort(), 
	                        			new RadiusPacket(5, request.getRequestPacket().getId(), 
	                        					request.getRequestPacket().getAuthenticator(), request.getRequestPacket().getSecret(), md).getData());

	                        } else if (request.getRequestPacket().getCode() == RadiusPacket.CODE_ACCESS_REQUEST) {
	                        	accessSender.sendPacket(request.getHost(), request.getPort(), 
	                        			new RadiusPacket(3, request.getRequestPacket().getId(), 
	                        					request.getRequestPacket().getAuthenticator(), request.getRequestPacket().getSecret(), md).getData());

	                        }
	                    } catch (IOException e1) {
	                        // Don't care
	                    }
	                } catch (IOException e) {
	                    errorPackets.inc();
	                    discardedPackets.inc();
	                    myLogger.severe("Message discarded failed to send response. : " + e);
	                } catch (InterruptedException e) {
	                    if (isAlive) {
	                        myLogger.severe("Unable to get next RADIUS packet. Reason :" +e );
	                    }
	                }
	                
	            }
	            
	        }
	        
	        /**
	         * Checks if the attributes with mandatory rules are present.
	         * 
	         * @param event The event to check for mandatory attributes.
	         * @param code The Radius Code of the packet.
	         * @throws AccountingValidationFailedException if an accounting request is invalid.
	         * @throws AccessValidationFailedException if an access request is invalid.
	         */
	        private void checkMandatoryParams(MapEvent event, int code) throws AccountingValidationFailedException, AccessValidationFailedException {
	            if (code==RadiusPacket.CODE_ACCESS_REQUEST) {
	                short[] attributeRules;

	                attributeRules = accessRequest.getAttributeRules();

	                // Check mandatory attributes
	                for (int i = 0; i < 0xFF; i++) {
	                    if (attributeRules[i] == 3) {
	                        if (event.getParameter(accessRequest.getAttributeName(i)) == null) {
	                            throw new AccessValidationFailedException("The mandatory attribute \""
	                                            + accessRequest.getAttributeName(i)
	                                            + "\" is missing.");
	                        }
	                    }
	                }

	                // Check special cases...
	                if ((event.getParameter("NAS-IP-Address") == null)
	                        && (event.getParameter("NAS-Identifier") == null)) {
	                    throw new AccessValidationFailedException(
	                            "Both of the following attributes are missing: "
	                                    + "NAS-IP-Address, NAS-Identifier"
	                                    + ". At least one must be present.");
	                }

	                if ((event.getParameter("User-Password") == null)
	                        && (event.getParameter("CHAP-Password") == null)
	                        && (event.getParameter("State") == null)) {
	                    throw new AccessValidationFailedException(
	                            "All three of the following attributes are missing: "
	                                    + "User-Password, CHAP-Password, State"
	                                    + ". At least one must be present.");
	                }

	                if ((event.getParameter("User-Password") != null)
	                        && (event.getParameter("CHAP-Password") != null)) {
	                    throw new AccessValidationFailedException(
	                            "Both of the following attributes are present: "
	                                    + "User-Password, CHAP-Password"
	                                    + ". Only one may be present.");

	                }
	            } else if (code == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
	                short[] attributeRules;

	                attributeRules = accountingRequest.getAttributeRules();

	                for (int i = 0; i < 0xFF; i++) {
	                    if (attributeRules[i] == 3) {
	                        if (event.getParameter(accountingRequest
	                                .getAttributeName(i)) == null) {
	                            throw new AccountingValidationFailedException(
	                            		"The mandatory attribute \""
	                                            + accountingRequest
	                                                    .getAttributeName(i)
	                                            + "\" is missing.");
	                        }
	                    }
	                }

	                // Check special cases...
	                if ((event.getParameter("NAS-IP-Address") == null)
	                        && (event.getParameter("NAS-Identifier") == null)) {
	                    throw new AccountingValidationFailedException(
	                            "Both of the following attributes are missing: "
	                                    + "NAS-IP-Address, NAS-Identifier"
	                                    + ". At least one must be present.");
	                }
	            }
	        }

	        /**
	         * Exception indicating that a Radius Access message was invalid.
	         */
	        class AccessValidationFailedException extends Exception {

	            private static final long serialVersionUID = 2879125816431619121L;

	            /**
	             * Creates an instance of class <code>AccessValidationFailedException</code>
	             * containing the reason.
	             * 
	             * @param message
	             *                The reason that the Radius Access parameters was invalid.
	             */
	            AccessValidationFailedException(String message) {
	                super(message);
	            }
	        }

	        /**
	         * Exception indicating that a Radius Accounting message was invalid.
	         */
	        class AccountingValidationFailedException extends Exception {

	            private static final long serialVersionUID = -7681965016277530538L;

	            /**
	             * Creates an instance of class <code>AccountingValidationFailedException</code>
	             * containing the reason.
	             *
	             * @param message
	             *            The reason for the unexpected Accounting message.
	             */ 
	            AccountingValidationFailedException(String message) {
	                super(message);
	            }
	        }
	        
	        private void setTimeWatcher(String correlationID, RRPair rrpair) {

	        	 //Save in the current request table (uses late correlation).
	            currentRequestTable.put(correlationID,rrpair);
	            //And put in the packetTimeoutWatcher.
	            TimeStamp timeStamp = timeStampFactory
	                    .createTimeStamp(duplicateDetectionTime,duplicationPeriodExpireAction);
	            rrpair.setDuplicateTimeout(timeStamp);
	            packetTimeoutWatcher.add(timeStamp, rrpair);            
	        }
	        
	        /**
	         * Method that stops the activity from running. It interrupts the thread (since it
	         * could be waiting on the request queue), and it will be stopped when this Thread checks
	         * the isAlive variable next time.
	         */
	        public void terminate() {
	            isAlive = false;
	            interrupt();
	        }

	        @Override
	        public String getIdentifier() {
	            return "RADIUS";
	        }       

	    } // End class RequestReceiver


	@Override
	public void transactionFinished(Transaction transaction) {
		
	}

	@Override
	public void transactionTimeout(Transaction transaction) {
		
	}

	@Override
	public void transactionFailed(Transaction transaction) {
		
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList(RadiusRequest.REQ_SIGNATURE_ACCESS, 
				RadiusRequest.REQ_SIGNATURE_ACCOUNTING);
	}

	
}
