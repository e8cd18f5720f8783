/*
 * Receives RADIUS accounting requests over UDP, turns each into a MapEvent that starts a
 * transaction, and answers with an Accounting-Response once the event comes back for the reply. A
 * UDPReceiver thread queues datagrams, and the RequestReceiver thread takes them, picks the
 * sending host's shared secret, may check the request authenticator, and decodes the attributes
 * into the event and a Session that holds the prepared reply. localProcess later finds that
 * Session under the GL_SID key, completes and sends the reply, and sets a TimeWatcher timer that
 * ends the session. localInitialize must run first; localCleanup stops the threads and drops all
 * sessions.
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.InvalidPacketException;
import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.protocols.udp.UDPReceiver;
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
import cmg.util.timeouthandler.ExpireAction;
import cmg.util.timeouthandler.TimeStamp;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.scapr.profiles.HostProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.scapr.profiles.SCAPCollProfile;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The inbound side (RequestReceiver creating transactions) and the outbound side (localProcess
 * sending replies) both live here; the SessionHandler and the session id stored under GL_SID tie
 * them together.
 */
public final class SCAPRadiusCollector extends AbstractInitialActivity implements MapInput, MapOutput {
    
// Configuration profiles for this activity

    SCAPCollProfile config;
    
    /**
     * Supplies the per-host shared secret table and the raValidation flag, which the
     * RequestReceiver thread reads for each datagram.
     */
    HostProfile hostProfile;
    
// Logger instance for the current activity

    Logger myLogger;
    
    /**
     * Worker that drains the receiver queue; it is created and started at the end of
     * localInitialize and terminated in localCleanup.
     */
    private RequestReceiver requestReceiver;
    
// Instance of JAVA class for calculating the MD5 for authentication of Radius Packet
    
    MessageDigest md;
    /**
     * Event parameter carrying the session id with the NAS suffix that decodePacket appends;
     * localProcess uses it to find the Session again, so both sides must use this same key.
     */
    private static final String GLOBAL_SESSION_ID_KEY = "GL_SID";
    /**
     * Event parameter under which the worker stores the configured senderId of this activity
     * before the transaction begins.
     */
    private static final String SENDER_ID_KEY = "SenderId";
    /**
     * Codes for timeoutValueFrom: localInitialize picks one from the timeoutValue profile string,
     * and getInterimTimeoutToUse switches on it.
     */
    private static final short FROM_PROTOCOL = 0;
    private static final short FROM_APPLICATION = 1;
    private static final short FROM_PROTOCOL_MINUS_DELTA = 2;
    private static final short FROM_PROTOCOL_PLUS_DELTA = 3;
    // Track where the timeout value come from (stored as String in profile) (default is from protocol)
    private short timeoutValueFrom = FROM_PROTOCOL;
    
    
    /**
     * Sends each session's responsePacket through the receiver's socket, so replies leave from the
     * listening port; activate points it at the new socket after a rebind.
     */
    Sender sender;
    
    /**
     * Owns the listening socket and the queue of received datagrams; localCleanup sets it to null,
     * and the worker loop and deactivate both check for that.
     */
    UDPReceiver receiver;
    
    /**
     * Shared by the worker thread, localProcess and both expire actions; sessions are looked up in
     * it by the suffixed session id.
     */
    SessionHandler sessionHandler;
    
    /**
     * Holds the one timer each session keeps in its interimTimeout field; decodePacket removes it
     * for follow-up requests and localProcess adds a new one.
     */
    TimeWatcher timeoutWatcher;
    
    /**
     * Built with systemClockUpdatePeriod and started in localInitialize; it creates every
     * TimeStamp handed to timeoutWatcher.
     */
    private TimeStampFactory timeStampFactory;
    
    private long systemClockUpdatePeriod = 100L;
    
   /**
    * One shared action for all sessions whose reply was final; it removes the session without
    * logging.
    */
   private SessionRemoveAction sessionRemoveAction = new SessionRemoveAction();
    
    /**
     * One shared action for the interim timers; on expiry it logs the session at severe level as
     * timed out and removes it.
     */
    private SessionTimeoutAction sessionTimeoutAction = new SessionTimeoutAction();
    
// Instance of OriginStateId which maintains the Origin-State-Id counter added to the responses
    
    OriginStateId originState;
    
    
    /**
     * localInitialize() - Initializes the activity SCAP-R
     *
     * @throws ActivitySetupException - Thrown when the activity cannot be set up
     */
    @Override
    protected void localInitialize() throws ActivitySetupException {

// Instance of the Logger class which will be used to log messages
        
        myLogger = getLogger();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Activity SCAP-R initialization started.");
        }
        
// Creating the instance of JAVA class MessageDigest for calculating the MD5
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Trying to create MD5 instance for use during authentication of radius packets received.");
        }
        // Setup fails here because md is used by validateRequestAuthenticator and is also handed
        // to every response RadiusPacket.
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new ActivitySetupException("Message Digest MD5 instance could not be created. Reason:" + e.getMessage());
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Reading both the SCAP-R and Host Profile configured for this activity.");
        }
        
// Reading the configurations profiles corresponding to the activity configuration setup by the user
        
        config = (SCAPCollProfile) (Object) getProfile();
        // Unlike config, which is this activity's own profile, the host profile is fetched through
        // getSystem().
        hostProfile = (HostProfile) ((Object) getSystem().getProfile(HostProfile.class));
        
        // If cmg.path.etc is unset or empty the directory falls back to the file separator, so on
        // a Unix-like system the path becomes "//originStateId_<hash>.counter".
        String destDir = System.getProperty("cmg.path.etc");
        if ((destDir == null) || (destDir.length() == 0)) {
            destDir = File.separator;
        }
        // The hash code of the senderId text chooses the file name; for example, a sender id that
        // hashes to 42 gives originStateId_42.counter.
        String origingStateFile = destDir + File.separator + "originStateId_" + config.senderId.getValueAsString().hashCode() + ".counter";
        originState = new OriginStateId(origingStateFile, myLogger);
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Counter for OriginStateId would be maitained in file [" + origingStateFile + "]");
        }
        
