/*
 * Gives callers a Registry that reconnects itself: a dynamic proxy forwards each call to a remote
 * stub found by RMI lookup over the manager URIs from PortHandler. The handler looks the stub up
 * on first use and again after a connect or no-such-object failure, then retries the call once.
 * When a lookup fails and reconnection is allowed, a single-thread worker retries every second
 * until it stores a stub through the shared RegistryHolder. A build-id mismatch turns reconnection
 * off.
 */
package cmg.services;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URI;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegistryLookup {
	RegistryWorker registryWorker;
	/**
	 * Reconnection is on unless the cmg.component.type property is exactly "GUI"; a version
	 * mismatch later sets it false.
	 */
	private boolean isReconnectable = !"GUI".equals(System.getProperty("cmg.component.type")); 
	Registry registryWrapper;
	/**
	 * Creates the proxy and worker once and returns the cached proxy afterwards; the handler is
	 * built first because the worker fills in its stub.
	 */
	public Registry getRegistryWrapper() {
		
		if(registryWrapper != null) {
			return registryWrapper;
		}
		
		RegistryReconnectInvocationHandler handler = new RegistryReconnectInvocationHandler(); 
		registryWrapper =(Registry) Proxy.newProxyInstance(Registry.class.getClassLoader(), new Class<?>[]{Registry.class}, handler); 
		registryWorker = new RegistryWorker(handler);
		return registryWrapper;
	}
	
	public boolean isReconnectable() {
		return isReconnectable;
	}

	class RegistryReconnectInvocationHandler implements InvocationHandler, RegistryHolder {
		Registry registryStub;
		
		private void connect() throws RemoteException, VersionMismatchException {
			try {
				// While the worker is retrying, no second lookup runs; the catch below sees it
				// busy and just rethrows.
				if(registryWorker.isWorking()) {
					throw new RemoteException("Connection in progress");
				}
				registryWorker.doLookup();
			} catch(RemoteException e) {
				// A failed synchronous lookup hands over to the background retry loop, yet the
				// caller still gets the failure now.
				if(isReconnectable && !registryWorker.isWorking()) {
					registryWorker.start();
				}
				throw e;
			} catch(VersionMismatchException e) {
				isReconnectable = false;
				throw e;
			} catch(Exception e) {
				if(isReconnectable && !registryWorker.isWorking()) {
					registryWorker.start();
				}
				throw new RemoteException(e.getMessage(),e);
			}
		}
		
		/* (non-Javadoc)
		 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
		 */
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			if(registryStub == null) {
				connect();
			}
			try {
				return method.invoke(registryStub, args);
			} catch(InvocationTargetException e) {
				// Only a refused connection or an unexported remote object drops the stub and
				// triggers one reconnect and retry; any other target exception is unwrapped and
				// rethrown as is.
				if(e.getTargetException() instanceof ConnectException || e.getTargetException() instanceof NoSuchObjectException) {
					registryStub = null;
					connect();
					try {
						return method.invoke(registryStub, args);
					} catch(InvocationTargetException retryException) {
						throw retryException.getTargetException();
					}
				} else {
					throw e.getTargetException();
				}
			}

		}

		/* (non-Javadoc)
		 * @see cmg.services.RegistryLookup.RegistryHolder#setRegistry(cmg.services.Registry)
		 */
		public void setRegistry(Registry registry) {
			registryStub = registry;
		}

		/* (non-Javadoc)
		 * @see cmg.services.RegistryLookup.RegistryHolder#getRegistry()
		 */
		public Registry getRegistry() {
			return registryStub;
		}
	}
	
	class RegistryWorker {
		private volatile boolean alive = false;
		private ExecutorService executor = Executors.newSingleThreadExecutor();
		RegistryHolder holder;
		private VersionMismatchException showStopper;
		
		
		public RegistryWorker(RegistryHolder holder) {
			this.holder = holder;
		}
		
		public boolean isWorking() {
			return alive;
		}
		
		/**
		 * Tries each manager URI in order and keeps the first registry whose version equals this
		 * product's build id; connection failures move on and are rethrown only for the last URI,
		 * while a mismatch clears the stub and stops at once. If A refuses and B matches, B is
		 * stored.
		 */
		public synchronized void doLookup() throws MalformedURLException, RemoteException, NotBoundException, ServiceNotAvailableException {
			for(int i = 0, managerSize = PortHandler.getManagers().size(); i< managerSize; i++) {
				URI uri = PortHandler.getManagers().get(i);
				try {
					Registry reg = (Registry) Naming.lookup(uri.toASCIIString());
					if(Version.getInstance().getProductBuildId().equals(reg.getVersion())) {
						holder.setRegistry(reg);
						break;
					} else {
						holder.setRegistry(null);
						throw new VersionMismatchException(Version.getInstance().getProductBuildId(), reg.getVersion());
					}
				} catch(ConnectException e) {
					if(i == managerSize -1 ) {
						throw e;
					}
				} catch (ConnectIOException e) {
					if(i == managerSize -1 ) {
						throw e;
					}
				} catch(UnmarshalException ice) {
					throw new VersionMismatchException(Version.getInstance().getProductBuildId(), "Unknown");
				}
			}
		}
		
		public synchronized void interrupt() {
			alive = false;
			executor.shutdownNow();
		}
		
		public synchronized void start() {
			if(!alive) {
				alive = true;
				executor.execute(new Worker());
			}
			
		}
		
		class Worker implements Runnable {

			public void run() {
				alive = true;
				// Retries once a second until a stub is stored, a mismatch occurs, or interrupt
				// clears alive; all other errors are swallowed.
				while(alive && holder.getRegistry()==null) {
					try {
						doLookup();
						alive = false;
					} catch(VersionMismatchException e) {
						isReconnectable = false;
						alive=false;
						showStopper = e;
					} catch(java.lang.Throwable t) {
						//and then we continue
					}
					if(alive) {
						try {
							Thread.sleep(1000);
						} catch(InterruptedException e) {
							//then we just buzz along so it is moot
						}
					}
					
				}
				
			}
			
		}
		
	}
	
	
	interface RegistryHolder {
		public void setRegistry(Registry holder);
		public Registry getRegistry();
	}
	
	
	
}
