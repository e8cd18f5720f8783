/*
 * Connects workflow transactions to an SMSC over SMPP. localProcess reads the event's
 * SmsOperation. For Send it builds a message from event parameters, optionally fragments it (none,
 * SAR TLVs or UDH) and submits each part; for Replace or Cancel it sends one request keyed by a
 * fresh correlation id. Every outgoing request registers its transaction in correlationMap before
 * the send. Handler objects then push responses onto responseQueue, where ResponseThreads match
 * them back by correlation key, write the result into the event and resume the transaction.
 * Delivery receipts arriving on the same queue start new transactions through the inner
 * HandleReciepts initiator. localInitialize wires handlers and starts the connection and response
 * threads, which publish the session through setSmpp; localCleanup stops them.
 */
package cmg.stdapp.smpp.smppBackEnd;

import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.BaseSystemHelper;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.smpp.IEFinder;
import cmg.stdapp.smpp.InformationElement;
import cmg.stdapp.smpp.SmppCommonHelper;
import cmg.stdapp.smpp.decoder.DeliverSMDecoder;
import cmg.stdapp.smpp.decoder.MessageDecoder;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smpp.smppBackEnd.profiles.SmppBackendProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import ie.ncl.msg.Address;
import ie.ncl.msg.BinaryMessage;
import ie.ncl.msg.Message;
import ie.ncl.msg.MessageException;
import ie.ncl.msg.TextMessage;
import ie.ncl.sms.dcs.DataCodingScheme;
import ie.ncl.sms.dcs.GsmAlphabetEncoding;
import ie.ncl.sms.gsm.GsmEncoder;
import ie.ncl.sms.gsm.ProtocolIdentifier;
import ie.ncl.sms.gsm.TypeOfAddress;
import ie.ncl.sms.gsm.UDHMessage;
import ie.ncl.sms.gsm.UserDataHeader;
import ie.ncl.sms.smpp.MessageSettings;
import ie.ncl.sms.smpp.SMSException;
import ie.ncl.sms.smpp.Smpp;
import ie.ncl.sms.smpp.SmppConnection;
import ie.ncl.sms.smpp.tlv.AdditionalBytes;
import ie.ncl.sms.smpp.tlv.TLVParameter;
import ie.ncl.sms.smpp.tlv.TLVType;
import ie.ncl.util.bin.Bytes;
import ie.ncl.util.bin.LicenseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SmppBackend is an asynchronous activity that submits, replaces and cancels
 * short messages over an SMPP connection to an SMSC and starts transactions
 * for received delivery receipts.
 * 
 */

public final class SmppBackend extends AbstractAsynchronousActivity implements MapInput, MapOutput
{
    /**
     * Live SMPP session: null until the connection thread calls setSmpp, and null again after
     * cleanup. localProcess treats null as not connected (result code 2).
     */
    private Smpp smpp;
    /**
     * Profile default in seconds, used when the event has no usable validity_period; a result of 0
     * means no expiry attribute is set on the message.
     */
    private int validityPeriod = 0; // relative
    private String host = "";
    private int port = 0;
    private String sysId = "";
    private String sysType = null;
    private String password = "";
    private SendResponseHandler sendResponse = new SendResponseHandler();
    private BindResponseHandler bindResponse;
    private final ConnectionErrorHandler connectionError = new ConnectionErrorHandler();
    private final ReiceverHandler recieverHandler = new ReiceverHandler();
    private final ReplaceHandler replaceHandler = new ReplaceHandler();
    private final CancelHandler cancelHandler = new CancelHandler();
    /**
     * Last correlation id issued by createCorrelationId; starting from 0, the first id handed out
     * is 1.
     */
    private long msgId;
    private boolean useDeliveryReciept;
    private int automaticLinkCheckTimeout;
    private String bindAddress;
    private String bindMode;
    private boolean use7Bit = false;
    /**
     * Validity seconds of the message currently being built. It is written by
     * setValidityPeriodInMessage and read later by copyMessage to decide whether the expiry is
     * copied, so both calls must happen inside the same synchronized createAndSendMsg call.
     */
    private int relativeSeconds = 0;
    private int smscResponseTimeout;
    private int smscReconnectionTimer;
    /**
     * Holds responses and delivery receipts produced by the handler callbacks. addToResponseQueue
     * fills it and the ResponseThreads drain it; every add and drain synchronizes on this list.
     */
    private final List<Extmsg> responseQueue = new Vector<Extmsg>(100, 10);
    /**
     * Maps a correlation key to the waiting transaction. Submit parts use "id_part" strings built
     * in sendMessage; replace and cancel use the bare Long id. Entries leave the map when their
     * response is handled or when the send fails.
     */
    private final Map<Object, TotalTransactions> correlationMap = new ConcurrentHashMap<Object, TotalTransactions>();
    private ConnectionThread connectionThread = null;
    private int smscMaximumNumberOfRetries;
    private int smscUnackQueueSize;
    /**
     * Bind TON and NPI exposed through getTonCode and getNpiCode; initialization substitutes 2 and
     * 1 when the profile value is not recognised.
     */
    private int bindTON = 0;
    private int bindNPI = 0;

    private ResponseThread[] responseThreads;
    private HandleReciepts handleReciept;

    // static objects created for the SignatureMetaData interface for the class.
    private static final SignatureMetaData SUBMIT_SM = new BasicRequestSignature(
        "SubmitSM", "Submit SM. ", Integer.valueOf(0), "Submit_SM");
    private static final SignatureMetaData CANCEL_SM = new BasicRequestSignature(
        "CancelSM", "Cancel SM. ", Integer.valueOf(1), "Cancel_SM");
    private static final SignatureMetaData REPLACE_SM = new BasicRequestSignature(
        "ReplaceSM", "Replace SM. ", Integer.valueOf(2), "Replace_SM");
    private static final SignatureMetaData DELIVER_SM = new BasicRequestSignature(
        "DeliverSM", "Deliver SM. ", Integer.valueOf(3), "Deliver_SM");
    public static final String QUEUE_FULL = "SMSC Queue full";
    private SmppConnection smppConnection = new SmppConnection();
    private int fragmentSize = 256;
    private String fragmentationType = "None";
    /**
     * Fragment reference shared by SAR and UDH modes. SAR pre-increments, giving 1..256; UDH
     * post-increments, giving 0..255. Both reset it to 0 once it reaches 256.
     */
    private int seqNum = 0;
    private boolean ucs2Encoding = false;
    boolean smppEnhancementsLicensePresent = false;

    protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

    private Logger communicationLogger;
    private Logger workflowLogger;
    private Logger initializationAndCleanupLogger;
    private Logger messageProcessingLogger;

