/*
 * Resolves a lookup connection pool from the node's LookupPool profile and builds the JNDI
 * environment it connects with. readProfile scans the profile matrix for the row whose first
 * column matches the pool id. getPool then reads that row by fixed column positions and fills an
 * LDAP or DNS environment from them. It passes the environment to a LookupPoolObjectFactory, takes
 * a pool from LookupPoolManager, initializes it with the configured maximum, and subscribes the
 * calling activity.
 */
package cmg.stdapp.commonpools.lookuppool;

import cmg.commonpool.CommonPool;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.util.KeystoreFileGenerator;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.util.FilePathResolver;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.Context;

public class LookupPool extends CommonPool {
	
	public static final String LOOKUP_POOL_CONNECTION_ID = "LookupConnectionId";

	/**
	 * This method finds the Lookup connection id fields from the ConnectionPoolProfiles.
	 * 
	 * @param poolId
	 * @return
	 * @throws ActivitySetupException
	 */
	public static Object[] readProfile(String poolId) throws ActivitySetupException {
		// Stays null unless a row matches, so a missing profile and an unknown id both end in the
		// exception below.
		Object[] poolInfo = null;
		ConfigurableNodeImpl cni = (ConfigurableNodeImpl) Services.getLocalNode();
		NodeConfiguration nc = cni.getSystemSettings();
		LookupPoolProfile  myConfig = nc.getConnectionPoolProfile(LookupPoolProfile.class);
		if(myConfig != null) {
			Object[][] poolInformation = myConfig.parameterList.getMatrixValue();
			for(int i=0; i < poolInformation.length; i++) {
				Object rowID = poolInformation[i][0];
				// Matching trims the id cell and ignores case, and the first matching row wins;
				// rows with a null id cell are skipped.
				if(rowID != null && rowID.toString().trim().equalsIgnoreCase(poolId)) {
					poolInfo = poolInformation[i];
					break;
				}
			}
		}
		// The second test guards the id cell, since getPool reads poolInfo[0] again.
		if((poolInfo == null) || (poolInfo[0] == null)){
			throw new ActivitySetupException(
			"Connection ID does not exist in the LookupPool Profile.");
		}
		return poolInfo;
	}
	
	public static LookupPool getPool(String activityName, String poolId, SubComponentLogger subComponentLogger) throws ActivitySetupException, NoSuchAlgorithmException, IOException {
		
		Object[] poolInfo = readProfile(poolId);

		String serviceName = null;
		String url = null;
		// Ten is kept only if the id check below fails; otherwise column 3 replaces it.
		int maxActive = 10;

		// This repeats the match made in readProfile, so it holds for the row readProfile
		// returned.
		if(poolInfo[0].toString().trim().equalsIgnoreCase(poolId)){
			serviceName = (String) poolInfo[1];
			url = (String) poolInfo[2];
			// Column 3 must be a numeric string, or parseInt throws NumberFormatException.
			maxActive = Integer.parseInt((String) poolInfo[3]);
		}

		Hashtable<String,String> environment = new Hashtable<String,String>();
		if((null != url) && (url.toLowerCase().startsWith(serviceName.toLowerCase()))){
			environment.put(Context.PROVIDER_URL, url);

			if(serviceName.trim().equalsIgnoreCase("ldap")){ 
				environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				
				// Column 4 holds the timeout in seconds, so "5" becomes "5000".
				String timeoutInitial = (String)poolInfo[4];
				if (timeoutInitial != null && timeoutInitial.length() > 0)
				{
				// The same value is used for both the connect and the read timeout. Configured in
				// seconds, LDAP provider expects milliseconds
				timeoutInitial = String.valueOf(Integer.parseInt(timeoutInitial)*1000);
				environment.put("com.sun.jndi.ldap.connect.timeout", timeoutInitial);
				environment.put("com.sun.jndi.ldap.read.timeout", timeoutInitial);
				}
				
				// Column 6 is the connection type, column 7 the authentication type.
				String connType = (String)poolInfo[6];
				String authenticationType = (String)poolInfo[7];

				// SSL needs a non-null connection type. Then either the type "SSL" or an ldaps URL
				// enables it, and the security protocol is set to ssl.
				if (connType != null && (connType.equalsIgnoreCase("SSL")||url.toLowerCase().startsWith("ldaps")))
				{	
					environment.put(Context.SECURITY_PROTOCOL, "ssl");
					// Column 10 is the key store source path. The generated file's location is set
					// as the JVM-wide trust store property, not only for this pool's environment.
					String keystoreLocation = KeystoreFileGenerator.generateKeyStore(FilePathResolver.getPath((String)poolInfo[10]));
					System.setProperty("javax.net.ssl.trustStore",keystoreLocation);
				}
				if (authenticationType != null)
				{
					// "Bind" selects simple authentication with the principal from column 8 and
					// the credentials from column 9. Any other non-null value selects "none", and
					// null leaves authentication unset.
					if (authenticationType.equalsIgnoreCase("Bind"))
					{
						environment.put(Context.SECURITY_AUTHENTICATION, "simple");
						environment.put(Context.SECURITY_PRINCIPAL, (String)poolInfo[8]);
						environment.put(Context.SECURITY_CREDENTIALS, (String)poolInfo[9]);
					}
                                        else
                                        {
                                                environment.put(Context.SECURITY_AUTHENTICATION, "none");
                                        }
				}
			}
			else if(serviceName.trim().equalsIgnoreCase("dns")){
						environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");

						// The DNS branch uses column 4 as the initial timeout in seconds and
						// column 5 as the retry count, passed through unchanged.
						String timeoutInitial = (String)poolInfo[4];
						if (timeoutInitial != null && timeoutInitial.length() > 0)
						{
						// Configured in seconds, DNS provider expects milliseconds
						Integer t = Integer.parseInt(timeoutInitial)*1000;
						environment.put("com.sun.jndi.dns.timeout.initial", t.toString());
						}

						String timeoutRetries = (String)poolInfo[5];
						if (timeoutRetries != null && timeoutRetries.length() > 0)
						{
						environment.put("com.sun.jndi.dns.timeout.retries", timeoutRetries);
						}
			}
			// Credentials are masked before logging
			Hashtable<String,String> loggedEnvironment = new Hashtable<String,String>(environment);
			// Only the copy is masked; the factory still receives the real credentials in
			// environment.
			if (loggedEnvironment.containsKey(Context.SECURITY_CREDENTIALS))
				loggedEnvironment.put(Context.SECURITY_CREDENTIALS, "****");
			if(subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER))
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(loggedEnvironment.toString());
			// The factory builds each pooled InitialDirContext from this environment.
			LookupPoolObjectFactory lookupFac = new LookupPoolObjectFactory(environment, subComponentLogger);

			if(subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER))
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer("Environment initialized with values = " + loggedEnvironment);

			LookupPool pool = LookupPoolManager.getInstance().getNewPool(poolId, lookupFac, LookupPool.class);
			try {
				// If initialization fails, the pool just registered under poolId is removed from
				// the manager before the exception is rethrown.
				pool.initialize(poolId, maxActive);
			} catch (ActivitySetupException e) {
				LookupPoolManager.getInstance().remove(poolId);
				throw e;
			}
			pool.subscribe(activityName);
			return pool;
		}
		else {
			// Any other service name with a matching URL gets only the provider URL, with no
			// context factory set.
			throw new ActivitySetupException("Provide correct URL. Service name and URL starting name does not match.");
		}
	}
}
