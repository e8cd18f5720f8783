package cmg.services;

import java.util.LinkedList;
import java.util.List;

/**
 * What the registry knows of a remote client VM: the VM, its IP address, its component name and
 * the objects (node names and registered components) that belong to it.
 */
class ClientVMInfo {

	private final VM vm;
	private final String ipAdress;
	private final String componentName;
	private final List<Object> relObjects = new LinkedList<Object>();

	ClientVMInfo(VM vm, String ipAdress, String componentName) {
		this.vm = vm;
		this.ipAdress = ipAdress;
		this.componentName = componentName;
	}

	public VM getVm() {
		return vm;
	}

	public String getIpAdress() {
		return ipAdress;
	}

	public String getComponentName() {
		return componentName;
	}

	public List<Object> getRelObjects() {
		return relObjects;
	}
}
