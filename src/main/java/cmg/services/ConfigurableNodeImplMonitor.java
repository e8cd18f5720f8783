/*
 * Keeps one event monitor for the configurable node, exported on the port PortHandler supplies,
 * and passes every received event to EventDelegator, which routes JobStopEvent instances to a
 * JobStopEventHandle bound to the node. The first getInstance(node) call creates the monitor, and
 * later calls return that same object and ignore their argument.
 */
package cmg.services;

import cmg.services.event.EventDelegator;
import cmg.services.event.monitor.EventMonitorImpl;
import cmg.services.events.JobStopEvent;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;

/**
 * Event monitor of the configurable node; delegates received events 
 * and handles job stop events.
 */
class ConfigurableNodeImplMonitor extends EventMonitorImpl {

	private static final long serialVersionUID = 4811984524023475279L;

	ConfigurableNodeImpl node;
	
	private static ConfigurableNodeImplMonitor monitor=null;

	private ConfigurableNodeImplMonitor(ConfigurableNodeImpl node) throws RemoteException {
		super(PortHandler.getConfigurableNodeImplMonitor());
		this.node=node;
		
		// The handler is keyed by the runtime class of a fresh JobStopEvent, so delegated events
		// of that class reach it.
		EventDelegator.getinstance().addHandler(new JobStopEvent().getClass(), new JobStopEventHandle(node));
	}

	@Override
	public void handle(EventBody event) {
		EventDelegator.getinstance().delegateEvent(event);
	}

	public static ConfigurableNodeImplMonitor getInstance(ConfigurableNodeImpl node) throws RemoteException{
		if(monitor==null){
			monitor=new ConfigurableNodeImplMonitor(node);
			return monitor;
		}else{
			return monitor;
		}

	}
	
	public ConfigurableNodeImpl getServerNode(){
		return this.node;
	}
	
	/**
	 * Returns null until getInstance(node) has run once.
	 */
	public static ConfigurableNodeImplMonitor getInstance() {
		return monitor;
	}
}
