/*
 * Stand-in for the rating engine's manager (outside code, not served), written from its callers
 * cmg.stdapp.ere.EREPool and EreLib: holds what the manager file defines.
 */
package ericsson.ere.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The services and service providers of the engine, by name. */
public class EreManager {
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();
	private final Map<String, ServiceProvider> serviceProviders = new LinkedHashMap<String, ServiceProvider>();

	public synchronized void clear() {
		services.clear();
		serviceProviders.clear();
	}

	public synchronized void addService(Service service) {
		services.put(service.getName(), service);
	}

	public synchronized void addServiceProvider(ServiceProvider provider) {
		serviceProviders.put(provider.getName(), provider);
	}

	public synchronized Service getService(String name) {
		return services.get(name);
	}

	public synchronized ServiceProvider getServiceProvider(String name) {
		return serviceProviders.get(name);
	}

	public synchronized Collection<Service> getServices() {
		return new ArrayList<Service>(services.values());
	}

	public synchronized Collection<ServiceProvider> getServiceProviders() {
		return new ArrayList<ServiceProvider>(serviceProviders.values());
	}
}