    /**
     * Reads the SmppBackendProfile into fields and points every handler back at this instance. It
     * then makes one connection attempt and starts the connection thread and the response threads.
     * Any failure while reading the configuration is rethrown as an ActivitySetupException
     * carrying only the original message.
     */
    @Override
    public final void localInitialize() throws ActivitySetupException
    {
        // Number of responders to be forked.
        int numOfRespThreads = 5;
        try
        {
            // Get the loggers of the sub components.
            this.initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
            this.messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
            this.communicationLogger = getLogger(SubComponent.Communication);
            this.workflowLogger = getLogger(SubComponent.Workflow);

            this.initializationAndCleanupLogger.info("Initialization of SMPPBackEnd");
            // The bind handler needs the communication logger, so it is created here rather than
            // where it is declared like the other handlers.
            this.bindResponse = new BindResponseHandler(this.communicationLogger);
            // Receipt transactions started by this initiator use the same BaseSystem, and so the
            // same activity name and out connections, as this activity.
            this.handleReciept = new HandleReciepts(getSystem());
            final SmppBackendProfile config = getSystem().getProfile(
                SmppBackendProfile.class);

            this.validityPeriod = config.validtyPeriod.getIntValue();
            this.host = config.host.getValueAsString();
            this.port = config.port.getIntValue();
            this.sysId = config.sysId.getValueAsString();
            // sysType stays null when the profile has no sysType entry.
            this.sysType = config.sysType != null ? config.sysType.getValueAsString() : this.sysType;
            this.password = config.password.getValueAsString();
            this.useDeliveryReciept = config.devReciept.getBooleanValue();
            this.smscReconnectionTimer = config.smscReconnectionTimer.getIntValue();
            this.bindAddress = config.sourceNumber.getValueAsString();
            this.bindMode = config.bindMode.getValueAsString();
            this.fragmentSize = config.fragmentSize.getIntValue();
            this.fragmentationType = config.fragmentationType.getValueAsString();
            // Any value other than exactly "SAR" or "UDH" (case sensitive) becomes "None", so
            // createAndSendMsg only ever meets these three values.
            if (!this.fragmentationType.equals("SAR")
                && !this.fragmentationType.equals("UDH"))
            {
                this.fragmentationType = "None";
            }
            numOfRespThreads = config.responseThreads.getIntValue();
            this.bindTON = SmppCommonHelper.getTon(config.typeOfNumber.getValueAsString());
            final String encodingType = config.encodingType.getValueAsString();
            // getTon returns -1 for an unrecognised type-of-number string, and the bind then uses
            // TON 2. NPI below falls back to 1 the same way.
            if (this.bindTON == -1)
            {
                this.bindTON = 2;
            }
            this.bindNPI = SmppCommonHelper.getNpi(config.numericPlanIndicator.getValueAsString());
            if (this.bindNPI == -1)
            {
                this.bindNPI = 1;
            }
            this.automaticLinkCheckTimeout = config.automaticLinkCheckTimeout.getIntValue();
            this.smscResponseTimeout = config.smscResponseTimeout.getIntValue();
            this.smscMaximumNumberOfRetries = config.smscRetryLimit.getIntValue();
            this.smscUnackQueueSize = config.smscUnackRequests.getIntValue();
            this.connectionError.setSmpp(this, this.communicationLogger);
            this.supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
            // Check for the support system license
            if (!SupportSystemType.checkSupportSystemLicense(
                this.supportSystemType, false) && !getSystem().getConfig().isProtected())
            {
                throw new ActivitySetupException(
                    "Failed to get License for " + this.supportSystemType
                        + "in Activity " + getName());
            }

            // The price counter type is a superclass field. It is derived from the support system
            // with the "tps" key, so it must be set after supportSystemType.
            this.priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(
                this.supportSystemType, "tps");

            // "GSM" selects the GSM default alphabet and is the only encoding that reads the 7-bit
            // packing flag. ISO-LATIN-1 and US-ASCII only change the connection's default
            // alphabet. UCS-2 leaves the alphabet unchanged but makes createMessage replace data
            // coding 0 with 8. Any other value keeps the connection defaults.
            if ("GSM".equals(encodingType))
            {
                this.use7Bit = config.sevenbitPacking.getBooleanValue();
                this.smppConnection.setDefaultAlphabetEncoding("GSM");
            }
            else if ("ISO-LATIN-1".equals(encodingType))
            {
                this.smppConnection
                    .setDefaultAlphabetEncoding("ISO8859_1");
            }
            else if ("US-ASCII".equals(encodingType))
            {
                this.smppConnection
                    .setDefaultAlphabetEncoding("ASCII");
            }
            else if ("UCS-2".equals(encodingType))
            {
                this.ucs2Encoding = true;
            }
            this.smppConnection.setReconstructGsm0340Pdus(false);
            // The receiver handler shares the same SmppConnection whose encoding settings are
            // configured above.
            this.recieverHandler.setSmppConnection(this.smppConnection);
            this.recieverHandler.setSmpp(this);
            this.cancelHandler.setSmpp(this, this.messageProcessingLogger);
            this.replaceHandler.setSmpp(this, this.messageProcessingLogger);
            this.sendResponse.setSmpp(this, this.messageProcessingLogger);
        }
        catch (final Exception e)
        {
            throw new ActivitySetupException(e.getMessage());
        }
        // Created after the whole configuration is read, because the thread reads host, port,
        // credentials and timers through this class's getters.
        this.connectionThread = new ConnectionThread(this, this.communicationLogger);

        try
        {
            // A first connection attempt runs on the initializing thread. Only a LicenseException
            // aborts setup; any other failure is left to the connection thread started below, so
            // initialization can finish without a session.
            this.connectionThread.initializeSMPP();
        }
        catch (final LicenseException io)
        {
            throw new ActivitySetupException(io.getMessage());
        }
        catch (final Exception e)
        {
            // Ignored; the connection thread started below keeps
            // trying to connect.
        }
        try
        {
            // Start the Thread for dequing for connection
            final Thread executorThread = new Thread(this.connectionThread);
            executorThread.start();

            // Start the Threads for dequing sent messages
            this.responseThreads = new ResponseThread[numOfRespThreads];
            for (int i = 0; i < numOfRespThreads; i++)
            {
                this.responseThreads[i] = new ResponseThread();
                this.responseThreads[i].start();
            }
        }
        catch (final Exception e)
        {
            throw new ActivitySetupException(e.getMessage());
        }
    }

    /**
     * Drops pending responses and correlations, resets the fragment reference, stops the response
     * threads and the connection thread, then closes and shuts down the session. smpp ends up null
     * even if close or shutdown throws, so any later localProcess reports not connected. It relies
     * on localInitialize having created responseThreads and connectionThread.
     */
    @Override
    protected void localCleanup()
    {
        /* initializing our response queue */
        this.responseQueue.clear();
        this.correlationMap.clear();

        /* reset sequence number to zero */
        this.seqNum = 0;

        /* Shutting down Response Threads */
        for (int i = 0; i < this.responseThreads.length; i++)
        {
            this.responseThreads[i].terminate();
        }

        if (this.initializationAndCleanupLogger.isLoggable(Level.FINER))
        {
            this.initializationAndCleanupLogger.finer("Closing down the SMPP connection");
        }
        this.connectionThread.stopRunning();
        if (this.smpp != null)
        {
            try
            {
                this.smpp.close();
                this.smpp.shutdown();
                this.smpp = null;

            }
            catch (final Exception e)
            {
                this.initializationAndCleanupLogger.severe("Error while shutting down the SMPP stack. "
                            + e.getMessage());
            }
            finally
            {
                this.smpp = null;
            }
        }
    }

    /**
     * Dispatches on SmsOperation: "Send", "Replace" or "Cancel", case sensitive. SUCCESS only
     * means the request was handed to the SMPP stack; a ResponseThread resumes the transaction
     * when the response arrives. Code 1 marks missing input or an unknown operation, code 2 means
     * not connected, and send failures carry their MessageStoreException code. A null event
     * returns SUCCESS without sending anything.
     */
    @Override
    protected ProcessingResults localProcess(final Transaction transaction)
    {
        short resultCode = 0;
        String resultDesc = "Ok";

        final MapEvent myEvent = transaction.getEvent();
        if (myEvent != null)
        {
            // String.valueOf turns a missing parameter into "null", which falls through to the
            // unknown-operation branch.
            final String smsOperation = String.valueOf(myEvent.getParameter("SmsOperation"));

            if (this.smpp != null)
            {
                if ("Send".equals(smsOperation))
                {
                    try
                    {
                        // A false return covers a missing address or text, a missing secure
                        // payload and an oversized user data header, all reported with this one
                        // description.
                        if (!createAndSendMsg(myEvent, transaction))
                        {
                            resultCode = 1;
                            resultDesc = "One of the following parameter was missing :destination_addr or SmsText or source_addr";
                            myEvent.addParameter("SmppResultCode",
                                Short.valueOf(resultCode));
                            myEvent.addParameter("SmppResultDesc",
                                resultDesc);
                        }
                    }
                    catch (final MessageStoreException e)
                    {
                        resultCode = e.getResultCode();
                        resultDesc = e.getResultDesc();
                        myEvent.addParameter("SmppResultCode",
                            Short.valueOf(resultCode));
                        myEvent.addParameter("SmppResultDesc",
                            resultDesc);
                    }
                }// end of send or (if it is not send then) extract params for
                 // replace or cancel from map event
                else if ("Replace".equals(smsOperation))
                {

                    // The SMSC id comes from sm_default_msg_id. A ResponseThread writes that same
                    // parameter after a submit, so a later transaction can replace or cancel an
                    // earlier message.
                    final Object smscIdParam = myEvent.getParameter("sm_default_msg_id");
                    final String smscId = smscIdParam != null ? String.valueOf(smscIdParam) : null;
                    if (checkSmsId(smscId, myEvent))
                    {
                        try
                        {
                            replace(smscId, myEvent, transaction);
                        }
                        catch (final MessageStoreException e)
                        {
                            resultCode = e.getResultCode();
                            resultDesc = e.getResultDesc();
                            myEvent.addParameter("SmppResultCode",
                                Short.valueOf(resultCode));
                            myEvent.addParameter("SmppResultDesc",
                                resultDesc);
                        }
                    }
                    else
                    {
                        // checkSmsId has already written the result parameters to the event, so
                        // only the local code and text are set here, for the log line and the FAIL
                        // result.
                        resultCode = 1;
                        resultDesc = "Missing smsID, Could not perform Replace";
                    }
                }
                else if ("Cancel".equals(smsOperation))
                {
                    final Object smscIdParam = myEvent.getParameter("sm_default_msg_id");
                    final String smscId = smscIdParam != null ? String.valueOf(smscIdParam) : null;
                    if (checkSmsId(smscId, myEvent))
                    {
                        try
                        {
                            cancel(smscId, myEvent, transaction);
                        }
                        catch (final MessageStoreException e)
                        {
                            resultCode = e.getResultCode();
                            resultDesc = e.getResultDesc();
                            myEvent.addParameter("SmppResultCode",
                                Short.valueOf(resultCode));
                            myEvent.addParameter("SmppResultDesc",
                                resultDesc);
                        }
                    }
                    else
                    {
                        resultCode = 1;
                        resultDesc = "Missing smsID, Could not perform Cancel";
                    }
                }
                else
                {
                    resultCode = 1;
                    resultDesc = "Unknown sms operation.";
                    myEvent.addParameter("SmppResultCode", Short.valueOf(resultCode));
                    myEvent.addParameter("SmppResultDesc",
                        resultDesc);
                }
            }
            else
            {
                resultCode = 2;
                resultDesc = "Not connected. Unable to send message.";
                myEvent.addParameter("SmppResultCode", Short.valueOf(resultCode));
                myEvent.addParameter("SmppResultDesc",
                    resultDesc);
            }
        }
        // Any non-zero code is logged and fails the transaction at once; no response is awaited
        // for it.
        if (0 != resultCode)
        {
            this.messageProcessingLogger.severe(
                new StringBuilder()
                    .append("Transaction on SmppBE failed to be sent out. Failing with [")
                    .append("SmppResultCode").append("=")
                    .append(resultCode).append("] and [")
                    .append("SmppResultDesc").append("=")
                    .append(resultDesc).append("]")
                    .toString());
            return ProcessingResults.FAIL;
        }
        else
        {
            return ProcessingResults.SUCCESS;
        }
    }

