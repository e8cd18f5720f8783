/*
 * A named thread that, when run, sends a component-terminated notification through Services saying
 * the given node is stopped or crashed.
 */
package cmg.util;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

public class ShutDownNotifier extends Thread { 
	String nodeName;
	
	public ShutDownNotifier(String node) {	
		super("ShutdownNotifier");
		nodeName = node;
	}  
	
	@Override
	public void run() { 
		Services.notify(NotificationId.COMPONENT_TERMINATED,nodeName+ " is stopped or crashed");
	}
   
}
