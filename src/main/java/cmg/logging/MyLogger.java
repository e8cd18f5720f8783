/*
 * Wraps another Logger and forwards log, finer and severe to it. When flow-based logging is on and
 * a transaction id is present, each message is prefixed with that id. The switch is a static flag
 * shared by every instance. Methods not overridden here run on this wrapper's own base Logger, not
 * on the wrapped one.
 */
package cmg.logging;

import cmg.runtime.engine.transaction.TransactionImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MyLogger extends Logger {

	private Logger logger;
	private static boolean isLoggingEnabled = false;

	public MyLogger(Logger log) {
		this("", "sun.util.logging.resources.logging");
		logger = log;
		// The level is copied once, so later changes to the wrapped logger's level are not
		// mirrored here.
		this.setLevel(logger.getLevel());
	}

	protected MyLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	@Override
	public void log(Level level, String msg) {
		logger.log(level, getMessage(msg));
	}

	@Override
	public void log(Level level, String msg, Throwable thrown) {
		logger.log(level, getMessage(msg), thrown);
	}

	@Override
	public void finer(String msg) {
		logger.finer(getMessage(msg));
	}

	@Override
	public void severe(String msg) {
		logger.severe(getMessage(msg));
	}

	public String getMessage(String msg) {
		Long tranId = TransactionImpl.transactionId.get();

		// For example, id 42 and message "start" give "TID: 42,start". With the flag off or no id,
		// the message passes through unchanged.
		if (isLoggingEnabled() && tranId != null) {
			return new StringBuilder().append("TID: ").append(tranId).append(",").append(msg).toString();
		}
		return msg;

	}

	public static void setFlowBasedLoggingStatus(boolean status) {
		MyLogger.isLoggingEnabled = status;

	}

	public boolean isLoggingEnabled() {
		return MyLogger.isLoggingEnabled;
	}

	@Override
	public boolean isLoggable(Level level) {

		return logger.isLoggable(level);
	}

}