    /**
     * Any non-null id passes. For null it logs and writes code 1 with a cancel-worded description
     * to the event; the Replace branch gets the same description.
     */
    private boolean checkSmsId(final String smsId, final MapEvent theEvent)
    {
        if (smsId != null)
        {
            return true;
        }
        else
        {
            this.messageProcessingLogger.severe("Missing smsID, Could not perform Cancel");
            theEvent.addParameter("SmppResultCode", Short.valueOf((short) 1));
            theEvent.addParameter("SmppResultDesc",
                "Missing smsID, Could not perform Cancel");
            return false;
        }
    }

    // Retrieve data from the map event and create a message of type
    // ie.ncl.msg.Message with payload, Addresses,DCS,ServiceType,VP
    private MessageBlock createMessage(final MapEvent theEvent, final int securedHeader)
    {
        // securedHeader is the value from IEFinder.getSecuredHeader, -1 when none was found;
        // anything above -1 selects binary secure-payload mode. A null event or missing content
        // returns null, which createAndSendMsg turns into result code 1.
        if (theEvent == null)
        {
            return null;
        }
        String messageText = null;
        Object parameter = theEvent.getParameter("destination_addr");
        final MessageBlock messageBlk = new MessageBlock();
        // Destination defaults to TON 1 and NPI 1. If destination_addr is missing, getAddress only
        // logs it and the message is built with a null destination.
        final Address destinationAddress = getAddress(
            theEvent, "destination_addr",
            "dest_addr_ton", "dest_addr_npi",
            1, 1);

        int dataEncoding = 0;
        parameter = theEvent.getParameter("data_encoding");
        // Only an Integer instance is accepted, so a string such as "8" in the event leaves
        // dataEncoding at 0.
        if (parameter != null && parameter instanceof Integer)
        {
            dataEncoding = (Integer) parameter;
        }
        // Example: with a UCS-2 profile and no data_encoding, the scheme becomes 8; an explicit
        // non-zero value from the event is kept as given.
        if (this.ucs2Encoding && dataEncoding == 0)
        {
            dataEncoding = 8;
        }

        this.messageProcessingLogger.log(Level.FINER, "Data Coding Scheme in the message is set to "
            + dataEncoding);
        Message message = null;
        // Secure mode requires CP_01_Payload to be a byte array. SecureUserDataHeader wraps it,
        // its data() becomes the binary body, and the header object is kept so createAndSendMsg
        // puts it first in the user data header.
        if (securedHeader > -1)
        {
            byte[] data = null;
            parameter = theEvent.get("CP_01_Payload");
            if (parameter == null)
            {
                this.messageProcessingLogger
                    .log(Level.SEVERE,
                        "CP_01_Payload"
                            + " missing in the map-event.");
                return null;
            }
            else
            {
                data = (byte[]) parameter;
            }
            messageBlk.setIsShortMsg(true);
            final SecureUserDataHeader sudh = new SecureUserDataHeader(securedHeader, data);
            messageBlk.setSecuredUserHeader(sudh);
            data = sudh.data();
            message = new BinaryMessage(destinationAddress, data);
            this.messageProcessingLogger.log(Level.FINER, "Message is set using parameter-"
                + "CP_01_Payload" + ". Data-"
                + new Bytes(data).hexString());
        }
        else
        {
            // The text is taken from short_message first, then message_payload, then SmsText. Only
            // message_payload clears shortMsg, which makes sendMessage carry the bytes in TLV 1060
            // instead of the short message field.
            parameter = theEvent.getParameter("short_message");
            if (parameter != null)
            {
                messageText = String.valueOf(parameter);
                messageBlk.setIsShortMsg(true);
                this.messageProcessingLogger.log(Level.FINER,
                    "Setting Message using " + "short_message" + " parameter = "
                        + messageText);
            }
            else
            {
                parameter = theEvent.getParameter("message_payload");
                if (parameter != null)
                {
                    messageText = String.valueOf(parameter);
                    messageBlk.setIsShortMsg(false);
                    this.messageProcessingLogger.log(Level.FINER,
                        "Setting Message using " + "message_payload" + ". Payload ="
                            + messageText);

                }
                else
                {
                    parameter = theEvent.getParameter("SmsText");
                    if (parameter == null)
                    {
                        this.messageProcessingLogger.log(
                            Level.SEVERE, "short_message" + ", "
                                + "message_payload" + " and "
                                + "SmsText" + " not found in the Map-Event."
                                + " Atleast one of them should be present.");
                        return null;
                    }
                    else
                    {
                        messageText = String.valueOf(parameter);
                        messageBlk.setIsShortMsg(true);
                        this.messageProcessingLogger.log(Level.FINER,
                            "Setting short message using " + "SmsText"
                                + ". Message =" + messageText);
                    }
                }
            }
            message = new TextMessage(destinationAddress, messageText);
        }

        // Source defaults are TON 2 and NPI 1, unlike the destination's 1 and 1.
        final Address sourceAddress = getAddress(
            theEvent, "source_addr",
            "source_addr_ton", "source_addr_npi",
            2, 1);
        message.setSource(sourceAddress);
        if (message == null)
        {
            return null;
        }
        // dataEncoding
        message.putAttribute("sms.DataCodingScheme", new DataCodingScheme(
            dataEncoding));

        // Each optional setter below acts only when its event parameter is present, so absent ones
        // leave the message without that attribute.
        setServiceType(theEvent, message);
        setValidityPeriodInMessage(theEvent, message);
        // The receipt flag is stored in the block, not on the message; createAndSendMsg applies it
        // with setRegistered to every converted part.
        messageBlk.setDeliveryReceipt(getDeliveryReceipt(theEvent));
        setProtocolIdInMessage(theEvent, message);

        final MessageSettings messageSettings = new MessageSettings();
        // Ports become TLV 523 (destination_port) and TLV 522 (source_port). For example
        // destination_port "2948" adds TLV 523 with value 2948, while a non-numeric value is
        // logged and skipped.
        setPortInMessage(theEvent, messageSettings,
            "destination_port", 523);
        setPortInMessage(theEvent, messageSettings, "source_port",
            522);
        messageBlk.setMessage(message);
        messageBlk.setMessageSettings(messageSettings);
        return messageBlk;
    }