// Corresponding to the configuration parameters setting created the SCAP Radius Receiver [listens on the socket for request coming from the client]
        
        receiver = new UDPReceiver(config.port.getIntValue().intValue(), 100,
                config.udpBufferSize.getIntValue().intValue(),
                config.udpQueueSize.getIntValue().intValue());
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(
                    "Created a SCAP Radius(UDP) Receiver at port=" + config.port.getIntValue() + " and socketTimeOut="
                    + "100" + " and udpBufferSize=" + config.udpBufferSize.getIntValue() + " and udpQueueSize="
                    + config.udpQueueSize.getIntValue());
        }
        
        // The socket must be bound before start(); a bind failure aborts setup before any thread
        // of this activity has been started.
        try {
            receiver.initialise();
        } catch (SocketException e) {
            throw new ActivitySetupException("Could not initialize [Thread for receiving the Incoming SCAP-R Request Packets on socket and storing in Queue]." + "Reason:"
                    + e.getMessage());
        }
        receiver.start();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Thread for receiving the Incoming SCAP-R Request Packets on socket and storing in Queue started.");
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("SCAP Radius Receiver initialized and started.");
        }
        
// Creates the instance of Sender Class which sends the SCAP-R response

        sender = new Sender(receiver.getSocket(), myLogger);
        
        // Only logs the mode. The worker reads raValidation again for each datagram instead of
        // caching it here.
        if ((hostProfile.raValidation.getBooleanValue()) && (myLogger.isLoggable(Level.FINER))) {
            myLogger.finer("Request authenticator validation will be performed on each SCAP radius request.");
        }
        
        // The watcher is started before SessionHandler receives it and before the worker exists,
        // so timers can be added as soon as requests arrive.
        timeoutWatcher = new TimeWatcher(myLogger);
        
        timeoutWatcher.start();
        
        // A LEVEL counter named sessions.active under this configuration id, handed to
        // SessionHandler.
        Counter sessionCounter =
                CounterHandler.getInstance().createCounter(getSystem().getConfig().getConfigId(),
                "sessions.active", ValueType.LEVEL, "sessions.active");
        
        
// Creates a  SessionHandler for handling the session requests from the client

        sessionHandler = new SessionHandler(sender, timeoutWatcher, sessionCounter, myLogger);
        
        
// Reads where the interim timeout value of a session should be taken from
        
        String stringTimeoutValueFrom = config.timeoutValue.getValueAsString();

