package cmg.stdapp.abm50;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.protocols.abm.messages.AbmMessageFactory;
import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.abm.AbmXmlParser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm50.profiles.AbmProfile;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an ABM message from each event, sends it through the pool and writes the reply, or an
 * error code, back into the event.
 */
public class Abm extends AbstractSynchronousActivity implements MapInput, MapOutput
{
   /**
    * Static, so ids are shared by all Abm instances in the JVM.
    */
   private static AtomicLong mapEventCounter = new AtomicLong(0l);
   private List<String> myCustomParameters;
   private ConnectionPool connectionPool = null;
   private Logger logger;

   // Error response from Abm
   public static final String READING_ERROR_RESPONSE = "ReadingError";
   public static final String WRITING_ERROR_RESPONSE = "WritingError";
   public static final String TIMEOUT_RESPONSE = "Timeout";

   // Error codes added to the event when we receive one of the above errors
   private static final String RESPONSE_PREFIX = "RESPONSE_";
   /**
    * Values written as ErrorCode; only "0" means a complete XML reply was read.
    */
   private static final String CODE_OK = "0";
   private static final String CODE_CONNECTION_LOST = "800";
   private static final String CODE_SENDING_FAILED = "810";
   private static final String CODE_TIMEOUT = "900";

   /**
    * Tag names handed to AbmXmlParser for translating replies into the event.
    */
   private static final String[] MESSAGE_TAGS =
   {
      "MSG_TYPE",
      "TID",
      "AMOUNT",
      "APPL_DISC",
      "DISC_DESC",
      "PM",
      "PID",
      "EP",
      "ERROR_MSG",
      "OUT_PARAMS",
      "ERROR_TYPE"
   };

   // XML Parser for translating ABM50 message to mapevent
   private final AbmXmlParser xmlParser = new AbmXmlParser(MESSAGE_TAGS);

   // Support system type of this activity
   protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

   @Override
   protected void localInitialize() throws ActivitySetupException
   {
      logger = getLogger();
      AbmProfile config = (AbmProfile) getProfile();
      myCustomParameters = new ArrayList<String>();

      supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());