    /**
     * Builds an Address from the named parameter, taking TON and NPI from their own parameters or
     * from the given defaults. A value of -1 for either one omits the TypeOfAddress attribute.
     * Non-numeric TON or NPI throws NumberFormatException out through createMessage, which
     * createAndSendMsg reports as code 2. A missing address is logged and null is returned.
     */
    private Address getAddress(final MapEvent theEvent, final String paramAddrName,
        final String paramTONName, final String paramNPIName, final int defaultTON,
        final int defaultNPI)
    {
        Address address;
        Object parameter;
        Object obj;
        parameter = theEvent.getParameter(paramAddrName);
        if (parameter != null)
        {
            obj = theEvent.getParameter(paramTONName);
            int ton = defaultTON;
            if (obj != null)
            {
                ton = Integer.parseInt(obj.toString());
            }
            obj = null;
            obj = theEvent.getParameter(paramNPIName);
            int npi = defaultNPI;
            if (obj != null)
            {
                npi = Integer.parseInt(obj.toString());
            }

            address = new Address(String.valueOf(parameter));
            if (ton != -1 && npi != -1)
            {
                address.putAttribute("sms.TypeOfAddress", new TypeOfAddress(
                    ton, npi));
            }
            this.messageProcessingLogger.log(Level.FINER, paramAddrName
                + "{Number (TON, NPI)}: " + address.toString() + "Ton=" + ton + " NPI=" + npi);
        }
        else
        {
            logParameterError(paramAddrName);
            address = null;
        }
        return address;
    }

    private void setServiceType(final MapEvent theEvent, final Message message)
    {
        // Any object is accepted and stored in its String.valueOf form as the SMPP service type.
        final Object parameter = theEvent.getParameter("service_type");
        String srvType = null;
        if (parameter != null)
        {
            srvType = String.valueOf(parameter);
            message.putAttribute("sms.smpp.ServiceType", srvType);
            this.messageProcessingLogger.log(Level.FINER,
                "Service Type: " + srvType);
        }
    }

    /**
     * Stores the event's validity seconds in the shared relativeSeconds and sets an absolute
     * expiry of now plus that many seconds; for example 3600 gives an expiry one hour ahead. Zero
     * adds no attribute.
     */
    private void setValidityPeriodInMessage(final MapEvent theEvent, final Message message)
    {
        final Calendar rightNow = Calendar.getInstance();
        this.relativeSeconds = setValidityPeriod(theEvent);
        if (this.relativeSeconds != 0)
        {
            // This sets the JVM-wide default time zone to GMT for the whole process, including the
            // TimeZone.getDefault call inside convertToGmt.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            rightNow.setTime(new Date());
            rightNow.add(Calendar.SECOND, this.relativeSeconds);
            rightNow.setTime(convertToGmt(rightNow.getTime()));
            message.putAttribute("sms.ValidityPeriod", rightNow.getTime());
            this.messageProcessingLogger.log(Level.FINER,
                "Validity Period: " + rightNow.getTime());
        }
    }

    private boolean getDeliveryReceipt(final MapEvent theEvent)
    {
        // Boolean.valueOf(String) gives true only for "true" in any letter case. Values such as
        // "yes" or "1" therefore give false and override the profile default.
        boolean deliveryReceipt = this.useDeliveryReciept;
        final Object parameter = theEvent.getParameter("RequestDeliveryReceipt");
        if (parameter != null)
        {
            try
            {
                deliveryReceipt = Boolean.valueOf(parameter.toString());
            }
            catch (final Exception e)
            {
                this.messageProcessingLogger
                    .log(Level.WARNING,
                        "Exception occurred in reading the request delivery receipt parameter value. "
                            + "Will use the value in the activity GUI."
                            + e.getMessage());
            }
        }
        return deliveryReceipt;
    }

    private void setPortInMessage(final MapEvent theEvent,
        final MessageSettings messageSettings, final String paramName, final int tlvType)
    {
        Integer port = null;
        final Object parameter = theEvent.getParameter(paramName);
        if (parameter != null)
        {
            try
            {
                // Integer.valueOf rejects fractions and values beyond int range; such values are
                // logged and no TLV is added.
                port = Integer.valueOf(parameter.toString());
                messageSettings.add(tlvType, port);

            }
            catch (final NumberFormatException e)
            {
                this.messageProcessingLogger.log(Level.WARNING,
                    "Exception occurred in reading the '" + paramName + "' value. "
                        + e.getMessage());
            }
        }
    }

    private void setProtocolIdInMessage(final MapEvent theEvent, final Message message)
    {
        // Parsed as an integer and wrapped in a ProtocolIdentifier. A non-numeric value is logged
        // with a source-port wording and the attribute is omitted.
        final Object parameter = theEvent.getParameter("protocol_id");
        if (parameter != null)
        {
            try
            {
                final Integer protocol_id = Integer.valueOf(parameter.toString());
                message.putAttribute("sms.ProtocolId", new ProtocolIdentifier(
                    protocol_id));
            }
            catch (final NumberFormatException e)
            {
                this.messageProcessingLogger.log(Level.WARNING,
                    "Exception occurred in reading the source port parameter value. "
                        + e.getMessage());
            }
        }
    }

    private void logParameterError(final String parameterName)
    {
        this.messageProcessingLogger.severe("The parameter " + parameterName
            + " is missing, no message is sent.");

    }

    /**
     * Synchronized so concurrent callers get distinct ids. Ids wrap from Long.MAX_VALUE back to 0
     * and are returned boxed as Long; replace and cancel use that Long itself as the map key.
     */
    private synchronized Object createCorrelationId()
    {
        if (this.msgId == Long.MAX_VALUE)
        {
            this.msgId = 0;
        }
        else
        {
            this.msgId = this.msgId + 1;
        }
        return this.msgId;
    }