// Any other value keeps the default FROM_PROTOCOL
        
        if (stringTimeoutValueFrom.equals("Application")) {
            timeoutValueFrom = FROM_APPLICATION;
        } else if (stringTimeoutValueFrom.equals("Protocol - delta")) {
            timeoutValueFrom = FROM_PROTOCOL_MINUS_DELTA;
        } else if (stringTimeoutValueFrom.equals("Protocol + delta")) {
            timeoutValueFrom = FROM_PROTOCOL_PLUS_DELTA;
        }
        
        // Started before the worker thread, because localProcess creates timers from it as soon as
        // the first request has been processed.
        timeStampFactory = new TimeStampFactory(systemClockUpdatePeriod);
        
        timeStampFactory.start();
        
        // Started last: once it runs it uses receiver, hostProfile, sessionHandler, sender and
        // timeoutWatcher, so all of these must already exist.
        requestReceiver = new RequestReceiver();
        
        requestReceiver.start();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Thread for processing the Incoming SCAP-R Request Packets started.");
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Activity SCAP-R initialised");
        }
        
    }
    
    
    /**
     * The activate() method will be called to activate the activity. A receiver that deactivate
     * stopped is bound again, and the sender answers from its new socket.
     */
    public void activate() throws ActivitySetupException {
        // isStopped is true after deactivate. The socket is bound again and the sender is switched
        // to it; otherwise the sender would keep the socket from before the stop.
        if (receiver.isStopped()) {
            try {
                receiver.initialise();
            } catch (SocketException e) {
                throw new ActivitySetupException("Could not bind the SCAP-R port again. Reason:" + e.getMessage());
            }
            sender.sendSocket = receiver.getSocket();
        }
        receiver.start();
    }
    
    /**
     * The deactivate() method deactivates the activity by stopping the receiver
     */
    public void deactivate() {
        // myLogger and receiver are still null if this runs before localInitialize, and receiver
        // is null again after localCleanup.
        if ((myLogger != null) && (myLogger.isLoggable(Level.FINER))) {
            myLogger.finer("Trying to deactivate SCAP-Radius F-E.");
        }
        
        // Only the receiver is stopped; the worker thread, the sessions and their timers stay as
        // they are, so activate can resume from here.
        if (receiver != null) {
            receiver.stop();
        }
        if ((myLogger != null) && (myLogger.isLoggable(Level.FINER))) {
            myLogger.finer("Finished deactivating SCAP-Radius F-E.");
        }
    }
    
    /**
     * Handles the event of a transaction that RequestReceiver started. The session is found by
     * GL_SID, the reply is completed from the event and sent, and a timer is chosen that later
     * ends the session. Returns CRITICAL without sending anything when no session matches.
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        /*
         * Sends the response for the session the incoming event refers to.
         */
        MapEvent event = transaction.getEvent();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("MapEvent received for responding back on SCAP-R Activity is : " + event.toString());
        }
        
        // String.valueOf turns a missing parameter into the text "null" instead of throwing, so
        // the lookup simply misses.
        String sessionId = String.valueOf(event.getParameter(GLOBAL_SESSION_ID_KEY));
        Session session = sessionHandler.getSession(sessionId);
        if (session != null) {
            // readEventData sets session.resultCode, which the branch below reads, so it must run
            // before the timer is chosen.
            readEventData(event, session);
            
// Once the data from the mapEvent is read sends the packet using the sender class
            
            sender.sendPacket(session);
            /*
             * A started session that succeeded gets an interim timeout timer,
             * any other session is removed after the remove session period.
             */
            
            if ((session.acctStatusType != 2) && (session.resultCode == 2001)) {
                // An accepted (2001) start or interim request keeps the session for its next
                // interim request. For example, with the protocol source and an interval of 60 in
                // the event, the timer is created with 60000.
                session.interimTimeout = getInterimTimeoutToUse(session.interimInterval, event);
                timeoutWatcher.add(session.interimTimeout, session);
            } else {
                
                // A stop, or any result code other than 2001, keeps the session only for
                // removeSessionPeriod; after that SessionRemoveAction removes it without a timeout
                // log.
                TimeStamp timeStamp = timeStampFactory.createTimeStamp(config.removeSessionPeriod.getIntValue().intValue(), this.sessionRemoveAction);
                session.interimTimeout = timeStamp;
                this.timeoutWatcher.add(timeStamp, session);
            }
        } else {
            // No stored session has this id, so no reply is sent for the event.
            myLogger.severe("The incoming MapEvent refers to an nonexisting sessionId=" + sessionId);
            return ProcessingResults.CRITICAL;
        }
        return ProcessingResults.SUCCESS;
    }
    
    
    /**
     * localCleanup() - Cleans up the activity
     */
    @Override
    protected void localCleanup() {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Started the localCleanup method for SCAP-R");
        }
        // Stopping the receiver first ends the intake. Nulling it makes the worker loop read null
        // instead of taking datagrams, and makes deactivate skip it.
        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Stopped the thread for receiving the Incoming SCAP-R Request Packets on socket and storing in Queue");
        }
        // terminate clears isAlive and interrupts the worker; the field is nulled even when the
        // worker was never created.
        if (requestReceiver != null) {
            requestReceiver.terminate();
        }
        requestReceiver = null;
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Stopped the requestReceiver thread [Thread for processing the Incoming SCAP-R Request Packets].");
        }
        sessionHandler.removeAllSession();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("All sessions have been cleared.");
        }
        
        // The factory and the watcher are stopped after the sessions are cleared, in the reverse
        // of their start order in localInitialize.
        timeStampFactory.stopRunning();
        if (myLogger.isLoggable(Level.FINER)) {
            this.myLogger.finer("SCAP-R TimeStampFactory has stopped");
        }
        
        timeoutWatcher.stopRunning();
        if (myLogger.isLoggable(Level.FINER)) {
            this.myLogger.finer("SCAP-R TimeWatcher has stopped");
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Stopped the SCAP-R Activity cleanly.");
        }
    }
    
    /**
     * Adds the reply attributes taken from the processed event to session.responsePacket and sets
     * session.resultCode. For any request other than Stop (acctStatusType 2) it adds
     * Granted-Service-Unit when every part is present, plus an interim interval taken from the
     * event, or from the request if the event has none. A missing or non-numeric Result-Code
     * becomes 5012 in both the session and the reply, and localProcess then treats the session as
     * failed.
     */
    private void readEventData(MapEvent event, Session session) {
        Object obj = event.getParameter("Result-Code");
        
        if (session.acctStatusType != 2) {
            /*
             * A Stop packet does not get the granted units and interim interval attributes.
             */
            
            RadiusPacketAttr grantedServiceUnitAttr = getGrantedServiceUnitAttr(event);
            // Null means at least one granted parameter was missing or not a number. The reply
            // goes out without this attribute, and getGrantedServiceUnitAttr has already logged
            // which parameters failed.
            if (null != grantedServiceUnitAttr) {
                try {
                    session.responsePacket.addAttribute(grantedServiceUnitAttr);
                } catch (IOException e) {
                    myLogger.severe("Error while adding vendor specific attribute type=3 value="
                            + grantedServiceUnitAttr.toString());
                }
            }
            Object aii_object = event.getParameter("Accounting-Interim-Interval");
            if (aii_object != null) {
                try {
                    // Vendor 10923 type 16 carries the interim interval. The value must parse as
                    // an int, e.g. "300"; otherwise the generic catch only logs and the attribute
                    // is left out.
                    session.responsePacket
                            .addAttribute(new RadiusPacketAttr(10923, 16,
                                    Integer.parseInt(aii_object.toString())));
                } catch (Exception e) {
                    myLogger.severe("Error while adding vendor specific attribute type=16 value="
                            + aii_object.toString());
                }
            } else {
                // Falls back to the interval that handleVendorAttribute decoded from the request;
                // if the request carried none, interimInterval keeps the Session's initial value.
                try {
                    myLogger.warning("Using Accounting-Interim-Interval from the request since it's missing in the event.");
                    session.responsePacket
                            .addAttribute(new RadiusPacketAttr(10923, 16,
                                    (int) session.interimInterval));
                } catch (Exception e) {
                    myLogger.severe("Error while adding vendor specific attribute type=16 value="
                            + session.interimInterval);
                }
            }
        }
        if (obj == null) {
            myLogger.severe("Missing parameter with key=Result-Code");
            
            try {
                // resultCode is set before addAttribute, so localProcess sees the failure code
                // even if adding the attribute throws.
                session.resultCode = 5012;
                session.responsePacket
                        .addAttribute(new RadiusPacketAttr(10923, 15, 5012));
            } catch (IOException e) {
                myLogger.severe("Error while adding vendor specific attribute type=15 value=5012");
            }
        } else {
            String resCode = String.valueOf(obj);
            try {
                // A value such as "2001" parses and is sent as vendor type 15; "abc" goes to the
                // NumberFormatException branch below and becomes 5012.
                session.resultCode = Integer.parseInt(resCode);
                session.responsePacket
                        .addAttribute(new RadiusPacketAttr(10923, 15, session.resultCode));
            } catch (IOException e) {
                myLogger.severe("Error while adding vendor specific attribute type=15 value=" + resCode);
            } catch (NumberFormatException e) {
                myLogger.severe("Parameter with key=Result-Code is not a number. Invalid value=" + resCode);
                
                session.resultCode = 5012;
                try {
                    session.responsePacket
                            .addAttribute(new RadiusPacketAttr(10923, 15, 5012));
                } catch (Exception ex) {
                    myLogger.severe("Error while adding vendor specific attribute type=15 value=" + resCode);
                }
            }
        }
    }
    
    /**
     * Builds the grouped vendor 10923 type 3 attribute from four event parameters. It holds type 4
     * (unit type), a nested type 5 with type 6 (digits) and type 7 (exponent), and type 8
     * (currency code). Each parameter must parse as an int; a missing one reaches Integer.parseInt
     * as the text "null" and fails the same way. Returns null and logs the failed names when any
     * check fails.
     */
    private RadiusPacketAttr getGrantedServiceUnitAttr(MapEvent event) {
        RadiusPacketAttr unitValueAttr = null;
        RadiusPacketAttr attr = null;
        
        int unitDigit;
        int unitExponet;
        int unitType;
        int curencyCode;
        
        List<String> missingAttributes = new ArrayList<String>();
        try {
            // The parsing is nested, so a later value is checked only once the earlier one has
            // parsed; if the digits fail, the exponent is never examined or reported.
            unitDigit = Integer.parseInt(String.valueOf(event.getParameter("Granted-Unit-Digits")));
            try {
                unitExponet = Integer.parseInt(String.valueOf(event.getParameter("Granted-Unit-Exponent")));
                // The inner type 5 group is created only after both the digits and the exponent
                // are known.
                unitValueAttr = new RadiusPacketAttr(5, "");
                unitValueAttr.addGroupedAttr(6, unitDigit);
                
                unitValueAttr.addGroupedAttr(7, unitExponet);
            } catch (NumberFormatException e) {
                missingAttributes.add("Granted-Unit-Exponent");
            }
        } catch (NumberFormatException e) {
            missingAttributes.add("Granted-Unit-Digits");
        }
        // Unit type and currency are only looked at when the unit value group exists; otherwise
        // they are neither checked nor listed as missing.
        if (null != unitValueAttr) {
            try {
                unitType = Integer.parseInt(String.valueOf(event.getParameter("Granted-Unit-Type")));
                
                try {
                    curencyCode = Integer.parseInt(String.valueOf(event.getParameter("Currency-Code")));
                    
                    // The sub-attributes go into the group in this order: unit type, unit value
                    // group, currency code.
                    attr = new RadiusPacketAttr(10923, 3, "");
                    
                    attr.addGroupedAttr(4, unitType);
                    
                    attr.addGroupedAttr(unitValueAttr);
                    
                    attr.addGroupedAttr(8, curencyCode);
                } catch (NumberFormatException e) {
                    missingAttributes.add("Currency-Code");
                }
            } catch (NumberFormatException e) {
                missingAttributes.add("Granted-Unit-Type");
            }
        }
        // Example: digits 100, exponent -2 and a non-numeric Currency-Code log "Could not create
        // the Granted-Service-Unit attribute. Missing Currency-Code", and null is returned.
        if (0 < missingAttributes.size()) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Could not create the ");
            errorMessage.append("Granted-Service-Unit");
            errorMessage.append(" attribute. Missing ");
            for (int i = 0; i < missingAttributes.size(); i++) {
                if (0 < i) {
                    errorMessage.append(", ");
                }
                errorMessage.append(missingAttributes.get(i));
            }
            myLogger.severe(errorMessage.toString());
        }
        return attr;
    }
    
    /**
     * Decodes one vendor 10923 attribute with a type from 0 to 17 into event parameters, stores
     * the values the session needs, and copies some attributes unchanged into the reply. Types 9,
     * 10, 14, 16 and every type handled by the default branch are copied into the response; types
     * 1, 2, 13 and 17 are not.
     */
    void handleVendorAttribute(RadiusPacketAttr attr, MapEvent event, Session currentSession) {
        int type = attr.getType();
        Enumeration<RadiusPacketAttr> enumerator = null;
        // The keys default to the used-unit names. Type 1 swaps them and then falls through, so
        // one decoding path serves both requested and used units.
        String unitTypeKind = "Used-Unit-Type";
        String unitValueKind = "Used-Unit-Value";
        String unitDigits = "Used-Unit-Digits";
        String unitExponent = "Used-Unit-Exponent";
        switch (type) {
            case 1:
                // Requested units use their own keys and are then decoded like used units
                unitTypeKind = "Requested-Unit-Type";
                unitValueKind = "Requested-Unit-Value";
                unitDigits = "Requested-Unit-Digits";
                unitExponent = "Requested-Unit-Exponent";
            case 2:
                enumerator = attr.getSubAttributeIterator();
                while (enumerator.hasMoreElements()) {
                    RadiusPacketAttr subAttr = enumerator.nextElement();
                    
                    switch (subAttr.getType()) {
                        case 4:
                            
                            event.addParameter(unitTypeKind, Integer.valueOf(subAttr.getIntValue()));
                            break;
                        
                        case 5:
                            // Digits (6) and exponent (7) stay 0 when the group lacks them; an
                            // absent exponent makes the value equal to the digits.
                            Enumeration<RadiusPacketAttr> enumUnitValue = subAttr.getSubAttributeIterator();
                            int digits = 0;
                            int exponent = 0;
                            while (enumUnitValue.hasMoreElements()) {
                                RadiusPacketAttr unitValueAttr = enumUnitValue.nextElement();
                                if (unitValueAttr.getType() == 6) {
                                    digits = unitValueAttr.getIntValue();
                                    
                                    event.addParameter(unitDigits, Integer.valueOf(digits));
                                } else if (unitValueAttr.getType() == 7) {
                                    exponent = unitValueAttr.getIntValue();
                                    
                                    event.addParameter(unitExponent, Integer.valueOf(exponent));
                                }
                            }
                            // Calculating the real unit value here not in MapEvent Interpreter
                            
                            exponent = Math.abs(exponent);
                            // The value ends as digits times 0.1 raised to the absolute exponent,
                            // or just digits when the exponent is 0. For example, digits 150 and
                            // exponent -2: value starts at 0.1, one extra loop pass makes 0.01,
                            // and 0.01 * 150 gives about 1.5.
                            double value = 0.1;
                            if (exponent != 0) {
                                for (int u = 0; u < exponent - 1; u++) {
                                    value = value * 0.1;
                                }
                                value = value * digits;
                            } else {
                                value = digits;
                            }
                            
                            // The computed value is stored as a Double alongside the raw digits
                            // and exponent parameters added above.
                            event.addParameter(unitValueKind, new Double(value));
                            break;
                        
                        case 8:
                            // Currency-Code uses the same key for both requested and used units.
                            event.addParameter("Currency-Code", Integer.valueOf(subAttr.getIntValue()));
                            break;
                        
                        default:
                            myLogger.warning("Radius datagram contains unknown subattribute type="
                                    + subAttr.getType()
                                    + " value="
                                    + subAttr.getIntValue()
                                    + " in vendor specific attribute "
                                    + "Used-Service-Unit");
                    }
                }
                break;
            
            // Subscription id sub-attributes 11 (type) and 12 (data) become event parameters, and
            // the whole grouped attribute is also copied into the reply.
            case 9:
                enumerator = attr.getSubAttributeIterator();
                while (enumerator.hasMoreElements()) {
                    RadiusPacketAttr subAttr = enumerator.nextElement();
                    if (subAttr.getType() == 11) {
                        event.addParameter("Subscription-Id-Type", Integer.valueOf(subAttr.getIntValue()));
                    } else if (subAttr.getType() == 12) {
                        event.addParameter("Subscription-Id-Data", subAttr.getStringValue());
                    }
                }
                try {
                    currentSession.responsePacket.addAttribute(attr);
                } catch (IOException e) {
                    myLogger.severe("Problem copying vendor specific attribute " + "Subscription-Id");
                }
                break;
            // Works like type 9, but stores the values under the Additional- keys.
            case 10:
                enumerator = attr.getSubAttributeIterator();
                while (enumerator.hasMoreElements()) {
                    RadiusPacketAttr subAttr = enumerator.nextElement();
                    if (subAttr.getType() == 11) {
                        event.addParameter("Additional-Subscription-Id-Type", Integer.valueOf(subAttr.getIntValue()));
                    } else if (subAttr.getType() == 12) {
                        event.addParameter("Additional-Subscription-Id-Data", subAttr.getStringValue());
                    }
                }
                try {
                    currentSession.responsePacket.addAttribute(attr);
                } catch (IOException e) {
                    myLogger.severe("Problem copying vendor specific attribute "
                            + "Additional-Subscription-Id");
                }
                break;
            // Type 13 needs no session state; its key is looked up in
            // SCAPRadiusAttrTypes.ATTRIBUTE_KEYS by its type number.
            case 13:
                event.addParameter(SCAPRadiusAttrTypes.ATTRIBUTE_KEYS[type], Integer.valueOf(attr.getIntValue()));
                break;
            
            case 14:
                // The record number is kept in the session and also copied into the reply.
                int arn = attr.getIntValue();
                
                event.addParameter("Accounting-Record-Number", Integer.valueOf(arn));
                currentSession.accoutingRecordNumber = arn;
                try {
                    currentSession.responsePacket.addAttribute(attr);
                } catch (IOException e) {
                    myLogger.severe("Problem copying vendor specific attribute "
                            + "Accounting-Record-Number");
                }
                break;
            
            case 16:
                // The session keeps the requested interval. readEventData falls back to it, and
                // the delta timeout modes add the delta to it or subtract the delta from it.
                currentSession.interimInterval = attr.getIntValue();
                
                event.addParameter("Accounting-Interim-Interval", Integer.valueOf((int) currentSession.interimInterval));
                try {
                    currentSession.responsePacket.addAttribute(attr);
                } catch (IOException e) {
                    myLogger.severe("Problem copying vendor specific attribute "
                            + "Accounting-Interim-Interval");
                }
                break;
            case 17:
                
                // The value is only stored; the reply instead gets this activity's own
                // Origin-State-Id attribute from decodePacket.
                currentSession.originState = attr.getIntValue();
                
                event.addParameter("Origin-State-Id", Integer.valueOf(currentSession.originState));
                break;
            
            default:
                
                // Types without their own case, such as 3 or 15, are read as integers under their
                // ATTRIBUTE_KEYS name. Any failure, including a bad index or value, is only
                // logged, and the attribute is copied into the reply either way.
                try {
                    event.addParameter(SCAPRadiusAttrTypes.ATTRIBUTE_KEYS[type], Integer.valueOf(attr.getIntValue()));
                } catch (Exception e) {
                    getLogger()
                            .warning(
                                    "Do not know how to decode VSA Type=[" +
                                    type +
                                    "] having value (as hexadecimal string)  ["
                                    + HelpFunctions.getByteString(attr.getValue()) +
                                    "]. Probably not a supported VSA Type by SCAP-R. therefore skipping this attribute and continuing.");
                }
                try {
                    currentSession.responsePacket.addAttribute(attr);
                } catch (IOException e) {
                    myLogger.severe("Problem copying vendor specific attribute with type "
                            + attr.getType());
                }
        }
    }
    
    
    /**
     * Recomputes the accounting request authenticator as MD5 over the code, identifier and length
     * bytes, sixteen zero bytes in place of the authenticator, the attribute bytes, and the shared
     * secret. It then compares the result byte by byte with bytes 4 to 19 of the datagram. length
     * is the received length, not the buffer size, and must be at least 20. Example: a 44-byte
     * datagram with a 6-byte secret gives a 50-byte input, with the attributes copied from offsets
     * 20 to 43 and the secret at 44.
     */
    boolean validateRequestAuthenticator(byte[] data, int length, String secret) {
        // getBytes uses the platform default charset, so secrets with non-ASCII characters hash
        // according to that charset.
        byte[] secretBytes = secret.getBytes();
        byte[] inputBytes = new byte[length + secretBytes.length];
        
        byte[] zeros = new byte[16];
        
        // The authenticator is calculated over the packet with a zeroed authenticator field followed by the secret
        System.arraycopy(data, 0, inputBytes, 0, 4);
        System.arraycopy(zeros, 0, inputBytes, 4, zeros.length);
        System.arraycopy(data, 4 + zeros.length, inputBytes, 4 + zeros.length, length - 4 - zeros.length);
        System.arraycopy(secretBytes, 0, inputBytes, length, secretBytes.length);
        byte[] calculatedRequestAuth;
        // md is a single shared instance that is also given to the response packets, so update and
        // digest must not interleave with another thread; digest also resets md for its next use.
        synchronized (md) {
            md.update(inputBytes);
            calculatedRequestAuth = md.digest();
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Radius datagram has following calculated request authenticator : "
                    + HelpFunctions.getByteString(calculatedRequestAuth));
        }
        for (int i = 0; i < 16; i++) {
            if (calculatedRequestAuth[i] != data[(i + 4)]) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * Creates the session's next timer with SessionTimeoutAction, choosing its length by
     * timeoutValueFrom. With sessionTimeout 5000 and an interval of 60: Application gives 5000,
     * Protocol - delta gives 55000, Protocol + delta gives 65000, and Protocol gives 60000, taken
     * from the event's interval.
     */
    private TimeStamp getInterimTimeoutToUse(long sessionInterimInterval, MapEvent event) {
        
        TimeStamp timeStamp = null;
        // The profile value is used as is, while the protocol intervals are multiplied by 1000
        // before use.
        long applicationInterimInterval = config.sessionTimeout.getIntValue().intValue();
        
        switch (timeoutValueFrom) {
            case FROM_PROTOCOL: {
                
                //Logs an error if Accounting-Interim-Interval in the mapEvent is not a valid number.
                
                try {
                    // This mode reads the interval from the event, so a value set during
                    // processing wins over the request's. A missing parameter throws from toString
                    // and ends in the catch.
                    timeStamp = timeStampFactory.createTimeStamp(Integer.parseInt(event.getParameter("Accounting-Interim-Interval").toString()) * 1000, this.sessionTimeoutAction);
                } catch (Exception e) {
                    myLogger.severe("Unable to set Accounting-Interim-Interval since it is not a valid number. The session is removed : "
                            + e);
                    // A timer of only 10 lets SessionTimeoutAction remove the session shortly
                    // afterwards, as the log line says.
                    timeStamp = timeStampFactory.createTimeStamp(10L, this.sessionTimeoutAction);
                }
                
            }
            break;
            
            case FROM_APPLICATION: {
                timeStamp = timeStampFactory.createTimeStamp(applicationInterimInterval, this.sessionTimeoutAction);
            }
            break;
            
            case FROM_PROTOCOL_MINUS_DELTA: {
                // sessionInterimInterval comes from the request. If the delta is larger, the
                // length turns negative, e.g. 2 * 1000 - 5000 = -3000.
                timeStamp =
                        timeStampFactory.createTimeStamp(sessionInterimInterval * 1000 - applicationInterimInterval,
                        this.sessionTimeoutAction);
            }
            break;
            
            case FROM_PROTOCOL_PLUS_DELTA: {
                timeStamp =
                        timeStampFactory.createTimeStamp(sessionInterimInterval * 1000 + applicationInterimInterval,
                        this.sessionTimeoutAction);
            }
            break;
        }
        return timeStamp;
    }
    
    /**
     * Used for accepted start and interim sessions; it fires only if decodePacket did not cancel
     * the timer for a follow-up request in time.
     */
    class SessionTimeoutAction implements ExpireAction<Session> {
        
        public SessionTimeoutAction() {
        }
        
        @Override
        public void onExpire(TimeStamp timeStamp, Session sess) {
            SCAPRadiusCollector.this.myLogger.severe("Session " + sess.getLogInfo() + " timed out.");
            SCAPRadiusCollector.this.sessionHandler.removeSession(sess.getSessionID());
        }
    }
    
    /**
     * Ends a session whose reply was final (a stop, or a result other than 2001) once
     * removeSessionPeriod has passed, without any log line.
     */
    class SessionRemoveAction implements ExpireAction<Session> {
        
        public SessionRemoveAction() {
        }
        
        @Override
        public void onExpire(TimeStamp timeStamp, Session sess) {
            SCAPRadiusCollector.this.sessionHandler.removeSession(sess.getSessionID());
        }
    }
    
    /*
     * RequestReceiver class which takes the raw packets from the receiver queue, validates the request authenticator (if required),
     * decodes them to a mapEvent and creates a transaction to forward them into the processing.
     */
    class RequestReceiver extends Thread implements ServiceInitiator {
        
        /*
         * Set false to stop the run method
         */
        
        private volatile boolean isAlive = true;
        
        /**
         * The thread that actually runs this Runnable. start creates it only while it is null, and
         * run clears it on exit.
         */
        private Thread localThread = null;
        
        /**
         * Overrides Thread.start so the work runs on a separate thread named SCAPRRequestReceiver,
         * with this object as its Runnable; a second call while that thread exists starts nothing.
         */
        @Override
        public void start() {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("RequestReceiver.start invoked for creating a separate thread.");
            }
// Creates a thread to keep polling the Queue for DatagramPackets corresponding to Accounting Requests
            
            if (localThread == null) {
                localThread = new Thread(this, "SCAPRRequestReceiver");
                localThread.start();
            }
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Thread with name " + localThread.getName() + " started.");
            }
        }
        
        @Override
        public void run() {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Inside the run method of RequestReceiver. Thread name "
                        + localThread.getName());
            }
            while (isAlive) {
                
                RadiusPacket packet = null;
                // Read into a local once per pass because localCleanup can set receiver to null at
                // any time; with no receiver the pass does nothing and the loop repeats until
                // isAlive is false.
                UDPReceiver currentReceiver = receiver;
                DatagramPacket in = (currentReceiver != null) ? currentReceiver.take() : null;
                
                if (in != null) {
                    InetAddress nasAddr = in.getAddress();
                    int nasPort = in.getPort();
                    // getData returns the whole buffer; the real datagram length is
                    // in.getLength(), which the authenticator check uses.
                    byte[] data = in.getData();
                    try {
                        packet = new RadiusPacket(data);
                        
                        
// A host that the secret table does not list is refused when request authenticators are
// validated, and else gets the secret "secret"
                        
                        Map<String, String> hosts = hostProfile.hostlist.getSecretTable();
                        String secret = hosts.get(nasAddr.getHostAddress());
                        if (secret == null) {
                            if (hostProfile.raValidation.getBooleanValue()) {
                                throw new InvalidPacketException("Host " + nasAddr.getHostAddress()
                                        + " is not defined in the host secret table. Packet is discarded.");
                            }
                            secret = "secret";
                            myLogger.warning("Host "
                                    + nasAddr.getHostAddress()
                                    + " is not defined in the host secret table. Using value 'secret' as shared secret.");
                        }
                        packet.setSecret(secret);
                        
                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("Radius datagram from "
                                    + nasAddr.getHostAddress()
                                    + ":"
                                    + nasPort
                                    + " have following request authenticator : "
                                    + HelpFunctions.getByteString(packet.getAuthenticator()));
                        }
                        // Validation works on the raw buffer rather than the parsed packet, so the
                        // hashed bytes are exactly the ones received.
                        if (hostProfile.raValidation.getBooleanValue()) {
                            if (!validateRequestAuthenticator(data, in.getLength(), secret)) {
                                myLogger.severe("Radius datagram from "
                                        + nasAddr.getHostAddress()
                                        + ":"
                                        + nasPort
                                        + ". The request authenticator does not match the calculated request authenticator. Packet is discarded.");
                                
                                // A failed validation drops the packet with only a log line: no
                                // reply is sent and no transaction is created.
                                packet = null;
                            }
                        }
                    } catch (InvalidPacketException e) {
                        myLogger.severe("Could not create new Radius Packet from the packet just received."
                        + "Reason:"
                        + e.getMessage());
                        packet = null;
                    }
                    if (packet != null) {
                        MasterTransaction transaction = null;
                        try {
                            // The transaction is created before the packet code is checked, so
                            // every branch below must either begin it or terminate it.
                            transaction = createTransaction(new SCAPRRequest(packet, this, getShortName(), nasAddr.getHostAddress()));
                            
                            // Only accounting requests are decoded; a packet with any other code
                            // is logged and dropped without a reply.
                            if (packet.getCode() == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
                                MapEvent event = null;
                                try {
                                    if (myLogger.isLoggable(Level.FINER)) {
                                        myLogger.finer("Received a Radius Accounting Request. Beginning to decode the complete Packet."
                                                + "[Radius Packet ID=" + packet.getId() + "]");
                                    }
                                    event = decodePacket(packet, nasAddr, nasPort);
                                    if (event != null) {
                                        event.addParameter(SCAPRadiusCollector.SENDER_ID_KEY, config.senderId.getValueAsString());
                                        
                                        if (myLogger.isLoggable(Level.FINER)) {
                                            myLogger.finer("MapEvent from the Radius Packet received created and forwarded in system for further processing. [Radius Packet ID="
                                                    + packet.getId() + "]");
                                        }
                                        // begin hands the event over for processing; the reply is
                                        // sent later by localProcess.
                                        transaction.begin(event);
                                    } else {
                                        if (myLogger.isLoggable(Level.FINER)) {
                                            myLogger.finer("Decoding of the package returned null.");
                                        }
                                        // Null means handleSession declined the session, so the
                                        // transaction is ended without an event.
                                        transaction.terminate();
                                    }
                                } catch (Exception e) {
                                    
                                    // Every decode failure ends here and terminates the
                                    // transaction, including the unknown Acct-Status-Type and
                                    // missing Acct-Session-Id cases thrown by decodePacket.
                                    StringBuilder message = new StringBuilder();
                                    message.append("Failed to decode Packet as Radius Packet");
                                    try {
                                        message.append(". Content=[");
                                        message.append(HelpFunctions.getByteString(packet.getData()));
                                        message.append("Reason:");
                                        message.append(e.getMessage());
                                    } catch (IOException e1) {
                                        message.append("and also failed to display the content of this packet, reason:");
                                        message.append(e1.getMessage());
                                        message.append(" Reason for decode failure:");
                                        message.append(e.getMessage());
                                    }
                                    myLogger.severe(message.toString());
                                    transaction.terminate();
                                }
                            } else {
                                myLogger.severe("Received unknown RADIUS packet from " + nasAddr.getHostAddress() + ":" + nasPort +
                                        ". Packet discarded.");
                                transaction.terminate();
                                
                            }
                            
                        } catch (CongestionException e) {
                            myLogger.severe("Current Message is discarded due to congestion."
                            + "Reason:"
                            + e.getMessage());
                            // Under congestion the request still gets a reply: an
                            // Accounting-Response (code 5) with result 3004, sent through a new
                            // session that is never passed to handleSession.
                            RadiusPacket responsePacket = new RadiusPacket(
                                    5, packet.getId(),
                                    packet.getAuthenticator(), packet.getSecret(), md);
                            try {
                                responsePacket.addAttribute(new RadiusPacketAttr(10923, 15, 3004));
                            } catch (IOException e1) {
                                myLogger.severe("Error while adding vendor specific attribute type=15 value=3004");
                            }
                            Session currentSession = sessionHandler.createSession();
                            currentSession.responsePacket = responsePacket;
                            currentSession.host = nasAddr;
                            currentSession.port = nasPort;
                            currentSession.resultCode = 3004;
                            currentSession.acctStatusType = -1;
                            sender.sendPacket(currentSession);
                        }
                    }
                }
            }
            if (SCAPRadiusCollector.this.myLogger.isLoggable(Level.FINER)) {
                SCAPRadiusCollector.this.myLogger.finer("at the end of run method of RequestReceiver. Thread name "
                        + localThread.getName());
            }

