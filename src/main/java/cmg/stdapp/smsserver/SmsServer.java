package cmg.stdapp.smsserver;

import cmg.protocols.smpp.DataUnitHandler;
import cmg.protocols.smpp.MapEventToDeliverSmConverter;
import cmg.protocols.smpp.PDUProcessorGroup;
import cmg.protocols.smpp.SMSCListener;
import cmg.protocols.smpp.SMSCSession;
import cmg.protocols.smpp.ServerDataUnitProcessorFactory;
import cmg.protocols.smpp.exception.ValidateException;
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

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smsserver.profiles.SmppSmscFrontendProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.SubmitSM;
import com.logica.smpp.pdu.SubmitSMResp;
import com.logica.smpp.pdu.ValueNotSetException;
import com.logica.smpp.pdu.WrongLengthOfStringException;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;
import com.logica.smpp.util.TerminatingZeroNotFoundException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * This class is the initial activity for SMSServer and is responsible for starting the SMS
 * front end. SmsServer reads the configurable parameters from the SMS server front end profile i.e
 * port, systemId, authentication property, esme configurations etc. It starts the SMSC
 * listener on a configured port and creates a master transaction for an incoming request to
 * trigger online processing logic of the runtime engine.
 * SMSServer sends a response to the incoming request when it gets back from the online
 * processing with a command status.
 */