    // returns false if unable to create the message from the map event,
    // e.g. when the message text is missing
    // Synchronized because the shared smppConnection flags, seqNum and relativeSeconds are used
    // from building the message until it is sent.
    private synchronized boolean createAndSendMsg(final MapEvent theEvent,
        final Transaction transaction)
        throws MessageStoreException
    {
        Message msg = null;
        MessageSettings messageSettings = new MessageSettings();
        boolean deliveryReciept = this.useDeliveryReciept;
        Object cid = null;
        try
        {
            // IEFinder must run before createMessage, because the secured-header value it finds
            // selects binary or text mode there.
            Vector<InformationElement> ieList = null;
            int securedHeaderTar = -1;
            final IEFinder ieFinder = new IEFinder();
            ieList = ieFinder.findIEs(theEvent);
            securedHeaderTar = ieFinder.getSecuredHeader();
            // messageSettings of type TLVParameter encoded into octets, carried
            // in the SMPP request or response.

            final MessageBlock msgBlk = createMessage(theEvent, securedHeaderTar);
            this.messageProcessingLogger.log(Level.FINER, "Initial Message created.");
            if (msgBlk == null)
            {
                return false;
            }
            deliveryReciept = msgBlk.isDeliveryReceipt();
            messageSettings = msgBlk.getMessageSettings();
            msg = msgBlk.getMessage();
            final boolean shortMsg = msgBlk.isShortMsg();
            // The scheme attribute is always set by createMessage. Value 0 is the only scheme for
            // which 7-bit packing is applied below.
            final int dataCodingScheme = ((DataCodingScheme) msg.getAttribute("sms.DataCodingScheme")).getValue();
            // The id is taken only after the message is built, so the early false returns above
            // register nothing. From here on, any failure removes every "cid_" key added so far.
            cid = createCorrelationId();
            // All parts share this one counter. sendMessage raises it per part, and the
            // ResponseThread resumes the transaction only when the last outstanding part answers.
            final TotalTransactions transactions = new TotalTransactions(transaction);
            final UserDataHeader udhHeader = new UserDataHeader();
            boolean udhAdded = false;
            // The secure header is added first, then the information elements in the order
            // IEFinder returned them.
            if (msgBlk.getSecuredUserHeader() != null)
            {
                udhHeader.add(msgBlk.getSecuredUserHeader());
                udhAdded = true;
            }
            for (final InformationElement infoElem : ieList)
            {
                udhHeader.add(infoElem.getIe());
                udhAdded = true;
            }
            if (udhAdded)
            {
                msg.putAttribute("sms.UserDataHeader", udhHeader);
                msg.putAttribute("sms.UserDataHeaderIndicator", new Boolean(udhAdded));
            }
            if (udhAdded)
            {
                // The header's bytes plus one must not exceed fragmentSize. For example a 6-byte
                // header passes with fragmentSize 140 (7 ≤ 140), while a 140-byte header fails.
                if (udhHeader.toBytes().length + 1 > this.fragmentSize)
                {
                    this.messageProcessingLogger.log(Level.SEVERE,
                        "UDH Header length should not be greater than Fragment Size. The submit_sm message could not be formed.");
                    return false;
                }
            }

            if (this.fragmentationType.equals("None"))
            {
                this.messageProcessingLogger.log(Level.FINER,
                    "Message sent without fragmentation.");
                // The 7-bit flags are set only for scheme 0 and reset right after convert, so the
                // shared connection returns to its defaults before the send.
                if (dataCodingScheme == 0)
                {
                    this.smppConnection.setUse7BitEncoding(this.use7Bit);
                    this.smppConnection.setUse7BitEncodingOctetLength(this.use7Bit);
                }
                final ie.ncl.sms.smpp.Message smppMessage = this.smppConnection.convert(msg);
                smppMessage.setRegistered(deliveryReciept);
                this.messageProcessingLogger.log(Level.FINER,
                    "Text Bytes (1): " + new Bytes(smppMessage.getData()).hexString());
                if (dataCodingScheme == 0)
                {
                    this.smppConnection.setUse7BitEncoding(false);
                    this.smppConnection.setUse7BitEncodingOctetLength(false);
                }
                // An unfragmented send uses part number 1, so its key is "cid_1".
                sendMessage(messageSettings, smppMessage, shortMsg, cid,
                    deliveryReciept, transactions, 1);
                return true;
            }
            else if (this.fragmentationType.equals("SAR"))
            {
                // SAR splits the converted data bytes, not the text, and adds its own TLVs to each
                // part.
                final ie.ncl.sms.smpp.Message smppMessage = this.smppConnection.convert(msg);
                smppMessage.setRegistered(deliveryReciept);
                this.messageProcessingLogger.log(Level.FINER,
                    "Text Bytes (2): " + new Bytes(smppMessage.getData()).hexString());
                final int len = smppMessage.getData().length;
                int realFragSize = this.fragmentSize;
                // With 7-bit packing each fragment is compressed after splitting, so fragmentSize
                // octets hold fragmentSize*8/7 unpacked bytes. Example: 140 gives 160, and with
                // len 300 the count is 300/160 = 1 plus 1 for the remainder of 140, so 2 parts
                // covering [0,160) and [160,300).
                if (this.use7Bit && dataCodingScheme == 0)
                {
                    realFragSize = (this.fragmentSize * 8) / 7;
                }
                final int totalNumberOfParts = (len / realFragSize)
                    + ((len % realFragSize) > 0 ? 1 : 0);

                this.messageProcessingLogger.log(Level.FINER,
                    "Fragment size :" + realFragSize
                        + " Number of parts:" + totalNumberOfParts);

                byte[] data = smppMessage.getData();
                {
                    if (this.seqNum == 256)
                    {
                        this.seqNum = 0;
                    }
                }
                // Pre-increment, so after a reset the first SAR reference is 1.
                final int sequence = ++this.seqNum;

                // A single part gets no SAR TLVs and is sent, compressed if packing applies, with
                // part number 1.
                if (totalNumberOfParts == 1)
                {
                    if (this.use7Bit && dataCodingScheme == 0)
                    {
                        data = GsmEncoder.compressUserDataTo7BitData(data);
                    }

                    smppMessage.setData(data);
                    sendMessage(messageSettings, smppMessage, shortMsg, cid,
                        deliveryReciept, transactions, 1);
                    return true;
                }

                int i = 1;
                for (i = 1; i <= totalNumberOfParts; i++)
                {
                    if (i > 1)
                    {
                        // clear the UDHI bit of the esm_class
                        smppMessage.setEsm(smppMessage.getEsm()
                            & 0xbf);
                    }
                    byte[] msgData = null;
                    if (i < totalNumberOfParts)
                    {
                        // Example with realFragSize 160: part 1 copies bytes 0 to 159; the last
                        // part copies from (n-1)*160 up to len.
                        msgData = Arrays.copyOfRange(data, (i - 1) * realFragSize, i
                            * realFragSize);
                    }
                    else
                    {
                        msgData = Arrays.copyOfRange(data, (i - 1) * realFragSize, len);
                    }

                    // Each fragment gets a fresh copy of the event's TLVs plus its own three SAR
                    // TLVs, so the shared messageSettings never collects SAR values from earlier
                    // parts.
                    MessageSettings sarMessageSettings = new MessageSettings();
                    for (int j = 0; j < messageSettings.getTLVCount(); j++)
                    {
                        sarMessageSettings.add(messageSettings.getTLV(j));
                    }

                    sarMessageSettings = addSarTLVs(sarMessageSettings, sequence,
                        totalNumberOfParts, i);
                    if (this.use7Bit && dataCodingScheme == 0)
                    {
                        msgData = GsmEncoder.compressUserDataTo7BitData(msgData);
                    }
                    this.messageProcessingLogger.log(Level.FINER,
                        "Data of Fragment (" + i + ") ="
                            + new Bytes(msgData).hexString());
                    smppMessage.setData(msgData);

                    // Parts are numbered i+1, so a 2-part message uses keys cid_2 and cid_3. The
                    // same smppMessage object is reused with new data, and copyMessage copies its
                    // fields before each send.
                    sendMessage(sarMessageSettings, smppMessage, shortMsg, cid,
                        deliveryReciept, transactions, i + 1);

                    msgData = null;
                    sarMessageSettings = null;
                }
                return true;
            }
            else if (this.fragmentationType.equals("UDH"))
            {
                // Post-increment gives references 0..255. For example seqNum 255 sends 255 and
                // leaves 256, and the next call resets to 0 and sends 0.
                if (this.seqNum == 256)
                {
                    this.seqNum = 0;
                }
                final int sequence = this.seqNum++;

                boolean sevenBit = this.use7Bit;
                if (dataCodingScheme != 0)
                {
                    sevenBit = false;
                }
                String scheme = null;
                // For scheme 0 without packing, fragmenting uses ISO-8859-1. Under a GSM default
                // alphabet the text is first turned into GSM alphabet bytes and rewrapped as an
                // ISO-8859-1 string, which maps each byte to one char, so the fragmenter splits
                // exactly those bytes. In every other case scheme stays null.
                if (dataCodingScheme == 0)
                {
                    if (!sevenBit)
                    {
                        scheme = "ISO-8859-1";
                        if ("GSM".equals(this.smppConnection.getDefaultAlphabetEncoding()))
                        {
                            if (msg instanceof TextMessage)
                            {
                                final GsmAlphabetEncoding gsmAlEnc = new GsmAlphabetEncoding();
                                final byte[] data = gsmAlEnc.getBytes(((TextMessage) msg).getText());
                                ((TextMessage) msg).setText(new String(data, "ISO-8859-1"));
                            }
                        }
                    }
                }

                if (udhAdded)
                {
                    // This mode needs five more octets than the header. For example a 6-byte
                    // header requires fragmentSize of at least 11.
                    if (udhHeader.toBytes().length + 5 > this.fragmentSize)
                    {
                        this.messageProcessingLogger.log(Level.SEVERE,
                            "Submit_sm can not be formed. Fragment size is less than user data header length.");
                        return false;
                    }
                }
                // UDHMessage.fragment returns binary parts carrying the reference number. The
                // 7-bit flags set next apply while each part is converted and are reset after the
                // loop.
                final BinaryMessage[] udhm = UDHMessage.fragment(msg, this.fragmentSize,
                    sequence, scheme);
                this.smppConnection.setUse7BitEncoding(sevenBit);
                this.smppConnection.setUse7BitEncodingOctetLength(sevenBit);
                for (int i = 0; i < udhm.length; i++)
                {
                    final Message sms = udhm[i];
                    final ie.ncl.sms.smpp.Message smppMessage = this.smppConnection.convert(sms);
                    this.messageProcessingLogger.log(Level.FINER,
                        "Data of Fragment (" + i + ") ="
                            + new Bytes(smppMessage.getData()).hexString());
                    smppMessage.setRegistered(deliveryReciept);

                    // In payload mode sendMessage adds TLV 1060 to whatever settings it receives,
                    // so each part needs its own copy. Short-message parts can share
                    // messageSettings, because sendMessage leaves them untouched in that mode.
                    if (!shortMsg)
                    {
                        MessageSettings messageSettings_sar = new MessageSettings();
                        for (int j = 0; j < messageSettings.getTLVCount(); j++)
                        {
                            messageSettings_sar.add(messageSettings.getTLV(j));
                        }
                        sendMessage(messageSettings_sar, smppMessage, shortMsg, cid,
                            deliveryReciept, transactions, i + 1);
                        messageSettings_sar = null;
                    }
                    else
                    {
                        // Parts are numbered i+1 from i = 0, so keys run from cid_1 to cid_n.
                        sendMessage(messageSettings, smppMessage, shortMsg, cid,
                            deliveryReciept, transactions, i + 1);
                    }
                }// end of for

                this.smppConnection.setUse7BitEncoding(false);// revert it to the
                                                              // default
                                                              // setting
                this.smppConnection.setUse7BitEncodingOctetLength(false);// revert
                                                                         // it
                                                                         // to
                                                                         // the
                                                                         // default
                                                                         // setting
                return true;
            }
            else
            {
                return true;
            }

        }
        catch (final SMSException e)
        {
            // All four catches map to code 2 and drop every key registered for this cid. If a
            // response for a part that already went out arrives later, it is logged as impossible
            // to correlate.
            if (null != cid)
            {
                removeCorrelations(cid);
            }
            throw new MessageStoreException((short) 2, e.getMessage());

        }
        catch (final IOException ioE)
        {
            if (null != cid)
            {
                removeCorrelations(cid);
            }
            throw new MessageStoreException((short) 2, ioE.getMessage());
        }
        catch (final MessageException e)
        {
            if (null != cid)
            {
                removeCorrelations(cid);
            }
            throw new MessageStoreException((short) 2, e.getMessage());
        }
        catch (final Exception e)
        {
            if (null != cid)
            {
                removeCorrelations(cid);
            }
            throw new MessageStoreException((short) 2, e.getMessage());
        }

    }