// Shutting down if isAlive is false
            
            localThread = null;
        }
        
        /**
         * Clears isAlive and interrupts the worker thread, so the worker leaves its loop the next
         * time it checks the flag.
         */
        public void terminate() {
            isAlive = false;
            localThread.interrupt();
        }
        
        @Override
        public String getIdentifier() {
            return "SCAP Radius";
        }

        /*
         * Decodes the Radius Packet received to a MapEvent and prepares the response of the session.
         * A response is sent back at once when the Acct-Session-Id is missing.
         */
        
        private MapEvent decodePacket(RadiusPacket packet, InetAddress nasAddr, int nasPort)
                throws InvalidPacketException, Exception {
            
            Enumeration<RadiusPacketAttr> attributes = packet.getAttributes();
            
            // createSession only builds the session here; handleSession is called on it once all
            // attributes have been read.
            Session currentSession = sessionHandler.createSession();

// Create the response packet header
            
            
            currentSession.responsePacket =
                    new RadiusPacket(5, packet.getId(), packet.getAuthenticator(),
                    packet.getSecret(), md);
            currentSession.host = nasAddr;
            currentSession.port = nasPort;
            // resultCode 0 and acctStatusType -1 mean not yet set; -1 remains when the request
            // carries no Acct-Status-Type attribute.
            currentSession.resultCode = 0;
            currentSession.acctStatusType = -1;
            
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Decodes packet from " + nasAddr.getHostAddress() + ":" + nasPort + " with content:\n"
                        + HelpFunctions.getRadiusPacketAsString(packet));
            }
            
            // Names the standard attribute, NAS-IP-Address or Called-Station-Id, whose value
            // becomes the session group.
            String sessionGroupingBy = config.sessionGrouping.getValueAsString();
            
            
