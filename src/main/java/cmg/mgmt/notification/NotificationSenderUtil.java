package cmg.mgmt.notification;

import com.ericsson.cm.common.util.StackTraceUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Main class for a simple notification utility that uses
 * {@link NotificationSender} to send a given notification.
 */
public final class NotificationSenderUtil {
	/**
	 * Private constructor to disallow instantiation of this class.
	 */
	private NotificationSenderUtil() {
		//empty constructor.
	}
	/**
	 * Sends the notification with identifier and additional information
	 * given in the last two arguments, respectively. Host, port and the other
	 * settings are given as options before them.
	 * @param argv the command line arguments.
	 */
	public static void main(final String[] argv) {
		try {
		String senderId = "NotificationSenderUtil";
		int port = 2042;
		int id = 0;
		String addressString = null;
		int queueSize = 1000;
		int batchSize = 1;
		boolean isVerbose = false;
		// Declared outside the loop because after it, i indexes the ID and MESSAGE arguments.
		int i = 0;
		// Iterate through parameter list.
		for (i = 0; i < (argv.length - 2); i++) {
			// Extract option.
			char option = ' ';
			// Options must be exactly two characters, such as "-p". The last two arguments are
			// never parsed as options.
			if ((argv[i].length() == 2) && (argv[i].charAt(0) == '-')) {
				option = argv[i].charAt(1);
			} else {
				exitForWrongUsage();
			}
			// Handle option.
			switch (option) {
			case 'h':
				printUsage();
				System.exit(0);
				break;
			case 'V':
				isVerbose = true;
				break;
			case 's':
				// Options with a value consume the next argument. If that is one of the trailing
				// two, the count check below rejects the call.
				i++;
				senderId = argv[i];
				break;
			case 'a':
				i++;
				addressString = argv[i];
				break;
			case 'p':
				i++;
				final String portArg = argv[i];
				try {
					port = Integer.valueOf(portArg);
				} catch (NumberFormatException e) {
					exitForWrongUsage("The port: '" + portArg + "' is not valid.");
				}
				break;
			case 'i':
				i++;
				final String sizeArg = argv[i];
				try {
					batchSize = Integer.valueOf(sizeArg);
				} catch (NumberFormatException e) {
					exitForWrongUsage("The number of notifications: '" + sizeArg
						+ "' is not valid.");
				}
				break;
			case 'q':
				i++;
				final String queueArg = argv[i];
				try {
					queueSize = Integer.valueOf(queueArg);
				} catch (NumberFormatException e) {
					exitForWrongUsage("The queue size: '" + queueArg
						+ "' is not valid.");
				}
				break;
			default:
				exitForWrongUsage();
			}
		}
		// Verify number of arguments.
		if ((argv.length - i) != 2) {
			// Exactly ID and MESSAGE must remain after the options.
			exitForWrongUsage();
		}
		// Resolve address.
		InetAddress address = null;
		try {
			if (addressString != null) {
				address = InetAddress.getByName(addressString);
			} else {
				// Without -a the local host is used. This name only appears in verbose output.
				addressString = "localhost";
				address = InetAddress.getLocalHost();
			}
		} catch (UnknownHostException e) {
			exitForWrongUsage("The host address '" + addressString
				+ "' could not be resolved.\n");
		}
		// Convert id to num.
		try {
			// The post-increment leaves argv[i] at MESSAGE. That is why the error text uses i - 1
			// for the ID.
			id = Integer.valueOf(argv[i++]).intValue();
		} catch (NumberFormatException e) {
			exitForWrongUsage("The id, '" + argv[i - 1]
				+ "' is not a number.\n");
		}
		// Extract message.
		final String message = argv[i];
		final NotificationSender sender = new NotificationSender(senderId,
			address, port, queueSize);
		sender.start();
		// Send notification.
		for (i = 0; i < batchSize; i++) {
			if (isVerbose) {
				System.out.println("Sending notification: '" + id
					+ "' with message: '" + message + "' to host: '"
					+ addressString + "' on port: '" + port + '\'');
			}
			sender.send(id, message);
		}
		if (isVerbose) {
			System.out.println("Current send queue: " + sender.getQueueUsage());
		}
		// Blocks until the queue drains, so hasUnsentItems reflects the final outcome.
		sender.terminate(true);
		if (!sender.hasUnsentItems()) {
			System.out.println("Notification sent.");
		} else {
			System.err.println("Failed to send notification.");
			if (isVerbose) {
				System.err.println("Queue size on exit: " + sender.getQueueUsage());
			}
			System.exit(1);
		}
		} catch (Throwable t) {
			final String stack = StackTraceUtil.getStackTrace(t);
			System.err.println("An error occured : "+ t.getMessage() +"\n" + stack);
			System.exit(1);
		} finally {
			// Reached only if no earlier System.exit ran, so a normal run ends with status 0.
			System.exit(0);
		}
	}
	/**
	 * Exits this application with the given message as justification.
	 * @param theMessage the message shown as reason for exit.
	 */
	private static void exitForWrongUsage(final String theMessage) {
		System.err.println(theMessage);
		exitForWrongUsage();
	}
	/**
	 * Exits this application the message is sent to usage output.
	 */
	private static void exitForWrongUsage() {
		printUsage();
		System.exit(1);
	}
	/**
	 * Prints out usage text.
	 */
	private static void printUsage() {
		System.out
			.println("Usage: java "
				+ NotificationSenderUtil.class.getName()
				+ " [-h] [-s senderid] [-a hostaddress] [-p port] [-q size] [-i items] [-V] ID MESSAGE");
	}
}