    /**
     * Removes every part key "cid_n" registered for the given submit id.
     */
    private void removeCorrelations(final Object cid)
    {
        // Example: cid 1 gives prefix "1_", which matches "1_1" and "1_2" but not "11_1". Removing
        // during iteration is permitted because ConcurrentHashMap's key-set iterator is weakly
        // consistent.
        final String prefix = cid + "_";
        for (final Object key : this.correlationMap.keySet())
        {
            if (String.valueOf(key).startsWith(prefix))
            {
                this.correlationMap.remove(key);
            }
        }
    }

    /**
     * In payload mode the data moves into TLV 1060 in the given settings and the text is cleared.
     * In short mode, text longer than 254 characters truncates the data to its first 254 bytes. It
     * then builds the "cid_part" key, copies the message into a CorrelationMessage, raises the
     * counter, registers the key and sends with sendResponse as the handler.
     */
    private void sendMessage(final MessageSettings messageSettings,
        final ie.ncl.sms.smpp.Message message, final boolean shortMsg, Object cid,
        final boolean deliveryReceipt, final TotalTransactions trans, final int seqNum)
        throws SMSException,
        IOException
    {
        if (!shortMsg)
        {
            // Set the payload as TLV parameters in message setttings
            final TLVParameter tlvParam = new TLVParameter();
            tlvParam.setType(new TLVType(1060));
            tlvParam.setValue(new AdditionalBytes(message.getData()));
            this.messageProcessingLogger.log(Level.FINER, "Text Bytes sent as payload: "
                + new Bytes(message.getData()).hexString());
            messageSettings.add(tlvParam);
            message.setText("");
        }
        else
        {
            // The length is measured in text characters, but the truncation is applied to the data
            // bytes.
            if (message.getText().length() > 254)
            {
                message.setData(Arrays.copyOfRange(message.getData(), 0, 254));
                this.messageProcessingLogger.log(Level.WARNING,
                    "Message is too large to be sent as Short Message. So,"
                        + " truncating the message to 254 octets."
                        + new Bytes(message.getData()).hexString());
            }
        }

        // Example: cid 42, part 3 gives the key "42_3". This string becomes the correlation the
        // response carries back.
        cid = "" + cid + "_" + seqNum;
        final ie.ncl.sms.smpp.Message corMessage = copyMessage(message, cid,
            deliveryReceipt);
        trans.increaseOrDecreaseCount(1);// counted and registered before the
                                         // request goes out, so an immediate
                                         // response already finds its key.
        this.correlationMap.put(cid, trans);
        // If send throws, the key registered just above stays in the map until createAndSendMsg's
        // catch removes it by prefix.
        this.smpp.send(this.sendResponse, corMessage, messageSettings);
    }

    private MessageSettings addSarTLVs(final MessageSettings messageSettings_sar,
        final int refNo, final int totalNumberOfParts, final int seqNo)
    {
        // add TLV parameter for sar_msg_ref_num
        TLVParameter tlvParam = new TLVParameter();
        tlvParam.setType(new TLVType(524));
        // refNo is the seqNum-based reference shared by all parts; the same settings instance is
        // changed in place and returned.
        tlvParam.setValue(refNo);
        messageSettings_sar.add(tlvParam);

        // add TLV parameter for sar_total_segments
        tlvParam = new TLVParameter();
        tlvParam.setType(new TLVType(526));
        tlvParam.setValue(totalNumberOfParts);
        messageSettings_sar.add(tlvParam);

        // add TLV parameter for sar_segment_seqnum
        tlvParam = new TLVParameter();
        tlvParam.setType(new TLVType(527));
        tlvParam.setValue(seqNo);
        messageSettings_sar.add(tlvParam);

        this.messageProcessingLogger.log(Level.FINER,
            "Setting SAR TLVs. Ref_num=" + refNo + " Total parts:" + totalNumberOfParts
                + " Seq No:" + seqNo);
        return messageSettings_sar;
    }

    /**
     * Only the listed fields are copied into a CorrelationMessage carrying the key. The expiry is
     * copied only when relativeSeconds is non-zero, which is the value set for this same message
     * under the createAndSendMsg lock.
     */
    private CorrelationMessage copyMessage(final ie.ncl.sms.smpp.Message smppMessage,
        final Object cid, final boolean deliveryReceipt)
    {
        final CorrelationMessage corMessage = new CorrelationMessage();
        corMessage.setData(smppMessage.getData());
        corMessage.setRegistered(deliveryReceipt);
        corMessage.setFrom(smppMessage.getFrom());
        corMessage.setTo(smppMessage.getTo());
        corMessage.setCorrelation(cid);
        corMessage.setEsm(smppMessage.getEsm());
        if (this.relativeSeconds != 0)
        {
            corMessage.setExpiry(smppMessage.getExpiry());
        }
        corMessage.setDcs(smppMessage.getDcs());
        corMessage.setService(smppMessage.getService());
        corMessage.setPid(smppMessage.getPid());
        this.messageProcessingLogger.log(Level.FINER,
            "Delivery Receipt:" + deliveryReceipt + " Source:"
                + smppMessage.getFrom() + " Destiantion:" + smppMessage.getTo()
                + "\nCID:" + cid + " ESM:" + smppMessage.getEsm()
                + " Valididty:" + smppMessage.getExpiry() + "\nDCS:"
                + smppMessage.getDcs() + " Service:" + smppMessage.getService()
                + "\nData:" + new Bytes(corMessage.getData()).hexString());
        return corMessage;
    }