// Creates a MapEvent for sending the data as an Event in the SCAP Framework for processing and creating the corresponding response.
            
            MapEvent event = getEventFactory().createEvent();
            
            while (attributes.hasMoreElements()) {
                RadiusPacketAttr attr = attributes.nextElement();
                int type = attr.getType();
                // Vendor 10923 attributes with types 0 to 17 go to handleVendorAttribute, which
                // also indexes ATTRIBUTE_KEYS by type; vendor 0 is the standard RADIUS attribute
                // space.
                if (attr.getVendorId() == 10923) {
                    if ((type <= 17) && (type >= 0)) {
                        handleVendorAttribute(attr, event, currentSession);
                    } else {
                        myLogger.warning("Radius datagram from " + nasAddr.getHostAddress() + ":" + nasPort +
                                " contains unknown vendor attribute type=" + type + " | value=" + attr.getStringValue());
                    }
                } else if (attr.getVendorId() == 0) {
                    switch (type) {
                        // Acct-Status-Type is 1 for start, 2 for stop and 3 for interim. Any other
                        // value throws, and the packet is discarded without a reply.
                        case 40:
                            
                            currentSession.acctStatusType = attr.getIntValue();
                            
                            if (currentSession.acctStatusType == 1) {
                                event.addParameter("Acct-Status-Type", "start");
                            } else if (currentSession.acctStatusType == 2) {
                                event.addParameter("Acct-Status-Type", "stop");
                            } else if (currentSession.acctStatusType == 3) {
                                event.addParameter("Acct-Status-Type", "interim");
                            } else {
                                
                                StringBuilder message = new StringBuilder();
                                message.append("Radius datagram from ");
                                message.append(nasAddr.getHostAddress());
                                message.append(":");
                                message.append(nasPort);
                                message.append(". Attribute ");
                                message.append("Acct-Status-Type");
                                message.append(" has unknown or not implemented value ");
                                message.append(currentSession.acctStatusType);
                                message.append(". Packet discarded.");
                                myLogger.severe(message.toString());
                                throw new Exception(message.toString());
                            }
                            break;
                        // The NAS address read here also becomes the suffix of the session id
                        // below.
                        case 4:
                            currentSession.nasIP = attr.getIpAddressAsString();
                            event.addParameter("NAS-IP-address", currentSession.nasIP);
                            if (sessionGroupingBy.equals("NAS-IP-Address")) {
                                currentSession.sessionGroup = currentSession.nasIP;
                            }
                            break;
                        
                        case 44:
                            currentSession.setSessionID(attr.getStringValue());
                            event.addParameter("Acct-Session-Id", currentSession.getSessionID());
                            break;
                        case 30:
                            String value = String.valueOf(attr.getStringValue());
                            event.addParameter("Called-Station-Id", value);
                            if (sessionGroupingBy.equals("Called-Station-Id")) {
                                currentSession.sessionGroup = value;
                            }
                            break;
                        default:
                            SCAPRadiusCollector.this.myLogger.warning("Radius datagram from " + nasAddr.getHostAddress()
                                    + ":" + nasPort + " contains unknown or not implemented attribute type=" + type
                                    + " | value=" + attr.getStringValue());
                    }
                } else {
                    myLogger.warning("Radius datagram from " + nasAddr.getHostAddress() + ":" + nasPort +
                            " contains attribute type=" + type + " | value=" + attr.getStringValue() +
                            " from unknown vendor=" + attr.getVendorId());
                }
            }
            
