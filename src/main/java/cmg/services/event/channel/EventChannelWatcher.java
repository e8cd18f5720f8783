/*
 * Scheduled task that asks the event manager for its channels and destroys every one reporting
 * itself not alive, then plans its next run five seconds later; the first run is five seconds
 * after construction.
 */
package cmg.services.event.channel;

import cmg.services.event.AbstractEventManager;
import cmg.util.SchedulableTask;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.rmi.RemoteException;
import java.util.logging.Level;

public class EventChannelWatcher extends SchedulableTask {
	private final AbstractEventManager manager;
	private long execTime;

	private static final String LOGGER_NAME = "module.Event Management.Event Manager";
	private static final long INTERVAL = 5000;

	public EventChannelWatcher(final AbstractEventManager manager) {
		this.manager = manager;
		this.execTime = System.currentTimeMillis() + INTERVAL;
	}

	@Override
	public void execute() {
		try {
			for (final EventChannel channel : manager.listChannels()) {
				if (!channel.isAlive()) {
					manager.destroyChannel(channel);
				}
			}
		} catch (final RemoteException e) {
			LoggerFactory.createLogger(LOGGER_NAME).log(Level.WARNING, "Problem with reaching the manager", e);
		}
		execTime = System.currentTimeMillis() + INTERVAL;
	}

	@Override
	public long getNextPlannedExecTime() {		
		return execTime;
	}
}
