package cmg.mgmt.alarm.event;

import cmg.mgmt.alarm.AlarmHandler;
import cmg.services.PortHandler;
import cmg.services.event.monitor.EventMonitorImpl;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;

/**
 * This monitor is used to listen to {@link AlarmProfileEvent}s and
 * {@link AlarmConfigEvent}s in order to update its clients.
 */
public class AlarmHandlerMonitor extends EventMonitorImpl{


	private static final long serialVersionUID = -5086546292136092062L;
	
	private AlarmHandler owner;
	
	public AlarmHandlerMonitor(AlarmHandler owner) throws RemoteException {
		// Listens on the alarm server RMI port. If the superclass constructor throws
		// RemoteException, no monitor is created.
		super(PortHandler.getAlarmServerRmi());
		this.owner = owner;
	}
	@Override
	public void handle(final EventBody event) throws Exception {
		// Every event is forwarded unchanged, and any exception from the owner propagates.
		this.owner.handleEvent(event);
	}

}