public class SmsServer extends AbstractInitialActivity implements MapInput, MapOutput,
        ServiceInitiator
{

   /**
    * SMS server front end profile
    */
   private SmppSmscFrontendProfile smsFeProfile;
   /**
    * SMSCListener is started and stopped by SMSserver.
    */
   private SMSCListener smscListener = null;

   private ServerDataUnitProcessorFactory factory = null;
   /**
    * Shared with the processor factory. Cleanup stops every session still in this group.
    */
   private PDUProcessorGroup processors = null;

   /**
    * map containing request and its corresponding session
    */
   private Map<Request, SMSCSession> requestSessionMap = new ConcurrentHashMap<Request, SMSCSession>();
   /**
    * Keyed by the request sequence number; the same value is written as the master transaction
    * session.
    */
   private Map<Long, RequestAndDate> requestMap = new ConcurrentHashMap<Long, RequestAndDate>();
   private String systemId;
   private LinkedHashSet<SMSCSession> smscSessionList = null;
   private boolean authenticateEsme;

   private int correlationId = 0;
   /**
    * Smsc session inactivity timer in miliseconds.
    */
   private long sessionInactivityTimer = 0;
   /**
    * Session initiation timer in miliseconds. 
    */
   private long sessionInitiationTimeOut = 0;
   
   
   /**
    * Response timer in milliseconds, converted from the profile value in seconds.
    */
   private long smscResponseTimer = 0;
   
   /**
    * Indicates whether messages are passed on as fragments.
    */
   private Boolean passAsFragments;

   /**
    * Fragmentation type used for outgoing messages.
    */
   private String fragmentationType;

   /**
    * Size of a fragment.
    */
   private Integer fragmentSize;

   /**
    * Specifies  whether Packing of the messages has to be done
    * or not. If packing is done the user data is packed as septets else
    * the data is sent as octets.
    */
   private Boolean sevenbitPacking = false;

   /**
    * Encoding type of the message.
    */
   private String encodingType;
   
   /**
    * Indicates whether a delivery receipt shall be generated or not when the incoming request has
    * the "registered_delivery" flag set to 1
    */
   private boolean sendDeliveryReceipt;

   /**
    * Reference Number of a MapEvent.
    */
   private int referenceNumber;

   private TransactionExpirySchedular expirySchedular;
   
	private MapEventToDeliverSmConverter converter = null;

	private Counter suspendedCounter;
	
	private Counter resumedCounter;
	
    private static CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();
    
    private String localIpAddress = null;

   /**
    * Indicates logger for this activity.
    */
   private Logger initializationAndCleanupLogger;
   /**
    * Indicates message processing logger for this activity.
    */
   private Logger messageProcessingLogger;

   /**
    * Indicates communication logger for this sub component.
    */
   private Logger communicationLogger;
   /**
    * This method starts the SMSC Listener on a configured port and initializes all the required
    * parameters.
    *
    * @throws ActivitySetupException if the server fails to start the listener.
    */

   protected void localInitialize() throws ActivitySetupException
   {
      messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
      initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
      communicationLogger = getLogger(SubComponent.Communication);

      // While smscListener is set, a second call only logs a warning. If the listener fails to
      // start, the field is reset to null so a later call can retry.
      if (smscListener == null)
      {
         smsFeProfile = getSystem()
               .getProfile(SmppSmscFrontendProfile.class);
         int port;
         try
         {

            port = smsFeProfile.port.getValue();
         }
         catch (NumberFormatException nfe)
         {

            initializationAndCleanupLogger.log(
                  Level.SEVERE, "Error while retrieving the port value. Unable to initialize the "
                  + "SMS Server activity. " + nfe.getStackTrace());
            throw new ActivitySetupException(nfe);
         }

         smscSessionList = new LinkedHashSet<SMSCSession>();
         processors = new PDUProcessorGroup();

         HashMap<String, String> esmeUserPasswordTable;
         try
         {

            esmeUserPasswordTable = smsFeProfile.esmeList.getEsmeTable();
         }
         catch (Exception e)
         {

            initializationAndCleanupLogger.log(
                  Level.SEVERE, "Error while retrieving the esme table. Unable to initialize the "
                  + "SMS Server activity. " + e.getStackTrace());
            throw new ActivitySetupException(e);
         }

         systemId = smsFeProfile.sysId.getValueAsString();
         authenticateEsme = smsFeProfile.authenticateEsme.getValue();
         passAsFragments = smsFeProfile.passAsFragments.getValue();
         fragmentationType = smsFeProfile.fragmentationType.getValueAsString();
         fragmentSize = smsFeProfile.fragmentSize.getValue();
         // Profile timers are given in seconds and stored in milliseconds; 30 becomes 30000.
         setSessionInitiationTimeOut(smsFeProfile.sessionInitTimer.getValue() * 1000);
         setSessionTimeOut(smsFeProfile.sessionInactivityTimer.getValue() * 1000);
         smscResponseTimer = smsFeProfile.smscResponseTimer.getValue() * 1000;
         encodingType = smsFeProfile.encodingType.getValueAsString();
         // Reference numbers restart at 1 on every initialization. Each deliver_sm and each
         // receipt takes the next one.
         referenceNumber = 1;
         // Seven-bit packing is honoured only for the exact, case-sensitive value "GSM"; otherwise
         // it is forced off. The same value reaches both the factory and the converter.
         if (encodingType.equals("GSM"))
         {
            sevenbitPacking = smsFeProfile.sevenbitPacking.getValue();
         }
         else
         {
            sevenbitPacking = false;
         }
         sendDeliveryReceipt = smsFeProfile.sendDeliveryReceipt.getValue();
         factory = new ServerDataUnitProcessorFactory(processors, esmeUserPasswordTable,
               encodingType, sevenbitPacking, passAsFragments, this, messageProcessingLogger);
         converter
               = new MapEventToDeliverSmConverter(encodingType, sevenbitPacking, this, fragmentationType, fragmentSize, messageProcessingLogger);
         try
         {

            smscListener = new SMSCListener(port, this, true, communicationLogger);
            smscListener.setPDUProcessorFactory(factory);
            smscListener.start();
            expirySchedular = new TransactionExpirySchedular(this);
            // The scheduler thread starts only after the listener has started. If start throws,
            // neither the scheduler nor the counters are created.
            new Thread(expirySchedular).start();
         }
         catch (IOException e)
         {
            initializationAndCleanupLogger.log(
                  Level.SEVERE, "Error while starting the SMSC Listener. Unable to initialize "
                  + "the SMS Server activity. " + e.getMessage());
            smscListener = null;
            throw new ActivitySetupException("Error starting listener: " + e.getMessage());
         }
		// Names are "<system>.suspended" and "<system>.resumed", and definitions add the system
		// type in front: system "fe1" of type "T" gives "fe1.suspended" and "T.fe1.suspended".
		String suspendedCounterName = getSystem().getName() + '.'
				+ "suspended";
		String suspendedCounterDefinition = getSystem().getType().getName()+"."+getSystem().getName() + '.'
				+ "suspended";
		suspendedCounter = COUNTER_HANDLER.createCounter(getRuntimeEngine()
	            .getTransactionHandler().getConfigId(), suspendedCounterName, ValueType.PEG,
	            suspendedCounterDefinition);
		
		String resumedCounterName = getSystem().getName() + '.'
				+ "resumed";
		String resumedCounterDefinition = getSystem().getType().getName()+"."+getSystem().getName() + '.'
				+ "resumed";
		resumedCounter = COUNTER_HANDLER.createCounter(getRuntimeEngine()
	            .getTransactionHandler().getConfigId(), resumedCounterName, ValueType.PEG,
	            resumedCounterDefinition);
      }
      else
      {
         initializationAndCleanupLogger.log(Level.WARNING,
               "Invalid attempt to start the SMS Server. The listener is already running.");
      }
   }


   /**
    * Deliver_sm events are processed directly under the readers lock; all other
    * events are passed on to super.process.
    */

   public ProcessingResults process(Transaction transaction)
   {
      MapEvent event = transaction.getEvent();
      int commandId = Integer.parseInt(event.getParameter("command_id").toString());
      if (commandId != 5)
      {
         return super.process(transaction);
      }
      // Only deliver_sm events take the readers lock, and the finally block releases it even if
      // localProcess throws. The event must carry a numeric command_id; otherwise parsing throws
      // out of this method before any lock is taken.
      getReadersLock();
      try
      {
         return localProcess(transaction);
      }
      finally
      {
         releaseReadersLock();
      }
   }


   /**
    * It reads the transaction map-event and, depending on the command id, creates and sends
    * the submit_sm_resp and a delivery receipt, or a deliver_sm to the bound ESME.
    *
    * @param transaction the current transaction.
    * @return ProcessingResults.SUCCESS if the response has been sent,
    *         ProcessingResults.SUSPEND while a deliver_sm waits for its response, or
    *         ProcessingResults.FAIL otherwise.
    */


   protected ProcessingResults localProcess(final Transaction transaction)
   {

      MapEvent event = transaction.getEvent();
      int commandId = Integer.parseInt(event.getParameter("command_id").toString());
      ProcessingResults processingResult = null;
      SMSCSession session;
      try
      {
         switch (commandId)
         {

            // In SMPP a response command id is the request id with bit 31 set. -2147483644 is
            // 0x80000004, the reply to command 4 (submit_sm). The master session holds the
            // sequence number written by createTrans, which is the key into requestMap.
            case -2147483644:
            {
               Long sequence = -1L;
               try
               {
                  sequence = Long.parseLong(transaction.getMaster().getSession());
               }
               catch (Exception e)
               {
                  messageProcessingLogger
                        .severe("Received an event for which no session context is available at the SMS Server.");
                  return ProcessingResults.FAIL;
               }
               // A sequence number with no stored entry makes getRequest throw, and the outer
               // catch turns that into FAIL.
               RequestAndDate requestAndDate = requestMap.get(sequence);
               Request request = requestAndDate.getRequest();
               session = requestSessionMap.get(request);
               if (session == null)
               {
                  return ProcessingResults.FAIL;
               }
				// When the stored request does not ask for a submit_sm_resp, only the receipt is
				// sent. A failed response returns before the receipt, so no receipt follows an
				// error reply.
				if (requestAndDate.isSendSubmitSmResp()) {
					processingResult = createAndSendSubmitSmResponse(event,
							requestAndDate, session, sequence);
					if (processingResult != ProcessingResults.SUCCESS) {
						return processingResult;
					}
				}

               /* Next create and send the Delivery Receipt for this transaction.*/
               sendDeliveryReceipt(event, requestAndDate, session, referenceNumber++);
               return ProcessingResults.SUCCESS;
            }

            case 5:
            {
               return createAndSendDeliverSm(event, transaction);
            }

            default: // Any other command is not supported.
            {
               Long sequence = -1L;
               try
               {
                  sequence = Long.parseLong(transaction.getMaster().getSession());
               }
               catch (Exception e)
               {
                  messageProcessingLogger
                        .severe("Received an event for which no session context is available at the SMS Server.");
                  return ProcessingResults.FAIL;
               }
               RequestAndDate requestAndDate = requestMap.get(sequence);
               Request request = requestAndDate.getRequest();
               session = requestSessionMap.get(request);
               if (session == null)
               {
                  return ProcessingResults.FAIL;
               }
               // Create the error response back to esme with the error code 3 ( not supported )
               messageProcessingLogger.log(Level.SEVERE, "Received a response for a PDU that is not supported. "
                     + "Sending back error response 3 for the request with sequence number "
                     + request.getSequenceNumber());
               Response response = request.getResponse();
               // The stored request is answered with status 3, and the transaction is failed as
               // well.
               response.setCommandStatus(3);
               session.send(response);
               return ProcessingResults.FAIL;
            }
         }
      }
      catch (Throwable e)
      {

         // Every error, including missing map entries and send failures, ends as FAIL without
         // rethrowing.
         return ProcessingResults.FAIL;
      }
   }

   public ProcessingResults createAndSendDeliverSm(MapEvent event, Transaction transaction)
   {
      String destinationAddress = (event.getParameter("destination_addr")).toString();
      // The configured system id is the default. A system_id in the event replaces it for the
      // fallback lookup; the address match is still tried first.
      String systemId = this.systemId;
      if (event.containsKey("system_id"))
         systemId = (event.getParameter("system_id")).toString();
      SMSCSession session = getSessionFromSessionList(destinationAddress, systemId);
      if (session == null)
      {
         messageProcessingLogger
               .log(Level.SEVERE, "Deliver_sm cannot be sent. No ESME bound with the specified destination address or systemId.");
         // The status is written into the event rather than sent, so processing after FAIL can
         // read why the deliver_sm was not sent.
         event.addParameter("command_status",
               11);
         return ProcessingResults.FAIL;
      }
      /* creating deliver sm and send to connected esme throught session */
      try
      {
		 // Locking this instance serializes converter use and the referenceNumber increment with
		 // the other synchronized methods, so concurrent deliver_sm calls here each get their own
		 // reference number.
		 synchronized (this) {
			 converter.createAndSenddeliverSm(event,
					session, transaction, referenceNumber++);
		 }

         /*Suspend this transaction until the response is available*/
         transaction.suspend();
      }
      catch (WrongLengthOfStringException e)
      {
         messageProcessingLogger.log(Level.SEVERE, "Deliver_sm cannot be sent.", e);
         event.addParameter("command_status",
               1);
         return ProcessingResults.FAIL;

      }
      catch (Exception e)
      {
         messageProcessingLogger.log(Level.SEVERE, "Deliver_sm cannot be sent.", e);
		 event.addParameter("command_status",
				 254);
		 return ProcessingResults.FAIL;
      }

      // The transaction stays suspended until handleResponse receives the deliver_sm response or
      // expires() is called. Either path routes and resumes it.
      return ProcessingResults.SUSPEND;
   }

   private ProcessingResults createAndSendSubmitSmResponse(MapEvent event,
                                                           RequestAndDate requestAndDate, SMSCSession session, Long seqNum)
   {
      Request request = requestAndDate.getRequest();
      SubmitSMResp submitResponse = (SubmitSMResp) request.getResponse();
      messageProcessingLogger.log(Level.FINER, "Response received for the request with sequence number "
            + request.getSequenceNumber());
      // 8 is only a starting value. Every path below either overwrites it from the event or
      // returns first.
      int commandStatus = 8;
      try
      {
         // A non-numeric status raises NumberFormatException. A missing one fails on toString and
         // lands in the generic catch. Both reply with 69.
         commandStatus = Integer.parseInt(event.getParameter("command_status").toString());
      }
      catch (NumberFormatException nfe)
      {
         messageProcessingLogger.log(Level.SEVERE, "Received a command_status that is not a number. "
               + "Sending back error response with status 69 for the request with sequence number "
               + submitResponse.getSequenceNumber());
         submitResponse.setCommandStatus(69);
         session.send(submitResponse);
         return ProcessingResults.FAIL;
      }
      catch (Exception e)
      {
         messageProcessingLogger.log(Level.SEVERE, "Mandatory response parameter, command status not present in the map-event. "
               + "Sending back error response 69 for the request with sequence number "
               + submitResponse.getSequenceNumber());
         submitResponse.setCommandStatus(69);
         session.send(submitResponse);
         return ProcessingResults.FAIL;
      }
      /**
       * A successful response must carry the message id.
       */

      if (commandStatus == 0)
      {
         try
         {
            // Status 0 requires a message_id. A wrong length replies 12 and a missing value
            // replies 69; in both cases the status from the event is not used.
            submitResponse.setMessageId(event.getParameter("message_id").toString());
         }
         catch (WrongLengthOfStringException e)
         {
            messageProcessingLogger.log(Level.SEVERE, "Received message id with invalid length. "
                  + "Sending back error response 12 for the request with sequence number "
                  + submitResponse.getSequenceNumber());
            submitResponse.setCommandStatus(12);
            session.send(submitResponse);
            return ProcessingResults.FAIL;
         }
         catch (Exception e)
         {
            messageProcessingLogger.log(Level.SEVERE, "Manadatory parameter message id not present for succesful submit_sm response. "
                  + "Sending back error response 69 for the request with sequence number "
                  + submitResponse.getSequenceNumber());
            submitResponse.setCommandStatus(69);
            session.send(submitResponse);
            return ProcessingResults.FAIL;
         }
      }
      submitResponse.setCommandStatus(commandStatus);
      messageProcessingLogger.log(Level.FINER, "Sending smpp response with command status "
            + commandStatus + " for the request with sequence number "
            + submitResponse.getSequenceNumber());
      session.send(submitResponse);

      return ProcessingResults.SUCCESS;
   }

   private void sendDeliveryReceipt(MapEvent event, RequestAndDate requestAndDate,
                                    SMSCSession session, int refNumber)
   {
      // A receipt needs all three: the profile flag, registered_delivery exactly 1 in the event,
      // and a session that is allowed to receive. Any other registered_delivery value, or none,
      // sends nothing.
      if (sendDeliveryReceipt)
      {
         Integer registeredDelivery = (Integer) event.getParameter("registered_delivery");
         if ((registeredDelivery != null) && (registeredDelivery == 0x01) &&
               (session.getSessionInfo().isReceivePermitted()))
         {
            MapEvent newEvent = getDeliveryReceiptMapEvent(event);
            createDeliverSmForDeliveryReceipt(newEvent, session, requestAndDate);
            try
            {
               // command_id is not among the copied fields, so it is set here to send the receipt
               // as a deliver_sm (5).
               newEvent.put("command_id",
                     5);
               // No transaction is passed in, so this method does not suspend to wait for the
               // receipt's response.
               this.converter.createAndSenddeliverSm(newEvent, session, null, refNumber);
            }
            catch (Exception e)
            {
               // Failures are only logged, so a receipt error never changes the SUCCESS already
               // decided for the submit_sm_resp.
               messageProcessingLogger.log(
                     Level.SEVERE, "Error while sending delivery receipt: " + e.getStackTrace()
                     + " for the request with sequence number "
                     + requestAndDate.getRequest().getSequenceNumber());
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * This method creates delivery receipts i.e new events by copying the contents of the
    * transaction events.
    *
    * @param event   containing the information of an ESME.
    * @return new MapEvent containing relevant information copied from the event.
    */

   public MapEvent getDeliveryReceiptMapEvent(MapEvent event)
   {

      MapEvent newEvent = getEventFactory().createEvent();
      newEvent.put("sequence_number",
            event.get("sequence_number"));
      if (event.containsKey("service_type"))
      {
         newEvent.put("service_type",
               event.get("service_type"));
      }

      newEvent.put("source_addr_npi",
            event.get("source_addr_npi"));
      newEvent.put("source_addr_ton",
            event.get("source_addr_ton"));
      newEvent.put("source_addr",
            event.get("source_addr"));
      newEvent.put("dest_addr_npi", event.get("dest_addr_npi"));
      newEvent.put("dest_addr_ton", event.get("dest_addr_ton"));
      newEvent.put("destination_addr", event.get("destination_addr"));
      newEvent.put("esm_class", event.get("esm_class"));
      newEvent.put("protocol_id", event.get("protocol_id"));
      newEvent.put("priority_flag", event.get("priority_flag"));
      newEvent.put("data_coding", event.get("data_coding"));

      /**
       * Including the short_message into the new event if the short_message
       * length is greater than  0, other wise including the message_payload.
       */
      if (event.containsKey("short_message") &&
            (((String) event.get("short_message")).length() != 0))
      {
         // For long messages createTrans stores short_message as "", so the payload is used. When
         // neither key is present, "message" is left out.
         newEvent.put("message", event.get("short_message"));
      }
      else if (event.containsKey("message_payload"))
      {
         newEvent.put("message", event.get("message_payload"));
      }

      newEvent.put("message_id", event.get("message_id"));
      newEvent.put("command_status", event.getParameter("command_status"));
      newEvent.put("command_length", event.get("command_length"));

      /** Including user_message_reference into the new event, if present.*/
      if (event.containsKey("user_message_reference"))
      {
         newEvent.put("user_message_reference", event.get("user_message_reference"));
      }
      return newEvent;

   }


   /**
    * This method creates the delivery receipt messages and completes the delivery receipt events.
    *
    * @param event      an instance of MapEvent
    * @param session    an instance of SMSCSession.
    * @param requestAndDate the requestof the transaction for which delivery receipt is to be sent.
    * @return an instance of MapEventToDEliverSmConverterr which is used to to create and send
    *         delivery receipt.
    */

   private MapEventToDeliverSmConverter createDeliverSmForDeliveryReceipt(MapEvent event,
                                                  SMSCSession session, RequestAndDate requestAndDate)
   {

      /** Reading the text message from Delivery Receipt Text tag. */
      String message = (String) event.getParameter("delivery_receipt_text");
      // delivery_receipt_text takes priority over the copied message text. The result must not be
      // null, because getDeliveryReceiptMessage reads its length.
      if (message == null)
      {
         /** if not populated read the text from the message tag. */
         message = (String) event.getParameter("message");
      }
      String deliveryReceiptMessage = getDeliveryReceiptMessage(event, message,
            requestAndDate);
      // sm_length follows the built receipt text, not the original message.
      event.put("short_message", deliveryReceiptMessage);
      event.put("sm_length", deliveryReceiptMessage.length());
      /* Identify the message as dlr*/
      event.put("esm_class", 4);
      /*To avoid further delivery receipt generation
       * which might cause loop*/
      event.put("registered_delivery",
            0);

      // The shared converter is returned unchanged; only the event is altered.
      return converter;

   }


   /**
    * The procedure to create a delivery receipt message.
    *
    * @param event      an instance of MapEvent.
    * @param shortMessage message of the corresponding Deliver SM
    * @param requestAndDate the requestof the transaction for which delivery receipt is to be sent.
    * @return the delivery receipt message bodypart.
    */

   private String getDeliveryReceiptMessage(MapEvent event, String shortMessage,
                                            RequestAndDate requestAndDate)
   {
      // Receipt layout: "id:<message_id> sub:0 dlvrd:0 submit date:<d> done date:<d> stat:DELIVRD
      // err:0 text:<at most 20 chars>". With status 0 and the 25-character message "Hello from the
      // test suite", the text part is "Hello from the test " (the first 20 characters).
      String space = " ";
      StringBuilder id = new StringBuilder("id:");
      id.append((event.getParameter("message_id")).toString());
      id.append(space);
      StringBuilder sub = new StringBuilder("sub:0");
      sub.append(space);
      StringBuilder dlvrd = new StringBuilder("dlvrd:0");
      dlvrd.append(space);
      StringBuilder submitDate = new StringBuilder("submit date:");
      // Without a stored request, the submit date falls back to the same formatting call used for
      // the done date.
      submitDate.append((requestAndDate != null)
            ? requestAndDate.getSubmitDate().getDate()
            : DeliveryReceiptDate.getDeliveryReceiptDateFormat(null));
      submitDate.append(space);
      StringBuilder doneDate = new StringBuilder("done date:");
      doneDate.append(DeliveryReceiptDate.getDeliveryReceiptDateFormat(null));
      doneDate.append(space);
      StringBuilder stat = new StringBuilder("stat:");
      StringBuilder err = new StringBuilder("err:");

      //set the parameters on basis of the command status
      Integer command_status =
            Integer.parseInt((event.getParameter("command_status")).toString());
      // Any non-zero status reports UNDELIV with err:ER. command_status must be numeric, or
      // parseInt throws here.
      if (command_status != null && command_status == 0)
      {
         stat.append("DELIVRD");
         err.append("0");
      }
      else
      {
         stat.append("UNDELIV");
         err.append("ER");
      }
      stat.append(space);
      err.append(space);
      int length = shortMessage.length();
      StringBuilder text = new StringBuilder("text:");
      // Texts longer than 20 characters are cut to the first 20. An empty text leaves "text:" with
      // nothing after it.
      text.append((length > 0)
            ? shortMessage.substring(0, (length >= 20 ? 20 : length))
            : "");
      StringBuilder receiptMessage = new StringBuilder();
      receiptMessage
         .append(id)
         .append(sub)
         .append(dlvrd)
         .append(submitDate)
         .append(doneDate)
         .append(stat)
         .append(err)
         .append(text);
      return receiptMessage.toString();
   }


   /**
    * @param requestAndDate requestAndDate to be removed from the store.
    * @param seqNum the sequence number of the request.
    */
   private void removeRequesData(RequestAndDate requestAndDate, Long seqNum)
   {
      requestMap.remove(seqNum);
      requestSessionMap.remove(requestAndDate.getRequest());
   }


   /**
    * Trigger/create a MapEvent and a transaction for processing the map event corresponding
    * to a PDU using the online processing logic. This method also sets the sequence number as
    * the session of the master transaction. If the incoming request is not valid then submit
    * response is created and send to ESME.
    *
    * @param request        request received from the esme.
    * @param message        message body part of the incoming request. If it is a long message then
    *                       this field would be empty.
    * @param isShortMessage true if the short message field is set and false otherwise. The value
    *                       would be false in case of a long message or wap push.
    * @param seqNum    the sequence number of the request.
    */

   public void createTrans(Request request, String message, boolean isShortMessage, Long seqNum)
   {

      // setRequestMap and setRequestSessionMap must already hold seqNum and this request, because
      // every error reply below finds the session through them.
      MapEvent myEvent = getEventFactory().createEvent();
      int commandId = request.getCommandId();
      switch (commandId)
      {

         case 4:

            try
            {
               // A validation error replies at once and returns, so no transaction is created for
               // a rejected submit_sm. Each catch picks its own status.
               addSubmitParams(myEvent, request, message, isShortMessage);
            }
            catch (ValidateException ve)
            {
               messageProcessingLogger.log(Level.SEVERE, "Error while validating the incoming request. "
                     + ve.getMessage() +
                     " Sending back the error response " + ve.getErrorCode()
                     + " for the request with sequence number "
                     + request.getSequenceNumber());
               makeErrorResponse(request, ve.getErrorCode(), ve.getMessage(), seqNum);
               return;
            }
            catch (ValueNotSetException ve)
            {

               messageProcessingLogger.log(Level.SEVERE, "Error while validating the incoming request. " +
                     ve.getMessage() + " Sending back the error response " +
                     196 +
                     " for the request with sequence number " + request.getSequenceNumber());
               makeErrorResponse(request, 196, ve.getMessage(),
                     seqNum);
               return;

            }
            catch (Exception e)
            {

               messageProcessingLogger.log(Level.SEVERE, "Error while validating the incoming request. " +
                     e.getStackTrace() + " Sending back the error response " +
                     255 + " for the request with sequence number " +
                     request.getSequenceNumber());
               makeErrorResponse(request, 255, e.getMessage(),
                     seqNum);
               return;
            }
            break;

         // Enquire link adds no parameters. Any other command id falls through and begins a
         // transaction with an empty event.
         case 21:
            addLinkEnquireParams(myEvent, request);
            break;
      }

      try
      {
         MasterTransaction transaction = createTransaction(
               new SmsServerRequest(request, this, getShortName()));
         // The sequence number stored as the master session is the key that localProcess,
         // transactionFinished and finishTransaction parse back to find the request.
         transaction.setSession(Long.toString(seqNum));
         transaction.begin(myEvent);

      }
      catch (CongestionException ce)
      {
         messageProcessingLogger.log(Level.SEVERE,
               "The activity can not respond owing to system congestion. " + ce.getStackTrace() +
                     " Sending back the error response "
                     + 255);
         // Under congestion no transaction exists, so the error reply also removes the stored
         // request data.
         makeErrorResponse(request, 255, ce.getMessage(),
               seqNum);

      }

   }

   public void handleResponse(Response response, int commandId)
   {
      switch (commandId)
      {
         // -2147483643 is 0x80000005, the reply to command 5 (deliver_sm). Only this response
         // resumes a suspended transaction; every other response id is ignored.
         case -2147483643:

            TransactionExpire transactionExpire = null;
            try
            {
               // Any failure in the lookup is swallowed and treated as no entry. A response whose
               // sequence number has no waiting entry resumes nothing.
               transactionExpire = expirySchedular.remove(response.getSequenceNumber());
            }
            catch (Throwable T)
            {
            }
            if (transactionExpire != null)
            {
               resumeTransaction(transactionExpire);
            }
            break;
      }
   }

   /**
    * The method replies back to the esme with the response depending upon the error code.
    *
    * @param request   request to be answered
    * @param errorCode command status of the response
    * @param errorMsg  reason of the error
    * @param seqNum    sequence number of the request
    */

   private void makeErrorResponse(Request request, int errorCode, String errorMsg, Long seqNum)
   {

      /*
       * Look up the stored request and its session by the sequence number.
       */
      RequestAndDate errorRequestAndDate = requestMap.get(seqNum);
      Request errorRequest = errorRequestAndDate.getRequest();
      SMSCSession session = requestSessionMap.get(errorRequest);

      messageProcessingLogger.log(Level.SEVERE,
            "Problem while reading the submit_sm PDU. "
                  + errorMsg + " Replying back with command status " + errorCode);
      // The reply is built from the request passed in, while the session comes from the stored
      // entry for seqNum. Both are expected to refer to the same request.
      SubmitSMResp submitResponse = (SubmitSMResp) request.getResponse();
      submitResponse.setCommandStatus(errorCode);
      session.send(submitResponse);
      // No transaction will finish for this request, so its entries are removed here.
      removeRequesData(errorRequestAndDate, seqNum);


   }//end of makeErrorResponse method

   /**
    * Enquire link requests carry no parameters to add.
    */
   private void addLinkEnquireParams(MapEvent myEvent, Request request)
   {
   }// end of addLinkEnquireParams method

   /**
    * This Method dissects all the parameters and addes them to the map event
    * for further online processing logic.
    *
    * @param myEvent    event in which parameters to be added.
    * @param request    smpp request.
    * @param message    message body part of the incoming request. If it is a long message then
    *                   this field would be empty.
    * @param isShortMessage    true if the short message field is set and false otherwise. The value
    *                   would be false in case of a long message or wap push.
    * @throws ValidateException                        thrown by api itself.
    * @throws ValueNotSetException                     thrown by api itself.
    * @throws WrongLengthOfStringException             thrown by api itself.
    * @throws NotEnoughDataInByteBufferException       thrown by api itself.
    * @throws TerminatingZeroNotFoundException thrown by api itself.
    */
   private void addSubmitParams(MapEvent myEvent, Request request, String message, boolean isShortMessage)
         throws ValidateException, ValueNotSetException, WrongLengthOfStringException,
         NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException
   {
      SubmitSM submitSm = (SubmitSM) request;
      // Filling the common parameters
      myEvent.addParameter("command_length",
            submitSm.getCommandLength());
      myEvent.addParameter("command_id",
            submitSm.getCommandId());
      myEvent.addParameter("sequence_number",
            submitSm.getSequenceNumber());

      // Filling other  parameters
      myEvent.addParameter("service_type",
            submitSm.getServiceType());
      // The source address is optional; without it no source_* keys are set. The destination
      // address is always read.
      if (submitSm.getSourceAddr() != null)
      {
         myEvent.addParameter("source_addr_ton",
               getIntegerFromByte(submitSm.getSourceAddr().getTon()));
         myEvent.addParameter("source_addr_npi",
               getIntegerFromByte(submitSm.getSourceAddr().getNpi()));
         myEvent.addParameter("source_addr",
               submitSm.getSourceAddr().getAddress());
      }
      myEvent.addParameter("dest_addr_ton",
            getIntegerFromByte(submitSm.getDestAddr().getTon()));
      myEvent.addParameter("dest_addr_npi",
            getIntegerFromByte(submitSm.getDestAddr().getNpi()));
      myEvent.addParameter("destination_addr",
            submitSm.getDestAddr().getAddress());
      myEvent.addParameter("esm_class",
            getIntegerFromByte(submitSm.getEsmClass()));
      myEvent.addParameter("protocol_id",
            getIntegerFromByte(submitSm.getProtocolId()));
      myEvent.addParameter("priority_flag",
            getIntegerFromByte(submitSm.getPriorityFlag()));
      myEvent.addParameter("data_coding",
            getIntegerFromByte(submitSm.getDataCoding()));
      myEvent.addParameter("schedule_delivery_time",
            submitSm.getScheduleDeliveryTime());
      myEvent.addParameter("validity_period",
            submitSm.getValidityPeriod());
      myEvent.addParameter("registered_delivery",
            getIntegerFromByte(submitSm.getRegisteredDelivery()));
      myEvent.addParameter("replace_if_present_flag",
            getIntegerFromByte(submitSm.getReplaceIfPresentFlag()));
	  //post for Long SMS
	  if (!isShortMessage) {
		  // For a long message the text goes to message_payload, with an empty short_message and
		  // sm_length 0. getDeliveryReceiptMapEvent relies on this to pick the payload.
		  myEvent.addParameter("message_payload", message);
		  myEvent.addParameter("short_message", "");
		  myEvent.addParameter("sm_length", 0);
	  } else {
		  myEvent.addParameter("short_message", message);
		  // A short message removes message_payload, so only one body key is set.
		  myEvent.removeParameter("message_payload");
		  myEvent.addParameter("sm_length", message.length());
	  }
      myEvent.addParameter("sm_default_msg_id",
            getIntegerFromByte(submitSm.getSmDefaultMsgId()));
      if (submitSm.hasUserMessageReference())
      {
         myEvent.addParameter("user_message_reference",
               getIntegerFromShort(submitSm.getUserMessageReference()));
      }
      if (submitSm.hasSourcePort())
      {
         myEvent.addParameter("source_port",
               getIntegerFromShort(submitSm.getSourcePort()));
      }

      if (submitSm.hasSourceAddrSubunit())
      {
         myEvent.addParameter("source_addr_subunit",
               getIntegerFromByte(submitSm.getSourceAddrSubunit()));
      }
      if (submitSm.hasDestinationPort())
      {
         myEvent.addParameter("destination_port",
               getIntegerFromShort(submitSm.getDestinationPort()));
      }
      if (submitSm.hasDestAddrSubunit())
      {
         myEvent.addParameter("dest_addr_subunit",
               getIntegerFromByte(submitSm.getDestAddrSubunit()));
      }
      // SAR segment parameters are passed on only when the profile enables passing fragments.
      if (passAsFragments && submitSm.hasSarMsgRefNum())
      {
         myEvent.addParameter("sar_msg_ref_num",
               getIntegerFromShort(submitSm.getSarMsgRefNum()));
      }
      if (passAsFragments && submitSm.hasSarTotalSegments())
      {
         myEvent.addParameter("sar_total_segments",
               getIntegerFromShort(submitSm.getSarTotalSegments()));
      }
      if (passAsFragments && submitSm.hasSarSegmentSeqnum())
      {
         myEvent.addParameter("sar_segment_seqnum",
               getIntegerFromShort(submitSm.getSarSegmentSeqnum()));
      }
      if (submitSm.hasMoreMsgsToSend())
      {
         myEvent.addParameter("more_messages_to_send",
               getIntegerFromByte(submitSm.getMoreMsgsToSend()));
      }
      if (submitSm.hasPayloadType())
      {
         myEvent.addParameter("payload_type",
               getIntegerFromByte(submitSm.getPayloadType()));
      }
      if (submitSm.hasPrivacyIndicator())
      {
         myEvent.addParameter("privacy_indicator",
               getIntegerFromByte(submitSm.getPrivacyIndicator()));
      }
      if (submitSm.hasCallbackNum())
      {
         myEvent.addParameter("callback_num",
               submitSm.callbackNum().toString());
      }
      if (submitSm.hasCallbackNumPresInd())
      {
         myEvent.addParameter("callback_num_pres_ind",
               getIntegerFromByte(submitSm.getCallbackNumPresInd()));
      }
      if (submitSm.hasCallbackNumAtag())
      {
         myEvent.addParameter("callback_num_atag",
               submitSm.getCallbackNumAtag().toString());
      }
      if (submitSm.hasSourceSubaddress())
      {
         myEvent.addParameter("source_subaddress",
               submitSm.getSourceSubaddress().toString());
      }
      if (submitSm.hasDestSubaddress())
      {
         myEvent.addParameter("dest_subaddress",
               submitSm.getDestSubaddress().toString());
      }
      if (submitSm.hasUserResponseCode())
      {
         myEvent.addParameter("user_response_code",
               getIntegerFromByte(submitSm.getUserResponseCode()));
      }
      if (submitSm.hasDisplayTime())
      {
         myEvent.addParameter("display_time",
               getIntegerFromByte(submitSm.getDisplayTime()));
      }
      if (submitSm.hasSmsSignal())
      {
         myEvent.addParameter("sms_signal",
               getIntegerFromShort(submitSm.getSmsSignal()));
      }
      if (submitSm.hasMsValidity())
      {
         myEvent.addParameter("ms_validity",
               getIntegerFromByte(submitSm.getMsValidity()));
      }
      if (submitSm.hasMsMsgWaitFacilities())
      {
         myEvent.addParameter("ms_msg_wait_facilities",
               getIntegerFromByte(submitSm.getMsMsgWaitFacilities()));
      }
      if (submitSm.hasNumberOfMessages())
      {
         myEvent.addParameter("number_of_messages",
               getIntegerFromByte(submitSm.getNumberOfMessages()));
      }
      if (submitSm.hasMoreMsgsToSend())
      {
         myEvent.addParameter("more_messages_to_send",
               getIntegerFromByte(submitSm.getMoreMsgsToSend()));
      }
      if (submitSm.hasAlertOnMsgDelivery())
      {
         myEvent.addParameter("alert_on_msg_delivery",
               submitSm.getAlertOnMsgDelivery());
      }
      if (submitSm.hasLanguageIndicator())
      {
         myEvent.addParameter("language_indicator",
               getIntegerFromByte(submitSm.getLanguageIndicator()));
      }

      if (submitSm.hasItsReplyType())
      {
         myEvent.addParameter("its_reply_type",
               getIntegerFromByte(submitSm.getItsReplyType()));
      }

      if (submitSm.hasItsSessionInfo())
      {
         myEvent.addParameter("its_session_info",
               getIntegerFromShort(submitSm.getItsSessionInfo()));
      }
      if (submitSm.hasUssdServiceOp())
      {
         myEvent.addParameter("ussd_service_op",
               getIntegerFromByte(submitSm.getUssdServiceOp()));
      }


   }// end of addSubmitParams method


   /**
    * This method adds the session in the list/set.
    */

   public synchronized boolean addSessionToSessionList(SMSCSession session)
   {

      // A null session is rejected with false. A session already in the set is not added twice,
      // but the call still returns true.
      if (session == null)
      {
         return false;
      }
      getSmscSessionList().add(session);
      return true;
   }


   /**
    * This method removes the session in the session list/set.
    */

   public synchronized void removeSessionFromSessionList(SMSCSession session)
   {
      if (session != null)
      {
         getSmscSessionList().remove(session);
      }
   }


   /**
    * This method loops through whole session list/set to return the session which should be used
    * for delivering the SMS message.
    *
    * @param address destination address against which session needs to be found.
    * @param systemId systemId corresponding to the system ID against which session needs to be found.
    * @return the first receive-permitted session whose address range contains the address,
    * otherwise the first receive-permitted session with the given system id, or null.
    */

   public synchronized SMSCSession getSessionFromSessionList(String address, String systemId)
   {
	   LinkedHashSet<SMSCSession> sessionList = getSmscSessionList();
	   // Blank or whitespace-only values skip that lookup. Iteration follows LinkedHashSet
	   // insertion order, so the earliest added matching session wins.
	   if ((address != null) && (!address.trim().equals("")))
	   {
		   for (SMSCSession session : sessionList)
		   {
			   if ((session.getSessionInfo().getAddrRange()
				   .isAddressInAddressRange(address))
				   && (session.getSessionInfo().isReceivePermitted()))
			   {
				   return session;
			   }
		   }
	   }
	   if ((systemId != null) && (!systemId.trim().equals("")))
	   {
		   for (SMSCSession session : sessionList)
		   {
			   if (session.getSessionInfo().getSystemID().equals(systemId)
				   && (session.getSessionInfo().isReceivePermitted()))
			   {
				   return session;
			   }
		   }
	   }
      return null;
   }


   /**
    * This method stops the server and removes all the system resources.
    */
   protected void localCleanup()
   {
      if (initializationAndCleanupLogger != null)
      {
         initializationAndCleanupLogger.log(Level.FINER, "Stopping the SMS Server.");
      }
      expirySchedular.stop();
      try
      {

         // A failure to stop is only logged. Cleanup continues, and the field is still set to null
         // at the end.
         smscListener.stop();
      }
      catch (IOException e)
      {
         if (initializationAndCleanupLogger != null)
         {
            initializationAndCleanupLogger.log(Level.WARNING, "Exception while stopping the " +
                  "SMSCListener. Would forcefully stop the listener. " + e.getStackTrace());
         }
      }

      /** Clearing the Session List.*/
      if (getSmscSessionList() != null)
      {
         getSmscSessionList().clear();
         // Once the list is null, the session list methods must not be called until
         // localInitialize builds a new one.
         smscSessionList = null;
      }

      /** Clearing the Request Mapping. */
      if (getRequestMap() != null)
      {
         requestMap.clear();
      }

      /** Clearing the Request-To-Session Mapping. */
      if (getRequestSessionMap() != null)
      {
         requestSessionMap.clear();
      }
      converter = null;
      /** Stop all remaining sessions */
      synchronized (processors)
      {
         // The loop ends only when the group count reaches zero, and its body removes nothing, so
         // each session.stop() must take its processor out of the group. The lock on processors is
         // held for the whole loop.
         while (processors.count() != 0)
         {
            DataUnitHandler proc = (DataUnitHandler) processors.get(0);
            SMSCSession session = proc.getSession();
            session.stop();
         }
      }
      smscListener = null;
      if (initializationAndCleanupLogger != null)
      {
         initializationAndCleanupLogger.log(Level.FINER, "Closed Sms Server Successfully");
      }

   }

   /**
    * Nothing to do here; the listener is started in localInitialize.
    */
   public void activate() throws ActivitySetupException { }

   public void deactivate() { }

   /**
    * In case of any failure in online processing the transaction would be failed and this method
    * would be invoked. It sends back the submit_sm response with command status 69.
    * @param transaction current transaction for which failure has occurred.
    */
   public void transactionFailed(Transaction transaction)
   {
      messageProcessingLogger.log(Level.SEVERE, "The transaction has failed in online processing logic");
      // Replies with status 69 and removes the stored data; any exception on the way is only
      // logged.
      finishTransaction(transaction, 69);
   }

   /**
    * This method cleans up the request map.
    *
    * @param transaction has finished
    */

   public void transactionFinished(Transaction transaction)
   {
      messageProcessingLogger.log(Level.FINER, "The transaction has finished in online processing logic");
      // Both entries for the sequence number held in the master session are removed once online
      // processing ends.
      Long sequence = Long.parseLong(transaction.getMaster().getSession());
      RequestAndDate requestAndDate = requestMap.get(sequence);
      removeRequesData(requestAndDate, sequence);
   }

   /**
    * In case of a timeout this method would be invoked and a response with command status 69
    * would be sent back to the esme.
    *
    * @param transaction has timeout
    */

   public void transactionTimeout(Transaction transaction)
   {

     messageProcessingLogger.log(Level.SEVERE, "The transaction has timed out in online processing logic "
           + "before reaching back to the initiator.");
     finishTransaction(transaction, 69);
   }

   /**
    * Returns an identifier of this instance.
    * Used mainly for logging purposes
    */
   public String getIdentifier()
   {
      return "SMS Server";
   }

   /**
    * Maps the request with its corresponding session
    * @param request request added in the map
    * @param session session corresponding to the request
    */
   public void setRequestSessionMap(Request request, SMSCSession session)
   {
      requestSessionMap.put(request, session);
   }

   /**
    * used to set the map of request and its corresponding sequence number
    * @param seqNum sequence number of the request
    * @param requestAndDate RequestAndDate
    */
   public void setRequestMap(Long seqNum, RequestAndDate requestAndDate)
   {
      requestMap.put(seqNum, requestAndDate);
   }

   public Map<Long, RequestAndDate> getRequestMap()
   {
      return requestMap;
   }

   public Map<Request, SMSCSession> getRequestSessionMap()
   {
      return requestSessionMap;
   }

   public String getSystemId()
   {
      return systemId;
   }

   public boolean isAuthenticateEsme()
   {
      return authenticateEsme;
   }

   public int getIntegerFromByte(byte b)
   {
      // Masks to an unsigned value: byte 0xFF (-1) becomes 255.
      return b & 0x000000FF;
   }

   public int getIntegerFromShort(short b)
   {
      // Masks to an unsigned value: short 0x8000 (-32768) becomes 32768.
      return b & 0x0000FFFF;
   }

   /**
    * This method is used to finish the (suspended) transaction .
    * @param transaction transaction to be finished
    * @param commandStatus command status of the response
    */
   private void finishTransaction(Transaction transaction, int commandStatus)
   {

      try
      {
         Long sequence = Long.parseLong(transaction.getMaster().getSession());
         RequestAndDate requestAndDate = requestMap.get(sequence);
         Request request = requestAndDate.getRequest();
         SMSCSession session = requestSessionMap.get(request);
         SubmitSMResp submitResponse = (SubmitSMResp) request.getResponse();
         submitResponse.setCommandStatus(commandStatus);
         messageProcessingLogger.log(Level.FINER, "Sending smpp response with command status " + commandStatus +
               " for the request with sequence number " + submitResponse.getSequenceNumber());
         session.send(submitResponse);
         removeRequesData(requestAndDate, sequence);
      }
      catch (Exception e)
      {
         messageProcessingLogger
               .severe("Error while sending response for the failed/ timed out transaction. Reason: " + e.getMessage());
      }

   }

   /**
    * Gets a list of signatures of all requests that this activity can handle.
    *
    * @return a list of signatures of all requests that this activity can
    *         handle
    */
   public Collection<SignatureMetaData> listSupportedSignatures()
   {
      return SmsServerRequest.listSupportedSignatures();
   }

   public LinkedHashSet<SMSCSession> getSmscSessionList()
   {
      return smscSessionList;
   }

   public void setSmscSessionList(LinkedHashSet<SMSCSession> smscSessionList)
   {
      this.smscSessionList = smscSessionList;
   }

   public void setLogger(Logger logger)
   {
      messageProcessingLogger = logger;
   }

   public long getSessionInactivityTimer()
   {
      return sessionInactivityTimer;
   }

   public void setSessionTimeOut(long sessionInactivityTimer)
   {
      this.sessionInactivityTimer = sessionInactivityTimer;
   }

   public long getSessionInitiationTimeOut()
   {
      return sessionInitiationTimeOut;
   }   

   public long getSmscResponseTimer()
   {
	return smscResponseTimer;
   }

   public void setSessionInitiationTimeOut(long sessionInitiationTimeOut)
   {
      this.sessionInitiationTimeOut = sessionInitiationTimeOut;
   }

   public TransactionExpirySchedular getExpirySchedular()
   {
      return expirySchedular;
   }

   public int getCorrelationId()
   {
      return correlationId;
   }

   public void setCorrelationId(int correlationId)
   {
      this.correlationId = correlationId;
   }
   
   public void expires(TransactionExpire transactionExpire)
   {
	   resumeTransaction(transactionExpire);
	   messageProcessingLogger.log(Level.SEVERE, "Response Timer: Response not received for transaction" + " " +
		 "." + " Resuming transaction for futher processing.");  
   }
   
   /**
    * Routes and resumes the waiting transaction.
    * @param transactionExpire holder of the waiting transaction
    */
   private void resumeTransaction(TransactionExpire transactionExpire)
   {
      try
      {
    	  messageProcessingLogger.log(Level.FINER, "Resume transaction called.... "+transactionExpire.getSequenceNumbers());
          Transaction transaction = transactionExpire.getTransaction();
          if (transaction != null)
          {
            // Routing and resuming run under the transaction's own lock, so they do not interleave
            // with other code holding that lock. route is always called before resume.
            synchronized(transaction)
            {
    	       messageProcessingLogger.log(Level.FINER, "Route ransaction called..");
		       route(transaction);
		       transaction.resume();
            }
          }
      }
      catch (Throwable e)
      {
        // Any failure is logged and not rethrown, so neither the response path nor the expiry path
        // throws from here.
        messageProcessingLogger.log(Level.SEVERE, "Resuming of transaction failed. Reason:" + e.getMessage());
      }
   }
   
   /**
	 * Called just after its runtime engine has resumed this transaction
	 */
   public void transactionResumed() {
	super.transactionResumed();
	 // Counted only after the superclass hook returns.
	 resumedCounter.inc();
   }
   
   
	/**
	 * Called just after its runtime engine has suspended this transaction.
	 */
	public void transactionSuspended() {
		super.transactionSuspended();
		// Counted only after the superclass hook returns.
		suspendedCounter.inc();
	}

	public String getLocalIpAddress() {
	    try {
			// The address is cached after the first success. On UnknownHostException it stays
			// null, null is returned, and the next call tries again.
			if (localIpAddress == null) {
				localIpAddress = InetAddress.getLocalHost().getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return localIpAddress;
	}
	      
}// end of SMSServer class
