/*
 * Runs an SMPP receiving front end as an initial activity. localInitialize reads the profile,
 * builds the three callback handlers and starts a ConnectionHandler thread that binds to the SMSC
 * and retries until a bind succeeds. Incoming messages reach ReceiverHandler, which calls
 * createTrans to decode each Deliver_SM into a map event and begin a master transaction carrying
 * an SmppRequest. The connection thread writes smppConnection and messageReceiver, and
 * localCleanup later closes that connection. deactivate goes through localCleanup, while activate
 * and the transaction callbacks do nothing.
 */
package cmg.stdapp.smpp.smppFrontEnd;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.smpp.SmppCommonHelper;
import cmg.stdapp.smpp.decoder.DeliverSMDecoder;
import cmg.stdapp.smpp.decoder.MessageDecoder;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smpp.smppFrontEnd.profiles.SmppFrontendProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;

import ie.ncl.msg.ConnectionException;
import ie.ncl.msg.Message;
import ie.ncl.msg.Receiver;
import ie.ncl.sms.lm.LongMessageReceiver;
import ie.ncl.sms.smpp.Address;
import ie.ncl.sms.smpp.Smpp;
import ie.ncl.sms.smpp.SmppConnection;
import ie.ncl.util.bin.LicenseDB;
import ie.ncl.util.bin.LicenseException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class SmppFrontend extends AbstractInitialActivity implements MapInput, MapOutput, ServiceInitiator 
{
	private Smpp smpp = null;

	private BindResponseHandler bindResponse;
	private ReceiverHandler receiverHandler;
	private ConnectionErrorHandler connectionError;

	private int automaticLinkCheckTimeout;
	private int smscResponseTimeout;
	public static final Integer ONE=Integer.valueOf(1);

	private String host;
	private int port;
	private String sysId;
	private String sysType;
	private String password;
	private String sourceNumber;
	private Address sourceAddress;
	private int smscReconnectionTimer;
	private int ton;
	private int npi;
	private Receiver messageReceiver;
	private SmppConnection smppConnection;
	private ConnectionHandler connHandler;
	private Object encodingType;
	private boolean use7Bit;
	private Logger communicationLogger;
	private Logger initializationAndCleanupLogger;
	private Logger messageProcessingLogger;

	@Override
	protected ProcessingResults localProcess(Transaction transaction)
	{
		// No event is processed here; the call is logged at WARNING and reported as a success.
		messageProcessingLogger.warning("localProcess of the SMPP F-E is started. "
				+ "This method ideally should not have been called " + "as it does not"
				+ "accept incoming events.");
		return ProcessingResults.SUCCESS;
	}


	@Override
	protected void localCleanup()
	{
		if (initializationAndCleanupLogger != null
				&& initializationAndCleanupLogger.isLoggable(Level.FINER))
		{
			initializationAndCleanupLogger.finer("Closing down SMPP Frontend");
		}

		// The handler is stopped before the connection is closed; the handler checks its flag only
		// between bind attempts.
		connHandler.stopRunning();
		// smppConnection stays null if cleanup runs before the connection thread has constructed
		// it, and the close is then skipped.
		if (smppConnection != null)
		{
			smppConnection.close();
		}

		if (initializationAndCleanupLogger != null
				&& initializationAndCleanupLogger.isLoggable(Level.FINER))
		{
			initializationAndCleanupLogger.finer("Closed down SMPP Frontend Successfully");
		}

	}

	public Smpp getSmpp()
	{
		return smpp;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public ConnectionErrorHandler getConnectionErrorHandler()
	{
		return connectionError;
	}

	public String getSysId()
	{
		return sysId;
	}

	public String getSysType()
	{
		return sysType;
	}

	public String getPassword()
	{
		return password;
	}

	public int getSmscResponseTimeout()
	{
		return smscResponseTimeout;
	}

	public int getAutomaticLinkCheckTimeout()
	{
		return automaticLinkCheckTimeout;
	}

	public String getSourceNumber()
	{
		return sourceNumber;
	}

	public Address getSourceAddress()
	{
		return sourceAddress;
	}

	public BindResponseHandler getBindResponse()
	{
		return bindResponse;
	}

	public int getSmscReconnectionTimer()
	{
		return smscReconnectionTimer;
	}

	public ReceiverHandler getRecieverHandler()
	{
		return receiverHandler;
	}

	public void transactionFinished(Transaction transaction)
	{

	}

	public void transactionTimeout(Transaction transaction)
	{

	}

	public void transactionFailed(Transaction transaction)
	{

	}

	/**
	 * Runs once on its own thread. It builds and configures the connection, then loops on binding
	 * until a bind succeeds or stopRunning is called. Any exception outside the bind attempts ends
	 * the thread after raising the lost-connection notification, and that includes an interrupt
	 * during the retry sleep.
	 */
	class ConnectionHandler implements Runnable
	{

		/**
		 * Volatile so that the value set by stopRunning on the cleanup thread is seen here at the
		 * next loop check.
		 */
		private volatile boolean shouldRun = true;

		public ConnectionHandler()
		{

		}

		public void run()
		{
			try
			{
				boolean connected = false;
				boolean notifyFlag = false;

				// 52 (0x34) is SMPP interface version 3.4
				smppConnection = new SmppConnection(host, port, sysId, sysType, password,
						sourceNumber, 52, false);

				Properties properties = new Properties();
				properties.setProperty("reconnectOnDisconnect", "true");
				properties.setProperty("reconnectTimerSeconds", Integer
						.toString(smscReconnectionTimer));
				// Reconnect settings are handed to the library through these properties; the loop
				// below covers only the first bind.
				properties.setProperty("reconnectRetryAttempts", Integer.toString(Integer.MAX_VALUE));
				properties.setProperty("smscResponseTimeoutSeconds", Integer
						.toString(smscResponseTimeout));
				properties.setProperty("reconnectOnDisconnect", "true");
				properties.setProperty("source_addr", sourceNumber);
				properties.setProperty("range.ton", Integer.toString(ton));
				properties.setProperty("range.npi", Integer.toString(npi));
				properties.setProperty("version", Integer.toString(52));

				// UCS-2 is applied only through this property before init. The encoding chain
				// below has no UCS-2 branch, so any value other than GSM, ISO-LATIN-1 or US-ASCII
				// leaves setDefaultAlphabetEncoding uncalled.
				if ("UCS-2".equals(encodingType))
				{
					properties.setProperty("defaultAlphabetEncoding", "ie.ncl.sms.dcs.UCS2AlphabetEncoding");
				}
				smppConnection.init(properties);

				smppConnection.setReconstructGsm0340Pdus(false);
				smppConnection.setMessageIdReturned(false);
				smppConnection.setReceiverListener(receiverHandler);
				smppConnection.setErrorListener(connectionError);
				smppConnection.setQueryLinkEverySeconds(automaticLinkCheckTimeout);

				// For GSM, the seven-bit decoding switches are turned on only when the profile's
				// sevenbitPacking flag is set.
				if (encodingType.equals("GSM"))
				{
					smppConnection.setDefaultAlphabetEncoding("GSM");
					if (use7Bit)
					{
						smppConnection.setUse7BitDecoding(true);
						smppConnection.setUse7BitDecodingOctetLength(true);
					}
				}
				else if (encodingType.equals("ISO-LATIN-1"))
				{
					smppConnection.setDefaultAlphabetEncoding("ISO8859_1");
				}
				else if (encodingType.equals("US-ASCII"))
				{
					smppConnection.setDefaultAlphabetEncoding("ASCII");
				}

				while (!connected && shouldRun)
				{
					try
					{
						// Each attempt wraps the same smppConnection in a fresh
						// LongMessageReceiver. The receiver handler is registered on this receiver
						// as well as on the connection.
						messageReceiver = new LongMessageReceiver(smppConnection);
						messageReceiver.setReceiverListener(receiverHandler);
						messageReceiver.connect();

						connected = true;
					}
					catch (ConnectionException ce)
					{
						// notifyFlag makes only the first failed attempt raise
						// SMPP_FRONT_CONN_LOST and log it; later failures just wait and retry.
						if (!notifyFlag)
						{
							Services.notify(getName(),
									NotificationId.getNotificationId("SMPP_FRONT_CONN_LOST"), "", "");
							// Log Exception
							communicationLogger.severe("Exception while binding to SMSC: "
									+ ce.getMessage() + ce);
							notifyFlag = true;
						}

						connected = false;
						// Multiplying by 1000L keeps the product in long arithmetic. A timer of 30
						// gives 30000 ms, and large settings cannot overflow int.
						Thread.sleep(smscReconnectionTimer * 1000L);
					}
					finally
					{
						// connected is set only after connect returns, so the cease notification
						// goes out once, on the successful attempt, whether or not a failure was
						// notified before it.
						if (connected)
						{
							// send cease notification
							Services.notify(getName(), NotificationId.getNotificationId("SMPP_FRONT_CONN_LOST_CEASE"),
									 "Communication failure to SMSC ceased", "");
						}
					}
				}
			}
			catch (Exception e)
			{
				Services.notify(getName(),
						NotificationId.getNotificationId("SMPP_FRONT_CONN_LOST"), "", "");
				communicationLogger.severe("Exception while setting connection: "
						+ e.getMessage() + e);
			}
		}

		public void stopRunning()
		{
			shouldRun = false;
		}
	}
 
	@Override
	protected void localInitialize() throws ActivitySetupException
	{
		initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
		messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
		communicationLogger = getLogger(SubComponent.Communication);

		initializationAndCleanupLogger.info("Initiate the SMPPFrontend");

		// Settings are copied into fields here, and the connection thread reads those fields
		// rather than the profile.
		SmppFrontendProfile config = getSystem().getProfile(SmppFrontendProfile.class);

		bindResponse = new BindResponseHandler(communicationLogger);
		connectionError = new ConnectionErrorHandler(getName(), communicationLogger);
		receiverHandler = new ReceiverHandler(messageProcessingLogger, this);

		host = config.host.getValueAsString();
		port = config.port.getIntValue();
		sysId = config.sysId.getValueAsString();
		password = config.password.getValueAsString();
		sysType = config.sysType.getValueAsText();
		sourceNumber = config.sourceNumber.getValueAsString();
		ton = SmppCommonHelper.getTon(config.typeOfNumber.getValueAsString());
		use7Bit = config.sevenbitPacking.getBooleanValue();
		encodingType = config.encodingType.getValueAsString();

		// set to a default TON
		if (ton == -1) ton = 1;

		npi = SmppCommonHelper.getNpi(config.numericPlanIndicator.getValueAsString());

		// set to a default NPI
		if (npi == -1) npi = 1;

		// Where either helper returned -1, 1 has already been substituted, so the address is built
		// with TON 1 or NPI 1 instead of -1.
		sourceAddress = new Address(sourceNumber, ton, npi);

		automaticLinkCheckTimeout = config.automaticLinkCheckTimeout.getIntValue();
		smscResponseTimeout = config.smscResponseTimeout.getIntValue();
		smscReconnectionTimer = config.smscReconnectionTimer.getIntValue();

		// get a license version 3.4 for smpp
		try
		{
			// A missing licence throws ActivitySetupException before the connection thread starts,
			// so no bind is attempted.
			LicenseDB.getLicense("SMPP", "3.4");
		}
		catch (LicenseException licenseexception)
		{
			throw new ActivitySetupException("License key for SMPP 3.4 - " + licenseexception);
		}

		/**
		 * Start a new thread with the connection initiated
		 */
		connHandler = new ConnectionHandler();
		// Initialization returns at once; binding goes on in the new thread.
		new Thread(connHandler).start();
	}

	/**
	 * Decodes the raw message into a new map event with DeliverSMDecoder. It then creates a master
	 * transaction around an SmppRequest carrying the same message and begins it with that event. A
	 * CongestionException propagates to ReceiverHandler, which then returns false.
	 */
	public void createTrans(Message msg) throws CongestionException
	{
		MapEvent myEvent = getEventFactory().createEvent();

		MessageDecoder msgDecoder = new DeliverSMDecoder();

		msgDecoder.decode(myEvent, msg);

		messageProcessingLogger.log(Level.FINER, "Map event for SMPP front end activity is created.");

		MasterTransaction myTransaction = createTransaction(new SmppRequest(msg, this,
				this.getShortName()));

		myTransaction.begin(myEvent);

	}

	public String getIdentifier()
	{
		return "SMPP F-E";
	}

	/**
	 * Deactivation runs the same teardown as localCleanup, with FINER logging around it.
	 */
	public void deactivate()
	{
		if (initializationAndCleanupLogger != null
				&& initializationAndCleanupLogger.isLoggable(Level.FINER))
		{
			initializationAndCleanupLogger.finer("SMPP F-E deactivate has be started.");
		}

		localCleanup();

		if (initializationAndCleanupLogger != null
				&& initializationAndCleanupLogger.isLoggable(Level.FINER))
		{
			initializationAndCleanupLogger.finer("SMPP F-E deactivate has finished.");
		}
	}

	public void activate() throws ActivitySetupException
	{

	}

	/**
	 * A single signature, the same static instance that every SmppRequest returns.
	 */
	@Override
	public Collection<SignatureMetaData> listSupportedSignatures()
	{

		return Arrays.asList(SmppRequest.REQ_SIGNATURE_SMPP_FE);
	}

}