// The session id is made unique per NAS by appending the NAS IP address
            
            if (currentSession.getSessionID().length() == 0) {
                
                // Without an Acct-Session-Id, the reply carrying result 5002 is sent right here,
                // because localProcess could never find this session. The throw then makes run
                // terminate the transaction.
                StringBuilder message = new StringBuilder();
                message.append("Radius datagram from ");
                message.append(nasAddr.getHostAddress());
                message.append(":");
                message.append(nasPort);
                message.append(" is missing attribute ");
                message.append("Acct-Session-Id");
                try {
                    currentSession.responsePacket
                            .addAttribute(new RadiusPacketAttr(10923, 15, 5002));
                } catch (IOException e) {
                    message.append("Failed to add attribute ResultCode as Unknown session id. The client would not be able to find the resultCode as Session ID missing for this packet.Reason:");
                    message.append(e.getMessage());
                }
                
                if (SCAPRadiusCollector.this.myLogger.isLoggable(Level.FINER)) {
                    SCAPRadiusCollector.this.myLogger.finer("Since session id does not exist or is blank therefore sending a response to client with result code as Session Id missing.");
                }
                sender.sendPacket(currentSession);
                
                throw new Exception(message.toString());
            } else if (currentSession.nasIP == null) {
                currentSession.setSessionID(currentSession.getSessionID() + '#');
            } else {
                currentSession.setSessionID(currentSession.getSessionID() + '#' + currentSession.nasIP);
            }
            // localProcess later looks the session up by this suffixed id.
            event.addParameter(GLOBAL_SESSION_ID_KEY, currentSession.getSessionID());

            