      // A missing license fails setup unless the system config is protected.
      if (!SupportSystemType.checkSupportSystemLicense(supportSystemType, false) && !getSystem().getConfig().isProtected())
         throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());

      // Only column 0 of each row is read; non-String and empty cells are skipped.
      for (int i = 0; i < config.customParameters.getMatrixValue().length; ++i)
      {
         try
         {
            String theObject = (String) config.customParameters.getMatrixValue()[i][0];
            if (null != theObject && !theObject.isEmpty())
               myCustomParameters.add(theObject);
         }
         catch (ClassCastException theException)
         {
            // ignore this, there is no String here
         }
      }

      // Init the server config
      connectionPool = new ConnectionPool(config.serverTable.getMatrixValue(),
                                          config.loadBalancing.getBooleanValue(),
                                          config.reconnectTextBox.getIntValue(),
                                          logger);

      // Runs after the pool is built, because it needs the pool's client count.
      super.initialize(connectionPool.getAmountOfClients());

      // Started last, after the base activity is initialized.
      connectionPool.start(getAlarmSourceName(), getTriggerIdentifer());
   }

   @Override
   protected ProcessingResults localProcess(Transaction transaction)
   {
      MapEvent event = transaction.getEvent();
      // Lazy seeding on first use; the second check in resetEventCounter lets only one thread
      // seed.
      if (mapEventCounter.get() == 0l)
         resetEventCounter();
      // this id can *not* be 0!
      long id = mapEventCounter.incrementAndGet();

      // Create the ABM message from the event
      AbmMessage abmMessage = AbmMessageFactory.getMessage(event, id, myCustomParameters);

      if (null == abmMessage) {
         // Invalid command
         logger.severe("Could not create message. Parameter ABM_TT has incorrect value or missing. ABM_TT=" + event.getParameter("ABM_TT"));
         // No message from the factory is the only case that returns CRITICAL.
         return ProcessingResults.CRITICAL;
      }

      // Send failures still return SUCCESS; they reach the event only as ErrorCode and ErrorText.
      createResponse(attemptSendMessage(abmMessage), event);

      return ProcessingResults.SUCCESS;
   }

   /**
    * Tries to send an ABM message to ABM. The first attempt is made if the
    * timeout has not already expired. If this send fails with a writing or
    * reading error then the request will be re-tried, as long as the timeout
    * that has been set has not been expired for the sub-sequent tries.
    *
    * @param abmMessage
    * @return String of the response we get from ABM.
    */
   private String attemptSendMessage(AbmMessage abmMessage)
   {
      String result = "";
      long startTime = System.currentTimeMillis();
      boolean neverTried = true;

      boolean keepTrying = false;
      long remainingTime;
      do
      {
         AbmConnection connection = connectionPool.getNextConnection();

         // The connection now becomes active

         long timeOut = connection.getMyTimeout();
         // One time budget covers all retries, counted from the first try, using the current
         // connection's timeout, e.g. timeout 5000 and a first try failing after 3000 leaves 2000
         // for the retry.
         remainingTime = timeOut - (System.currentTimeMillis() - startTime);

         // With the budget spent the connection is handed back unused.
         if (remainingTime > 0L)
         {
            // send in the remaining time only!
            result = connection.deliverMessage(abmMessage, remainingTime);
            neverTried = false;
         }

         // The connection is now free again.
         connectionPool.returnConnection(connection);

         // If we get a writing error or reading error retry the message extra time, unless the
         // thread was interrupted
         keepTrying = (result.equals(WRITING_ERROR_RESPONSE) || result.equals(READING_ERROR_RESPONSE))
               && !Thread.currentThread().isInterrupted();

      } while (keepTrying && remainingTime > 0l);

      // No attempt was made within the timeout
      if ("".equals(result) && neverTried)
      {
         // Reached only when no attempt was made; it gives createResponse a non-empty string to
         // test the first character of. A Timeout from a connection is never retried; only
         // WritingError and ReadingError are.
         result = TIMEOUT_RESPONSE;
      }

      return result;
   }

   /**
    * Initialize the event counter
    */
   private static synchronized void resetEventCounter()
   {
      // Epoch seconds go in the upper 32 bits and the count in the lower 32, e.g. 1000 s gives
      // 4294967296000 and a first id of 4294967296001. Ids stay distinct across restarts unless a
      // run used 2^32 ids per second of its uptime.
      if (mapEventCounter.get() == 0l)
      {
         long time = System.currentTimeMillis() / 1000l;
         mapEventCounter.set(time << 32);
      }
   }

   /**
    * Parses ABM50 response, translates it and stores it in the event.
    *
    * @param response
    * @param event
    */
   private void createResponse(String response, MapEvent event)
   {
      // If the response starts with a '<' the first tag is a valid xml one, so we continue parsing.
      // If one of the error codes is returned, we add the error code (and error text) to the event.
      if (response.charAt(0) != '<')
      {
         // Any other non-XML reply adds no error parameters.
         if (response.equals(READING_ERROR_RESPONSE))
         {
            event.addParameter("ErrorCode", CODE_CONNECTION_LOST);
            event.addParameter("ErrorText", "Connection lost.");
         } else if (response.equals(WRITING_ERROR_RESPONSE))
         {
            event.addParameter("ErrorCode", CODE_SENDING_FAILED);
            event.addParameter("ErrorText", "Failed to send message.");
         } else if (response.equals(TIMEOUT_RESPONSE))
         {
            event.addParameter("ErrorCode", CODE_TIMEOUT);
            event.addParameter("ErrorText", "Timeout.");
         }
      } else
      {
         // The first char in the message is one of the xml start tags.
         // Check if the reading terminated correctly.
         if (-1 < response.indexOf("</ABM>"))
         {
            // Reading terminated correctly, we have a full response
            event.addParameter("ErrorCode", CODE_OK);
            // Parsing happens only once the closing tag shows the reply is complete.
            xmlParser.xmlToMapEvent(response, event);
            // An ERRORMSG reply still carries ErrorCode 0; it is only logged.
            if ("ERRORMSG".equals(getMessageType(response)))
            {
               logger.severe("ABM sent an ERRORMSG " + response);
            }
         } else
         {
            // Reading didn't terminate correctly
            logger.severe("No endtag found, unable to read the complete message");

            event.addParameter("ErrorCode", CODE_CONNECTION_LOST);
            event.addParameter("ErrorText", "Connection lost.");
         }
      }
   }

	/**
	 * Returns the text between the first MSG_TYPE tags; both tags must be present, start before
	 * end, or substring throws.
	 */
	private static String getMessageType(String xml)
   {
		String start = "<MSG_TYPE>";
		String end = "</MSG_TYPE>";
		int startIndex = xml.indexOf(start);
		int endIndex = xml.indexOf(end);
		return xml.substring(startIndex + start.length(), endIndex);
	}

   @Override
   protected void localCleanup()
   {
      connectionPool.stop();
      if (logger.isLoggable(Level.FINER))
         logger.finer(getName() + " is stopped.");
   }

   @Override
   public Collection<SignatureMetaData> listSupportedSignatures()
   {
      return AbmMessageFactory.listSupportedSignatures();
   }

   @Override
   public SignatureMetaData getSignature(Transaction transaction)
   {
      // null for a missing or non-integer ABM_TT.
      if (!transaction.getEvent().containsKey("ABM_TT")) return null;
      try
      {
         // The Object cast picks String.valueOf(Object), so a null parameter becomes "null" and
         // ends in NumberFormatException.
         return AbmMessageFactory.getSignature(Integer.parseInt(String.valueOf(transaction.getEvent().getParameter("ABM_TT"))));
      } catch (NumberFormatException e)
      {
         return null;
      }
   }

   public SupportSystemType getSupportSystemType()
   {
      return supportSystemType;
   }

   public void setSupportSystemType(SupportSystemType supportSystemType)
   {
      this.supportSystemType = supportSystemType;
   }
}