    private void replace(final String smsID, final MapEvent theEvent,
        final Transaction transaction)
        throws MessageStoreException
    {
        final CorrelationMessage msg = new CorrelationMessage();
        msg.setId(smsID);
        // A missing SmsText becomes the text "null"; longer text is cut, for example 200
        // characters to the first 160.
        String messageText = String.valueOf(theEvent.getParameter("SmsText"));
        // limit messagetext to 160 chars
        if (messageText.length() > 160)
        {
            this.messageProcessingLogger.severe("The message will be truncated to 160 characters.");
            messageText = messageText.substring(0, 160);
        }
        msg.setText(messageText);
        // Only the destination gets an explicit TON/NPI of 1 and 1; the source address is built
        // from its number alone.
        msg.setFrom(new ie.ncl.sms.smpp.Address(
            String.valueOf(theEvent.getParameter("source_addr"))));
        msg.setTo(new ie.ncl.sms.smpp.Address(
            String.valueOf(theEvent.getParameter("destination_addr")),
            1, 1));
        final Calendar rightNow = Calendar.getInstance();
        // A local variable is used here, so the shared relativeSeconds read by copyMessage is not
        // changed by a replace.
        final int relativeSeconds = setValidityPeriod(theEvent);
        if (relativeSeconds != 0)
        {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            rightNow.setTime(new Date());
            rightNow.add(Calendar.SECOND, relativeSeconds);
            rightNow.setTime(convertToGmt(rightNow.getTime()));
            msg.setExpiry(rightNow.getTime());
        }

        try
        {
            // The bare Long id is registered with count 0, so the first response resumes the
            // transaction. The entry is added before the request goes out and removed again on
            // failure.
            msg.setCorrelation(createCorrelationId());
            this.correlationMap.put(msg.getCorrelation(), new TotalTransactions(
                transaction));
            this.smpp.replace(this.replaceHandler, msg);
        }
        catch (final SMSException e)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(e.getMessage() + e);
            throw new MessageStoreException((short) 2, e.getMessage());
        }
        catch (final IOException ioE)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(ioE.getMessage() + ioE);
            throw new MessageStoreException((short) 2, ioE.getMessage());
        }
    }

    // smscID of message that you wish to cancel
    private void cancel(final String smscID, final MapEvent theEvent,
        final Transaction transaction)
        throws MessageStoreException
    {
        final CorrelationMessage msg = new CorrelationMessage();
        msg.setId(smscID);
        // Both addresses are optional; when present each is built with TON 1 and NPI 1.
        Object parameter = theEvent.getParameter("destination_addr");
        if (parameter != null)
        {
            msg.setTo(new ie.ncl.sms.smpp.Address(String.valueOf(parameter),
                1, 1));
        }
        parameter = theEvent.getParameter("source_addr");
        if (parameter != null)
        {
            msg.setFrom(new ie.ncl.sms.smpp.Address(String.valueOf(parameter), 1,
                1));
        }
        // set correlation id in the message
        try
        {
            msg.setCorrelation(createCorrelationId());
            this.correlationMap.put(msg.getCorrelation(), new TotalTransactions(
                transaction));
            this.smpp.cancel(this.cancelHandler, msg);
        }
        catch (final SMSException e)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(e.getMessage());
            throw new MessageStoreException((short) 2, e.getMessage());
        }
        catch (final IOException ioe)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(ioe.getMessage());
            throw new MessageStoreException((short) 2, ioe.getMessage());
        }
        catch (final NullPointerException ne)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(ne.getMessage());
            throw new MessageStoreException((short) 2, ne.getMessage());
        }
        catch (final Exception e)
        {
            this.correlationMap.remove(msg.getCorrelation());
            this.communicationLogger.severe(e.getMessage());
            throw new MessageStoreException((short) 1, e.getMessage());
        }

    }

    /**
     * Called by the response handlers; null is ignored. Adding under the list lock keeps an add
     * from interleaving with a ResponseThread's check-then-remove pass.
     */
    public void addToResponseQueue(final Extmsg msg)
    {
        // queue the response for the response threads
        if (msg != null)
        {
            synchronized (this.responseQueue)
            {
                this.responseQueue.add(msg);
            }

        }

    }

    public Smpp getSmpp()
    {
        return this.smpp;
    }

    public String getHost()
    {
        return this.host;
    }

    public int getPort()
    {
        return this.port;
    }

    public ConnectionErrorHandler getConnectionErrorHandler()
    {
        return this.connectionError;
    }

    public String getSysId()
    {
        return this.sysId;
    }

    public String getSysType()
    {
        return this.sysType;
    }

    public String getPassword()
    {
        return this.password;
    }

    public int getSmscResponseTimeout()
    {
        return this.smscResponseTimeout;
    }

    public int getAutomaticLinkCheckTimeout()
    {
        return this.automaticLinkCheckTimeout;
    }

    public BindResponseHandler getBindResponse()
    {
        return this.bindResponse;
    }

    public ReiceverHandler getRecieverHandler()
    {
        return this.recieverHandler;
    }

    public int getSmscReconnectionTimer()
    {
        return this.smscReconnectionTimer;
    }

    /**
     * The connection thread publishes or replaces the session here, and localProcess checks it on
     * every transaction.
     */
    public void setSmpp(final Smpp theSmpp)
    {
        this.smpp = theSmpp;
    }

    /**
     * This method attempts to retrieve the validity period from the map event,
     * if map event value is null, then use the default validity period, else
     * parse it from string. In case of errors while parsing from String it
     * returns the default validity period and issues a message to the logger.
     * 
     * @param theEvent
     *            The map event
     * @return The validity period in seconds.
     */
    private int setValidityPeriod(final MapEvent theEvent)
    {
        // A Number is truncated with intValue, for example 90.7 gives 90. A string is parsed, so
        // "3600" gives 3600, while "1h" is logged and gives the profile default.
        final Object valPeriod = theEvent.get("validity_period");
        if (valPeriod != null)
        {
            if (valPeriod instanceof Number)
            {
                return ((Number) valPeriod).intValue();
            }
            else
            {
                try
                {
                    return Integer.parseInt(String.valueOf(valPeriod));
                }
                catch (final NumberFormatException e)
                {
                    this.messageProcessingLogger.severe("Parameter "
                        + "validity_period"
                        + " is not a valid number. Value=" + valPeriod
                        + " Default value will be used.");
                    return this.validityPeriod;
                }
            }
        }
        else
        {
            return this.validityPeriod;
        }

    }

    public String getSourceNumber()
    {
        return this.bindAddress;
    }

    /**
     * Each thread polls responseQueue every 5 ms; all threads contend for the same lock, so only
     * one drains at a time. terminate clears the flag and interrupts the sleep, and the loop then
     * exits at its next check.
     */
    class ResponseThread extends Thread
    {
        boolean isAlive = true;

        public ResponseThread()
        {
            super("SMPPBEResponseThread");
        }

        @Override
        public void run()
        {
            while (this.isAlive)
            {
                sendResponses();
                try
                {
                    Thread.sleep(5);
                }
                catch (final Exception ex)
                {
                    if (SmppBackend.this.workflowLogger.isLoggable(Level.FINER))
                    {
                        SmppBackend.this.workflowLogger.finer(" Thread interrupted "
                            + ex.getMessage());
                    }
                }
            }
        }

        public void terminate()
        {
            this.isAlive = false;
            interrupt();
        }

        private void sendResponses()
        {
            synchronized (SmppBackend.this.responseQueue)
            {
                // The head element is always taken, and every branch removes it before continuing
                // or returning, so the loop always makes progress.
                while (SmppBackend.this.responseQueue.listIterator().hasNext())
                {
                    final Extmsg extMsg = SmppBackend.this.responseQueue.listIterator().next();
                    // DELIVER_SM_RESP entries carry incoming receipts rather than answers to our
                    // requests; they start a new transaction and have no correlation entry.
                    if (Extmsg.ExtmsgType.DELIVER_SM_RESP.equals(extMsg.getType()))
                    {
                        SmppBackend.this.responseQueue.remove(extMsg);
                        SmppBackend.this.handleReciept.createTrans(extMsg);
                        continue;
                    }

                    final CorrelationMessage corrMsg = (CorrelationMessage) extMsg.getMessage();
                    final TotalTransactions correlatedTransaction = SmppBackend.this.correlationMap.get(corrMsg.getCorrelation());
                    if (correlatedTransaction == null)
                    {
                        SmppBackend.this.messageProcessingLogger.severe("Not possible to correlate message: "
                            + corrMsg.getCorrelation());
                        SmppBackend.this.responseQueue.remove(extMsg);
                        continue;
                    }
                    // Each response removes only its own key. For a 3-part submit the keys cid_1
                    // to cid_3 share one counter at 3; the first two responses lower it to 2 and
                    // then 1, and the third resumes the transaction.
                    SmppBackend.this.correlationMap.remove(corrMsg.getCorrelation());
                    // if we get the correlated transaction we also need to
                    // delete the response from the responseQueue so it will
                    // not
                    // be iterated over again.

                    SmppBackend.this.responseQueue.remove(extMsg);
                    // The return ends this drain pass; remaining entries are handled on the next
                    // poll.
                    if (correlatedTransaction.getCount() > 1)
                    {
                        correlatedTransaction.increaseOrDecreaseCount(-1);// decrease
                                                                          // the
                                                                          // count
                                                                          // by
                                                                          // 1
                        return;

                    }

                    // add the response values and the result code to the
                    // event and resume the transaction.

                    final MapEvent myEvent = correlatedTransaction.getTransaction().getEvent();
                    if (myEvent != null)
                    {
                        try
                        {
                            short resultCode = 0;
                            String resultDesc = "Ok";
                            // check if it was queue full.
                            if (extMsg.getMessage().getStatus() == 20)
                            {
                                resultCode = (short) extMsg.getMessage().getStatus();
                                resultDesc = QUEUE_FULL;
                            }
                            // These response fields go back into the original event, and
                            // sm_default_msg_id is what a later Replace or Cancel reads. For a
                            // multipart submit, only the response that arrives last is written.
                            myEvent.addParameter("sm_default_msg_id",
                                extMsg.getMessage().getId());
                            myEvent.addParameter(
                                "validity_period",
                                extMsg.getMessage().getExpiry());
                            myEvent.addParameter("source_addr",
                                extMsg.getMessage().getFrom());
                            myEvent.addParameter("SmsType",
                                extMsg.getType().toString());
                            // cancel responses carry no message text
                            if (Extmsg.ExtmsgType.CANCEL_SM_RESP_FAILED.equals(extMsg.getType())
                                || Extmsg.ExtmsgType.CANCEL_SM_RESP.equals(extMsg.getType()))
                            {
                                // no need to add message field
                            }
                            else
                            {
                                // add the message field in the event
                                myEvent.addParameter("MessageText",
                                    extMsg.getMessage().getText());
                            }
                            // add result code and description
                            myEvent.addParameter("SmppResultCode",
                                Short.valueOf(resultCode));
                            myEvent.addParameter("SmppResultDesc",
                                resultDesc);

                            SmppBackend.this.resumeTransaction(correlatedTransaction.getTransaction(),
                                true);
                        }
                        catch (final Exception e)
                        {
                            SmppBackend.this.messageProcessingLogger.severe(e.getMessage());
                        }

                    }
                    else
                    {
                        SmppBackend.this.messageProcessingLogger.severe("Not possible to correlate message: "
                            + corrMsg.getCorrelation());
                        SmppBackend.this.responseQueue.remove(extMsg);
                    }
                }
            }
        }
    }

    @Override
    public SignatureMetaData getSignature(final Transaction transaction)
    {
        // A missing operation becomes "null" and gets SUBMIT_SM; DELIVER_SM is never returned here
        // because receipts are handled by HandleReciepts.
        final String smsOperation = String.valueOf(transaction.getEvent().getParameter("SmsOperation"));
        if ("Cancel".equals(smsOperation))
        {
            return CANCEL_SM;
        }
        else if ("Replace".equals(smsOperation))
        {
            return REPLACE_SM;
        }
        else
        {
            return SUBMIT_SM;
        }
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures()
    {
        return Arrays.asList(SUBMIT_SM, CANCEL_SM, REPLACE_SM, DELIVER_SM);
    }

    /**
     * An initial activity with this activity's system and name, used only to start receipt
     * transactions. Its lifecycle and callback methods do nothing.
     */
    class HandleReciepts extends AbstractInitialActivity implements ServiceInitiator
    {
        public static final String ID = "SMPP B-E";

        HandleReciepts(final BaseSystem sys)
            throws Exception
        {
            setSystem(sys);
            setName(BaseSystemHelper.getActivity(sys).getName());
        }

        @Override
        protected void localCleanup()
        {

        }

        @Override
        protected void localInitialize() throws ActivitySetupException
        {

        }

        private void createTrans(final Extmsg extMsg)
        {
            try
            {
                if (SmppBackend.this.messageProcessingLogger.isLoggable(Level.FINER))
                {
                    SmppBackend.this.messageProcessingLogger.finer("Going to create Map Event and start the new transaction for the delivery reciept messages");
                }
                // Steps run in order: create the master transaction, fill a fresh event with
                // SmsType and the decoded deliver_sm, route child transactions, then begin. Any
                // failure is logged and the receipt is dropped.
                final MasterTransaction transaction = ((RuntimeEngine) getSystem().getConfig().getRuntimeEngine()).createTransaction(this);
                final MapEvent myEvent = getSystem().getConfig().getEventFactory().createEvent();
                myEvent.addParameter("SmsType", extMsg.getType().toString());
                final MessageDecoder decoder = new DeliverSMDecoder();
                // convert the deliever sm into map event
                decoder.decode(myEvent, extMsg.getMessage());
                // initiate and begin the transaction.
                initiateTransaction(transaction);
                transaction.begin(myEvent);
            }
            catch (final Exception e)
            {
                SmppBackend.this.messageProcessingLogger.severe("Could not create transaction and begin it "
                    + e);
            }
        }

        private void initiateTransaction(final MasterTransaction transacation)
        {
            // With no out connections no child transaction is created. With n connections one
            // child is created and split n-1 times; the splits go to outSystems[1..n-1] and the
            // original child to outSystems[0]. For example three connections give three
            // transactions.
            final BaseSystem[] outSystems = getSystem().getSettings().getOutConnections();
            if (outSystems.length > 0)
            {
                final Transaction transaction = transacation.createTransaction();
                transaction.pushTrace(this);

                for (int i = 1; i < outSystems.length; i++)
                {
                    final Transaction newTransaction = transaction.split();
                    newTransaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[i]));
                }
                transaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[0]));
            }
        }

        @Override
        protected ProcessingResults localProcess(final Transaction transaction)
        {
            return ProcessingResults.SUCCESS;
        }

        @Override
        public void transactionFinished(final Transaction transaction)
        {

        }

        @Override
        public void transactionTimeout(final Transaction transaction)
        {

        }

        @Override
        public void transactionFailed(final Transaction transaction)
        {

        }

        public void activate() throws ActivitySetupException
        {

        }

        public void deactivate()
        {

        }

        @Override
        public Collection<SignatureMetaData> listSupportedSignatures()
        {
            return Arrays.asList(SmppBackend.DELIVER_SM);
        }

        @Override
        public String getIdentifier()
        {
            return ID;
        }

    }

    public int getMaximumNumberOfRetries()
    {
        return this.smscMaximumNumberOfRetries;
    }

    public int getUnackedQueueSize()
    {
        return this.smscUnackQueueSize;
    }

    public String getBindMode()
    {
        return this.bindMode;
    }

    /**
     * This method transforms date
     * 
     * @param date
     * @return Date
     */
    private static Date convertToGmt(final Date date)
    {
        // Subtracts the default zone's raw offset, then the DST savings too if the result is in
        // daylight time and still is after subtracting. Example: a +1h zone moves the date back
        // 3600000 ms, or 7200000 in summer. Under the GMT default set by both callers, the offset
        // is 0 with no DST, so the date comes back unchanged.
        final TimeZone tz = TimeZone.getDefault();
        Date ret = new Date(date.getTime() - tz.getRawOffset());
        // if we are now in DST, back off by the delta
        if (tz.inDaylightTime(ret))
        {
            final Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());
            // check to make sure we have not crossed back into standard time
            // this happens when we are on the cusp of DST
            if (tz.inDaylightTime(dstDate))
            {
                ret = dstDate;
            }
        }
        return ret;
    }

    public int getTonCode()
    {
        return this.bindTON;
    }

    public int getNpiCode()
    {
        return this.bindNPI;
    }

    /**
     * Helper class to store the Message, whether it is sent as short message
     * or as payload, its message settings, the delivery receipt flag and the
     * secured user data header.
     * 
     */
    private class MessageBlock
    {
        private Message message;
        /**
         * True sends the body in the short message field; false carries it as TLV 1060 payload.
         */
        private boolean shortMsg;
        private MessageSettings messageSettings;
        private boolean deliveryReceipt;
        private SecureUserDataHeader securedUserHeader;

        public SecureUserDataHeader getSecuredUserHeader()
        {
            return this.securedUserHeader;
        }

        public void setSecuredUserHeader(final SecureUserDataHeader securedUserHeader)
        {
            this.securedUserHeader = securedUserHeader;
        }

        public Message getMessage()
        {
            return this.message;
        }

        public void setMessage(final Message message)
        {
            this.message = message;
        }

        public boolean isShortMsg()
        {
            return this.shortMsg;
        }

        public void setIsShortMsg(final boolean shortMsg)
        {
            this.shortMsg = shortMsg;
        }

        public MessageSettings getMessageSettings()
        {
            return this.messageSettings;
        }

        public void setMessageSettings(final MessageSettings messageSettings)
        {
            this.messageSettings = messageSettings;
        }

        public boolean isDeliveryReceipt()
        {
            return this.deliveryReceipt;
        }

        public void setDeliveryReceipt(final boolean deliveryReceipt)
        {
            this.deliveryReceipt = deliveryReceipt;
        }

    }

    /**
     * @return the supportSystemType
     */
    public SupportSystemType getSupportSystemType()
    {
        return this.supportSystemType;
    }

    /**
     * @param supportSystemType
     *            the supportSystemType to set
     */
    public void setSupportSystemType(final SupportSystemType supportSystemType)
    {
        this.supportSystemType = supportSystemType;
    }

    private class TotalTransactions
    {
        private Transaction transaction;
        /**
         * Number of parts still awaiting a response. sendMessage raises it and sendResponses
         * lowers it; replace and cancel leave it at 0, so one response resumes them.
         */
        private int count; // number of times it is being used
        // transactions based on parts.

        TotalTransactions(final Transaction transaction)
        {
            this.transaction = transaction;
            this.count = 0;
        }

        Transaction getTransaction()
        {
            return this.transaction;
        }

        int getCount()
        {
            return this.count;
        }

        synchronized void increaseOrDecreaseCount(final int count)
        {
            this.count += count;
        }
    }

}