// add a warning if the session grouping is missing
            
            if ((currentSession.sessionGroup == null) || (currentSession.sessionGroup.equals(""))) {
                myLogger.warning("The session grouping is not set for the session. The request have missing or invalid parameter "
                        + sessionGroupingBy + '.');
            }
            
// Adds the originState as a RadiusPacketAttr in all the SCAP Radius response packets
            
            try {
                // This activity's own origin state goes into every reply that reaches this point,
                // after the attributes copied from the request.
                currentSession.responsePacket.addAttribute(originState.attribute);
            } catch (Exception e) {
                myLogger
                        .warning("Could not include the Origin-State-Id attribute in the response.");
            }
            
// Lets the session handler decide whether the request is processed further
            
            try {
                // handleSession decides whether processing continues. On false this method returns
                // null and run terminates the transaction; an exception from it is rethrown
                // wrapped.
                if (!(sessionHandler.handleSession(currentSession))) {
                    return null;
                }
            } catch (Exception e) {
                throw new Exception(e);
            }
            // For interim and stop requests, the stored session's previous timer is cancelled so
            // it cannot fire while this request is processed; localProcess sets a new one.
            if (currentSession.acctStatusType != 1) {
                Session storedSession = sessionHandler.getSession(currentSession.getSessionID());
                if (storedSession != null) {
                    timeoutWatcher.remove(storedSession.interimTimeout);
                }
            }
            return event;
        }
    }
    
// Transaction callbacks need no handling in this activity

    public void transactionFinished(Transaction transaction) {
    }

    public void transactionTimeout(Transaction transaction) {
    }

    public void transactionFailed(Transaction transaction) {
    }

// Signatures supported by this activity
    
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(SCAPRRequest.REQ_SIGNATURE_ACCOUNTING_INTERIM, SCAPRRequest.REQ_SIGNATURE_ACCOUNTING_START, SCAPRRequest.REQ_SIGNATURE_ACCOUNTING_STOP);
    }
}
