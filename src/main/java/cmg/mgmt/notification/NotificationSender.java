package cmg.mgmt.notification;

import cmg.protocols.dutp.DUTPSender;
import cmg.protocols.dutp.QueueFullException;
import cmg.protocols.dutp.dataunit.DataUnit;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used for sending notifications to a NotificationServer.
 * Notifications that cannot be sent immediately are put in a queue with a max size
 * specified when the NotificationSender is created.
 */
public class NotificationSender {
	private final DUTPSender mySender;
	private final String mySource;
	private final Logger myLogger;
	private static final String LOGGER_NAMESPACE = "module.Alarm Management.Notification Sender";
	/**
	 * Creates a NotificationSender.
	 * A NotificationSender will send to a single host and port, and is 
	 * created by the source address.
	 * 
	 * @param source The source claimed for all notifications, typically
	 * this is the machine type and position.
	 * @param address The destination address.
	 * @param port The destination port.
	 * @param queueSize The initial capacity of the send queue.
	 */
	public NotificationSender(final String source, final InetAddress address, final int port, final int queueSize) {
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
		mySource = source;
		// The queue size bounds pending notifications. When it is full, send logs and drops the
		// notification instead of blocking.
		mySender = new DUTPSender(queueSize, address, port, "MMOnline.Event");
	}
	/**
	 * Creates a NotificationSender.
	 * A NotificationSender will send to a single host and port, and is 
	 * created by the source address.
	 * This is a convenience method equivalent to calling {@link #NotificationSender(String, InetAddress, int, int)}
	 * with the InetAddress resolved with {@link InetAddress#getByName(String)}.
	 * 
	 * @param source The source claimed for all notifications, typically
	 * this is the machine type and position.
	 * @param hostAddress The destination address.
	 * @param port The destination port.
	 * @param queueSize The initial capacity of the send queue.
	 * @throws UnknownHostException If the destination can't be resolved.
	 */
	public NotificationSender(final String source, final String hostAddress, final int port, final int queueSize)
		throws UnknownHostException {
			// Name resolution happens before anything is created and throws UnknownHostException
			// if it fails.
			this(source, InetAddress.getByName(hostAddress),port,queueSize);
	}
	/**
	 * Starts this Notification sender. No messages will be sent before this
	 * method is called.
	 */
	public void start() {
		mySender.start();
	}
	/**
	 * Terminates this Notification sender.
	 * There is an option whether this method should block until all queued notifications
	 * have been sent.
	 * @param wait If true this method will block until all items in the queue has been
	 * sent.
	 */
	public void terminate(final boolean wait) {
		mySender.terminate(wait);
		if (wait) {
			// An interrupt ends the wait early, so queued items may still be unsent when this
			// returns.
			try {mySender.join();} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			/* Interrupt status restored for the caller */}
		}
	}
	/**
	 * Sends the given notification. If the notification can't be sent immediately,
	 * put the notification in the sender queue.
	 * @param data The notification to send.
	 */
	public void send(final DataUnit data) {
		try {
			mySender.send(data);
		} catch (final QueueFullException e) {
			// The dropped notification is not reported to the caller. Only a SEVERE log entry
			// records it.
			if (myLogger.isLoggable(Level.SEVERE)) {
				myLogger.severe("Notification send queue full :" + e);
			}
		}
	}
	/**
	 * Sends the notification with the given values.
	 * The source claimed will be this NotificationSenders source.
	 * If the notification can't be sent immediately,
	 * put the notification in the sender queue.
	 * @param identifier The notification identifier.
	 * @param information The additional information.
	 */
	public void send(final int identifier, final String information) {
		// An empty suffix makes the source exactly this sender's source, with no trailing dot.
		send("", identifier, information);
	}
	/**
	 * Sends the notification with the given values with the claimed source
	 * equal to the sources of this NotificationSender concatenated with
	 * sourceSuffix.
	 * If the notification can't be sent immediately,
	 * put the notification in the sender queue.
	 * @param sourceSuffix The source suffix.
	 * @param identifier The notification identifier.
	 * @param information The additional information.
	 */
	public void send(final String sourceSuffix, final int identifier,
		final String information) {
		// Create a notification data unit.
		DataUnit aDU = mySender.getDataUnit();
		// getDataUnit may return null. The notification is then dropped with a log entry.
		if (aDU != null) {
			// Sent as decimal text. NotificationServer.message parses it back with
			// Integer.parseInt.
			aDU.set(".identifier", String.valueOf(identifier));
			// For example, source "MP.3" with suffix "eth0" gives "MP.3.eth0". sourceSuffix must
			// not be null.
			if (sourceSuffix.length() > 0) {
				aDU.set(".source", mySource + '.' + sourceSuffix);
			} else {
				aDU.set(".source", mySource);
			}
			// Epoch milliseconds taken at send time, not at queue drain time.
			aDU.set(".timestamp", String.valueOf(System.currentTimeMillis()));
			aDU.set(".information", information);
			// Unknown identifiers get an empty repair action, so the field is always set.
			String propRepairAction = "";
			final NotificationInfo notificationInfo = NotificationId.getNotificationInfo(identifier);
			if(notificationInfo != null){
				propRepairAction = notificationInfo.getProposedRepairAction();
			}
			aDU.set(".repairaction", propRepairAction);
			send(aDU);
		} else {
			if (myLogger.isLoggable(Level.SEVERE)) {
				myLogger.severe("Failed to create DataUnit for notification " + identifier);
			}
		}
	}
	/**
	 * Returns the number of items in the send queue.
	 * @return the number of items in the send queue.
	 */
	public int getQueueUsage() {
		return mySender.getQueueUsage();
	}
	/**
	 * Sets the send queue size.
	 * @param size the new send queue size.
	 */
	public void setQueueSize(final int size) {
		mySender.setQueueSize(size);
	}
	/**
	 * Returns true if and only if there are items in the send queue.
	 * @return true if and only if there are items in the send queue.
	 */
	public boolean hasUnsentItems() {
		return mySender.hasItems();
	}
}
