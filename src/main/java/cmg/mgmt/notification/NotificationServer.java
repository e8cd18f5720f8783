package cmg.mgmt.notification;

import cmg.protocols.dutp.DUReceiver;
import cmg.protocols.dutp.DUTPServer;
import cmg.protocols.dutp.dataunit.DataUnit;
import cmg.util.subscriber.Messenger;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.Date;
import java.util.logging.Logger;

/**
 * This is a singleton class. Responsible for receiving notifications
 * from local and remote applications using the DUTP protocol. A
 * DUTPServer is used to handle the receiving.
 *
 */
public final class NotificationServer extends Messenger implements DUReceiver {
    
    /**
     * The server receiving the notification packages.
     */
	private DUTPServer myReceiver;
    
    /**
     * True once the server has been initialized.
     */
	private boolean isInitialized = false;
	
	/**
	 * The single instance of this notification server.
	 */
	private static final NotificationServer myInstance = new NotificationServer();

	/**
	 * Constructor
	 */
	private NotificationServer(){	}

	/**
	 * Getter for the notification server instance
	 * @return The notification server instance
	 */
    public static NotificationServer instance() {
		// Created when the class loads, so every caller shares this one instance.
		return myInstance;
    }
    
    /**
	 * Create a connection (DUTPServer) so that the notifications can
	 * reach this instance.
	 * @param thePort the port number to listen to
	 * @param theTimeout the timeout in milliseconds
	 */
    public void initialize(final int thePort, final int theTimeout) {
		// Only the first call builds a receiver. Later calls with another port or timeout are
		// ignored. reconfigure changes the port.
		if (!instance().isInitialized) {
			myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
			// The receiver is created but not started. start must be called afterwards.
			setReceiver(new DUTPServer(instance(), "MMOnline.Event", thePort, theTimeout, myLogger));
			instance().isInitialized = true;
		}
    }

	/**
	 * 
	 * @return true if the server has been initiated
	 */
    public boolean isInitialized() {
		return instance().isInitialized;
	}

    /**
     * Switches off the notification receiver. reset the boolean
     */
    public void terminate() {
		// Must only be called after initialize, since the receiver is null before that.
		instance().isInitialized = false;
		getReciver().terminate();
    }
    
    /**
     * Reconfigure this instance by replacing the receiver when the port changes.
     * @param thePort the port number to listen to
     */
    public void reconfigure(final int thePort) {
		DUTPServer aReceiver = getReciver();
		// The same port does nothing. A new port replaces the receiver, keeps the old timeout, and
		// starts it at once even if start was never called.
		if (isInitialized() && thePort != aReceiver.getPortNumber()) {
			aReceiver.terminate();
			aReceiver = new DUTPServer(instance(), "MMOnline.Event", thePort,
				aReceiver.getCommTimeout(), myLogger);
			setReceiver(aReceiver);
			aReceiver.start();
		}
    }

    /**
     * Starts receiving notifications.
     *
     */
    public void start() {
		if (isInitialized()) {
			getReciver().start();
		}
    }
    
    /**
     * Stops receiving notifications.
     *
     */
    public void stop() {
        // Unlike terminate, stop leaves isInitialized set, so a later initialize will not build a
        // new receiver.
        if (isInitialized()) {
        	getReciver().terminate();
        }
    }
    
	/**
	 * set the receiver
	 * @param theReceiver the DUTP server
	 */
	private void setReceiver(final DUTPServer theReceiver) {
        instance().myReceiver = theReceiver;
	}

	/**
	 * Get the receiver
	 * @return the receiver
	 */
	private DUTPServer getReciver() {
		return instance().myReceiver;
	}
			/* (non-Javadoc)
			 * @see cmg.protocols.dutp.DUReceiver#message(cmg.protocols.dutp.dataunit.DataUnit)
			 */
			@Override
			public void message(final DataUnit theDU) {
		// A missing or non-numeric identifier or timestamp throws here, before any subscriber is
		// told.
		int aIdentifier = Integer.parseInt(theDU.get(".identifier"));
		Long aTimeTick = new Long(theDU.get(".timestamp"));
		Notification aNotification = new Notification(aIdentifier);
		aNotification.setValue("SenderId", theDU.get(".source"));
		// Replaces the construction time with the sender's timestamp.
		aNotification.setValue("TimeStamp",new Date(aTimeTick.longValue()));
		aNotification.setValue("AdditionalText", theDU.get(".information"));
		aNotification.setValue("ProposedRepairAction", theDU.get(".repairaction"));
		notifySubscribers(aNotification);
	}
	/**
	 * Logger instance
	 */
	private Logger myLogger;
	
	/**
	 * E.g: module.Alarm Management.Notification Server
	 */
	private static final String LOGGER_NAMESPACE = "module.Alarm Management.Notification Server";
}
