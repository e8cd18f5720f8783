/*
 * Runs a DNS or LDAP lookup for each transaction using a directory context borrowed from a shared
 * connection pool, and writes the outcome back into the transaction's map event. localInitialize
 * reads the profile, gets the default pool and test-borrows from it, derives the out-parameter
 * count and query parameter, and creates the fair read/write lock behind the cluster lock hooks.
 * localProcess chooses the profile's pool or one named by the event's LookupConnectionId, borrows
 * a context, hands it to LookupHelper, maps each failure to a result code and returns SUCCESS on
 * every path. Every pool obtained under this activity's name is kept in subscribedPools so
 * localCleanup can unsubscribe from it, and comFailNotificationSent pairs each failure
 * notification with a single cease notification.
 */
package cmg.stdapp.lookups.lookup;

import cmg.commonpool.CommonPoolActivity;
import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.commonpools.lookuppool.LookupObjectClass;
import cmg.stdapp.commonpools.lookuppool.LookupPool;
import cmg.stdapp.lookups.lookup.exceptions.MultipleEntriesFoundError;
import cmg.stdapp.lookups.lookup.exceptions.NoAnswerFoundError;
import cmg.stdapp.lookups.lookup.exceptions.NoQueryError;
import cmg.stdapp.lookups.lookup.exceptions.NoQueryParamError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.lookup.LookUpProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;

/**
 * An activity to perform a lookup either in the DNS or the LDAP.
 */
public class LookUp extends AbstractSynchronousActivity implements MapInput,
        MapOutput,CommonPoolActivity{

    
    /**
     * Profile value for the DNS query class or type that getDNSAttribute replaces with "*".
     */
    private static final String ANY="ANY";
	/**
	 * Declared as Object but holding a String, so String.equals against the profile value still
	 * matches; the comparison is case-sensitive.
	 */
	private static final Object LDAP="ldap";
	private static final Object DNS="dns";
	/**
	 * Connection type value that makes initRuntimeParameters take the real type from the pool's
	 * own profile.
	 */
	public static final String UNDEFINED="Undefined";
    /**
     * Parameter matrix from the profile, passed to LookupHelper unfiltered; replaced as a whole by
     * checkAndSetOfOutParameters.
     */
    private Object[][] outParameters;
    /**
     * The DNS query name or LDAP DN, depending on the connection type; used in result descriptions
     * and as an event key when a name is invalid.
     */
    private String queryParameter;
	 /**
	  * Set when a connection-failure notification is raised and cleared when a context is obtained
	  * again, so each outage yields one failure and one cease notification.
	  */
	 private boolean comFailNotificationSent;
	 /**
	  * Number of out-parameter rows whose first column is non-empty.
	  */
	 private int noOfOutParams = 0;
	 private SubComponentLogger subComponentLogger;
	 /**
	  * Fair lock, created only once localInitialize has succeeded and nulled in localCleanup.
	  */
	 private ReadWriteLock readWriteLock;
	 //Connection pooling.
	 private LookupPool myCommonPool = null;
	 /**
	  * Trimmed pool id from the profile; it is the key of myCommonPool in subscribedPools and is
	  * compared with the event's LookupConnectionId.
	  */
	 private String strPoolId = null;	
	 /**
	  * Pool id to pool for every pool subscribed under this activity's name, including the default
	  * one, so cleanup can unsubscribe all of them.
	  */
	 private Hashtable<String, LookupPool> subscribedPools = new Hashtable<String, LookupPool>();	    
 	 /**
     * Incoming signature meta-data.
     */
    public static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Lookup Query",
            "Lookup Query. ", Integer.valueOf(0), "Request");
    /**
     * Read once at initialisation; localProcess reads the connection type, query name, DN, filter,
     * scope and attributes from it on every transaction.
     */
    private LookUpProfile lookUpProfile;
   
	
    /**
     * Reads the profile, subscribes to the lookup pool and initializes the runtime parameters.
     *
     * @see cmg.runtime.engine.activity.AbstractSynchronousActivity#localInitialize()
     */
    @Override
    public void localInitialize()throws ActivitySetupException {
        /* If the initialization fails, an exception is thrown. */
    	try{
    		//Create the pool if necessary...
    		subComponentLogger = getSubComponentLogger();
    		lookUpProfile=getSystem().getProfile(LookUpProfile.class);
    		strPoolId=lookUpProfile.poolId.getValueAsString().trim();
    		// Subscribes under this activity's name, matching the unsubscribe calls made on
    		// failure and in cleanup.
    		myCommonPool = LookupPool.getPool(getName(),strPoolId,subComponentLogger);
    		//Initialize and subscribe to the pool.
    		LookupObjectClass lookupclass = (LookupObjectClass)myCommonPool.borrowObject();
            myCommonPool.returnObject(lookupclass);
    		initRuntimeParameters(lookUpProfile);
            // The base class is initialised with the pool's maximum active count.
            super.initialize(myCommonPool.getMaxActive());	    	
	    	// A fresh table replaces any earlier contents, and the default pool is added so
	    	// cleanup unsubscribes it like any other.
	    	subscribedPools = new Hashtable<String, LookupPool>();
	    	subscribedPools.put(strPoolId,myCommonPool);
    	}
    	catch(Exception e){
   		 // Any failure after the pool was obtained undoes the subscription; the cause is rethrown
   		 // as ActivitySetupException carrying only its message.
   		 if(myCommonPool!=null)
   		     myCommonPool.unsubscribe(getName());
             throw new ActivitySetupException(
                     "Activity (" + getName() + ") cannot be initialized due to the reason "
                     + e.getMessage());
    	}
    	 // Reached only when the try block completed, so a failed initialisation leaves no lock.
    	 readWriteLock = new ReentrantReadWriteLock( true );
     }
    
    /**
     * Init the parameters.. 
     * @param profile
     */
    private void initRuntimeParameters(LookUpProfile profile){
    	
        // Out parameters are recomputed first, independent of the connection type.
        checkAndSetOfOutParameters(profile.parameterList.getMatrixValue());
        // With an Undefined type, element 1 of the pool profile array is written into the profile
        // so later checks see the pool's type; if reading fails the value stays Undefined and
        // localProcess then runs neither lookup branch.
        if(profile.connectionType.getValueAsString().equals(UNDEFINED)){
        	try {
				Object[] lookupPool = LookupPool.readProfile(lookUpProfile.poolId.getValueAsString().trim());
				profile.connectionType.setValue(lookupPool[1]);
				
			} catch (ActivitySetupException | SetPropertyValueException e) {
				// This should not happen
			}       	
        }
    	// Any type other than exactly dns, including ldap and Undefined, takes the LDAP DN as
    	// query parameter.
    	if (lookUpProfile.connectionType.getValueAsString().equals(DNS)){
    		this.queryParameter = profile.dnsQName.getValueAsString();
    	} 
    	else{
    		this.queryParameter = profile.ldapDN.getValueAsString();
    	}
    }

    /**
     * @see cmg.runtime.engine.activity.AbstractSynchronousActivity#localCleanup()
     */
    @Override
    public void localCleanup() {
        try {
        	//Un-subscribe to all the pools.
        	Iterator<Map.Entry<String,LookupPool>> iter = subscribedPools.entrySet().iterator();
        	// Removing through the iterator while walking the table avoids a
        	// ConcurrentModificationException; each pool is unsubscribed under this activity's
        	// name.
        	while(iter.hasNext()){
        		Map.Entry<String,LookupPool> entry = iter.next();
        		entry.getValue().unsubscribe(getName());
        		iter.remove();
        	}
        	subscribedPools.clear();
            outParameters = null;
    		queryParameter=null;
    		readWriteLock = null;
        } catch (Exception e) {
            // An exception from any unsubscribe ends the loop early, leaving later pools in the
            // table; it is only logged.
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.SEVERE, "Exception closing Lookup: " + e, e);
        }
    }

    /**
     * Builds the result code and description for the event: 0 with "Ok" on success, 2 for
     * communication and service-unavailable failures, 1 for every other failure.
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {

    	DirContext lookupContext = null;
    	LookupObjectClass lookupObjclass=null;
   	 int resultCode = 0;
        String resultDesc = "Ok";
    	 // The event is both input (LookupConnectionId, lookup values) and output
    	 // (LookUpResultCode, LookUpResultDesc).
    	 MapEvent myMapEvent=transaction.getEvent();
    	//If there is a connection id available, use that to find out the pool else use the one we have.
    	LookupPool specificpool=myCommonPool;
    	 //Check whether the event has the string.
    	 if(myMapEvent.containsKey("LookupConnectionId")){
    		String connectionID=null;
			try {
				connectionID = (String) myMapEvent.getParameter("LookupConnectionId");
	    		// An id equal to the default keeps myCommonPool; a known id reuses the cached
	    		// pool; a new id is fetched and cached so later transactions reuse it and cleanup
	    		// unsubscribes it.
	    		if(!connectionID.equals(strPoolId)){
	    			if(subscribedPools.containsKey(connectionID))
	    				specificpool=subscribedPools.get(connectionID);
	    			else{
	    				specificpool = LookupPool.getPool(getName(),connectionID,subComponentLogger);
	    	    		subscribedPools.put(connectionID,specificpool);
	    			}
	    		}
			} catch (ActivitySetupException e) {
				// getPool threw before the put, so specificpool is usually still the default pool
				// here and nothing is unsubscribed.
				if(specificpool!=null && specificpool!=myCommonPool){
					specificpool.unsubscribe(getName());
					if(subscribedPools.containsKey(connectionID))
						subscribedPools.remove(connectionID);
				}
				subComponentLogger
				        .getLogger(SubComponent.Communication)
				        .log(Level.SEVERE,
				             "Could not find the pool corresponding to the key defined in map-event. So using the default pool.",e);
				// With a null pool, getLookupObject fails on getMaxActive, the context stays null,
				// and the transaction ends through the CommunicationException branch with result
				// code 2.
				specificpool=null;
			} catch (NoSuchAlgorithmException e) {
				// For this and the IOException below, specificpool keeps its earlier value, so the
				// transaction carries on with the default pool.
				subComponentLogger
						.getLogger(SubComponent.Workflow)
						.log(Level.SEVERE,
								"Exception occured while generating keystore file. ",
								e.getMessage());
			} catch (IOException e) {
				subComponentLogger
						.getLogger(SubComponent.Workflow)
						.log(Level.SEVERE,
								"Exception occured while generating keystore file. ",
								e.getMessage());
			}
    	 }
        try {
			// Any exception while borrowing collapses to a null context, so every borrow failure
			// is handled by the single check below.
			lookupObjclass= getLookupObject(specificpool);
        	lookupContext=lookupObjclass.dir_context;
		}
		catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE,
    				"Failed to borrow object for Lookup" +e.getStackTrace().toString(), e);
			
			lookupContext=null;
		}  	
        try{
	        	// The thrown exception is caught by the CommunicationException branch further
	        	// down, giving result code 2.
	        	if (lookupContext==null){
	    			 //unable to get a resource from pool. most probably due to lack of valid connection to server.
	    			 throw new CommunicationException("Communication with the Lookup Server cannot be established.");
	    		}else {
	        		//If ComFailNotificationSent then send a ok notification.
	        		if (comFailNotificationSent) {
	        			// The first successful borrow after a reported failure sends the cease
	        			// notification and clears the flag.
	        			comFailNotificationSent = false;
	        			Services.notify(getName(), NotificationId.getNotificationId("LOOKUP_CONN_ESTAB_ERROR_CEASE"),
	                                 "Communication problem resolved.", "");
	        		}
	        		
	        		if(lookUpProfile.connectionType.getValueAsString().equals(DNS)){
	        			// DNS passes one attribute string built from query class and type, e.g. "*
	        			// MX"; LDAP passes the DN, filter, scope and the comma-split attribute
	        			// list.
	        			LookupHelper.lookup(lookupContext, new String[]{getDNSAttribute()}, lookUpProfile.dnsQName.getValueAsString(), noOfOutParams , subComponentLogger, outParameters, myMapEvent);
	        		}
	        		else if(lookUpProfile.connectionType.getValueAsString().equals(LDAP)){
	        			LookupHelper.lookup(lookupContext, getLDAPAttribute(), lookUpProfile.ldapDN.getValueAsString(), lookUpProfile.ldapSearchFilter.getValueAsString(), lookUpProfile.ldapScope.getValueAsString(), noOfOutParams , subComponentLogger, outParameters, myMapEvent);
	        		}
	        	}
			} catch (NameNotFoundException e) {
				// A missing name gives code 1 and is logged only at FINER.
				resultCode = 1;
		        resultDesc="Name not found. Error while searching for the name:"+queryParameter;
		        subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER,
		    				"Exception while commiting event" +e);
			}catch (ConfigurationException e) {
		        resultCode = 1;
		        resultDesc="Configuration exception";
		         subComponentLogger. getLogger(SubComponent.Workflow).log(Level.SEVERE,
					         "Exception in configuration : " +e, e);
			}catch(CommunicationException e) {                
	            // Code 2, a failure notification only if none is pending, and the borrowed object
	            // is invalidated instead of returned.
	            resultCode = 2;
	            resultDesc = "Either communication cannot be established with the Lookup server or couldn't look up resource";
	            subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "Failed to initialize context for Lookup" + e.getMessage(), e);
	            if ( comFailNotificationSent == false ) {
	                comFailNotificationSent = true;
	                Services.notify(getName(), NotificationId.getNotificationId("LOOKUP_CONN_ESTAB_ERROR"), "", "");
	            }
	            if(lookupObjclass!=null){
	            	try{
	            		specificpool.invalidateObject(lookupObjclass);
	            		// Nulling the reference stops the finally block from returning an
	            		// invalidated object to the pool.
	            		lookupObjclass=null;
	            	}catch(Exception ex){
	            		//Ignore this exception.. Since this should not affect the normal functioning.
	            		subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, "Could not destroy the invalid object.", ex);		            		
	            	}
	            		
	            }
	    	}
			catch(NoQueryError e){
		         resultCode = 1;
		         resultDesc="No query error";
		         subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "No Query error : " +e.getMessage(), e);
			}
			catch (NoQueryParamError e) {
		         resultCode = 1;
		         resultDesc="No query parmaeter";
		         subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "No Query parameter error : " +e.getMessage(), e);
			}
			catch (NoAnswerFoundError e) {
		         resultCode = 1;
		         resultDesc="No answer found";
		         subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "No answer found : " +e.getMessage(), e);
			}
			catch (MultipleEntriesFoundError e) {
		         resultCode = 1;
		         resultDesc="Multiple Entries found.";
		         subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Multiple Entries found matching given search criterias : " +e.getMessage(), e);
			}
			catch (InvalidNameException e) {
		         resultCode = 1;
		         resultDesc="Invalid name.";
		         // The query parameter string is used as an event key to show the offending value
		         // in the description.
		         Object name = myMapEvent.getParameter(queryParameter);
		         resultDesc+=" Name is - "+name;
		         subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "No answer found : " +e.getMessage(), e);
			}catch(javax.naming.NoInitialContextException e){
				//The connection is lost. so return the lookup Context.
	             resultCode = 1;
	             // Same notification and invalidation as a communication failure, but with result
	             // code 1.
	             resultDesc="Could not do the lookup from LDAP/DNS server. Possible reason is communication failure";
	             subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE,
					         "Exception while commiting event : " +e, e);
	             if ( comFailNotificationSent == false ) {
		                comFailNotificationSent = true;
		                Services.notify(getName(), NotificationId.getNotificationId("LOOKUP_CONN_ESTAB_ERROR"), "", "");
		            }
		            if(lookupObjclass!=null){
		            	try{
		            		specificpool.invalidateObject(lookupObjclass);
		            		lookupObjclass=null;
		            	}catch(Exception ex){
		            		subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, "Could not destroy the invalid object."+ex);
		            	}
		            }
			}catch(javax.naming.directory.InvalidSearchFilterException e){
				// A bad LDAP filter syntax gives code 1; the connection itself is returned to the
				// pool unchanged.
				resultCode=1;
				resultDesc="Could not do the lookup from LDAP/DNS server.";
				subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "Exception while parsing LDAP filter. Invalid filter syntax : " +e, e);
			}
			catch(javax.naming.ServiceUnavailableException e){
				// Handled like a communication failure: code 2, a single notification, and the
				// object invalidated.
				resultCode=2;
				resultDesc="Service is unavailable";
				subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "DNS server failure " +e.getMessage(), e);
		        //Send a warning only if notification is not already sent.
	            if ( comFailNotificationSent == false ) {
	                comFailNotificationSent = true;
	                Services.notify(getName(), NotificationId.getNotificationId("LOOKUP_CONN_ESTAB_ERROR"), "", "");
	            }
	            if(lookupObjclass!=null){
	            	try{
	            		specificpool.invalidateObject(lookupObjclass);
	            		lookupObjclass=null;
	            	}catch(Exception ex){
	            		//Ignore this exception.. Since this should not affect the normal functioning.
	            		subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, "Could not destroy the invalid object.", ex);		            		
	            	}
	            		
	            }
			}catch(Exception e){
				// Any other failure gives code 1 and the connection is returned normally, not
				// invalidated.
				resultCode=1;
				resultDesc="Could not do the lookup from LDAP/DNS server.";
				subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "Other Exception while commiting event : " +e, e);
			}
			finally{
				//return the lookup connection to the pool.
				try{
					// Non-null only when no branch invalidated the object, so each borrowed object
					// is either invalidated or returned, never both.
					if(lookupObjclass!=null){
	        			specificpool.returnObject(lookupObjclass);					        			
	        		}
        		}catch(Exception e){
        			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "The lookup connection could not be returned to the pool."+e.getMessage(), e);
        		}
			}
		//set the result code and result description for the transaction.
        myMapEvent.addParameter("LookUpResultCode",String.valueOf(resultCode));
        myMapEvent.addParameter("LookUpResultDesc",resultDesc);
        if(resultCode != 0){
            subComponentLogger.getLogger(
                    SubComponent.MessageProcessing).finer(
                            "Result-code is =" + resultCode + ". Result description is -" + resultDesc);	        	
        }
        	
       // SUCCESS is returned even on failure; downstream steps must read LookUpResultCode.
       return ProcessingResults.SUCCESS;
    }
    
    /**
     * This method returns the instance of LookupObjectClass to be 
     * used for the entire transaction execution. This has the dir_context
     * of LDAP/DNS server.
     * @return
     * @throws CommunicationException
     */
    public LookupObjectClass getLookupObject(LookupPool pool)throws CommunicationException{
    	
    	// Tries up to getMaxActive borrows, invalidating destroyed objects; with a maximum of 3
    	// and the first two destroyed, the third is returned, while three destroyed ones or a
    	// maximum of 0 end in the exception below. A null from borrowObject is returned as is.
    	try{
    		//try for maxPoolSize times, so that destroyed instances can be invalidated
    		for(int i=0;i < pool.getMaxActive();i++){
    			LookupObjectClass lookupObj = (LookupObjectClass) pool.borrowObject();
    			if(lookupObj != null && lookupObj.isDestroyed){
    				pool.invalidateObject(lookupObj);
    			}
    			else
    				return lookupObj;
    		}
    	} catch (Exception e) {
    		// Any pool exception is converted keeping only its message, so callers see just
    		// CommunicationException.
    		throw new CommunicationException(e.getMessage());
    	} 
    	throw new CommunicationException(
    	"Could not get the instance of connection from pool." );
    }

   


	/**
     * 
     * 
     * @see cmg.runtime.engine.cluster.ClusterSafe#getReadersLock()
     */
	@Override
    protected void getReadersLock() {
		try {
			// A failure to lock is logged, not rethrown, so the caller continues without holding
			// the lock.
			readWriteLock.readLock().lock();
		} catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log( Level.SEVERE,
                    "Unexpected error occurred while obtaining readers lock." + " Reason: " + e.getMessage(), e );
		}
	}

	/**
	 * 
	 * 
	 * @see cmg.runtime.engine.cluster.ClusterSafe#releaseReadersLock()
	 */
	@Override
    protected void releaseReadersLock() {
		try {
			readWriteLock.readLock().unlock();
		} catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log( Level.SEVERE,
                    "Unexpected error occurred while releasing readers lock." + " Reason: " + e.getMessage(), e );
		}
	}

	/**
	 * 
	 * 
	 * @see cmg.runtime.engine.cluster.ClusterSafe#getWritersLock()
	 */
	@Override
    protected void getWritersLock() {
		try {
			readWriteLock.writeLock().lock();
		} catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log( Level.SEVERE,
                    "Unexpected error occurred while obtaining writers lock." + " Reason: " + e.getMessage(), e );
		}
	}

	/**
	 * 
	 * 
	 * @see cmg.runtime.engine.cluster.ClusterSafe#releaseWritersLock()
	 */
	@Override
    protected void releaseWritersLock() {
		try {
			// Unlocking a lock the thread does not hold throws, and that is logged here rather
			// than propagated.
			readWriteLock.writeLock().unlock();
		} catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log( Level.SEVERE,
                    "Unexpected error occurred while releasing writers lock." + " Reason: " + e.getMessage(), e );
		}
	}
	
	/**
     * Call back method to allow an activity to apply changes made at runtime
     * that are relevant for the activity.
     *
     * @param aBunchOfChanges the runtime profile changes
     * @param beanChangeEvent the change message
     * @throws RuntimeProfileChangedException if an irrecoverable exception has occurred
     * @see cmg.runtime.engine.activity.AbstractSynchronousActivity#changeActivityRuntimeProperties(RuntimeIniValues, MM_Message)
     */
    @Override
    protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message beanChangeEvent )
               throws RuntimeProfileChangedException {
        try {
			// Runtime settings are loaded first; the profile is read afterwards.
			loadRuntimeSettings(aBunchOfChanges, beanChangeEvent);
			LookUpProfile lookUpProfile = getSystem()
					.getProfile(LookUpProfile.class);

			for (String name : aBunchOfChanges.getVariables(getShortName())) {
				// Only a change to the parameter list key resets the out parameters here.
				if (name.equals(RuntimeIniValues.creatKeyPrefix(lookUpProfile, lookUpProfile.parameterList.getFieldName())))
					checkAndSetOfOutParameters(lookUpProfile.parameterList
							.getMatrixValue());
			}
			// Recomputes out parameters and the query parameter on every change and resolves an
			// Undefined connection type again.
			initRuntimeParameters( getSystem().getProfile(LookUpProfile.class));
        } catch (Exception e) {
            String msg = "An error occurred when applying runtime changes to " + getName() + " :\n" + e.getMessage();
            subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, msg, e);
            // Any failure is logged and rethrown with the message only.
            throw new RuntimeProfileChangedException( msg );
        }
    }

/* (non-Javadoc)
 * @see cmg.endpoint.base.Activity#isInterested(java.lang.String)
 */
@Override
public boolean isInterested(String request) {
	// Returns false for every request.
	return false;
}


/**
 * Signature for executable incoming request.
 *
 * @see cmg.endpoint.base.Activity#getSignature()
 */
@Override
public SignatureMetaData getSignature(Transaction request) {
 // The same single signature is used for every transaction.
 return SIGNATURE;
}

/* (non-Javadoc)
 * @see cmg.endpoint.base.Activity#listSupportedSignatures()
 */
@Override
public Collection<SignatureMetaData> listSupportedSignatures() {
	// SIGNATURE is the only supported signature.
	return Arrays.asList(SIGNATURE);
}    

/** 
 * @return an array of attributes to be retrieved from the LDAP server
 */
private String[] getLDAPAttribute() {
	// Split on commas without trimming, so "cn, mail" yields "cn" and " mail".
	return lookUpProfile.ldapAttributes.getValueAsString().split(",");
}

/**
 * @return query for DNS lookup
 */
private String getDNSAttribute() {
	// Builds "class type", e.g. class ANY and type A give "* A", and class IN with type ANY give
	// "IN *".
	String qClass=lookUpProfile.dnsQClass.getValueAsString();
	String qType=lookUpProfile.dnsQType.getValueAsString();
	
	if(qClass.equalsIgnoreCase(ANY))
		qClass="*";
	if(qType.equalsIgnoreCase(ANY))
		qType="*";
	
	return qClass+" "+qType;
}

/** 
 * Sets the out parameters and counts the ones with a name.
 * @param newOutParameters
 */
private void checkAndSetOfOutParameters(Object[][] newOutParameters){
    // The whole matrix is kept; only the count is filtered, e.g. rows with first columns "ip",
    // null and "" give a count of 1, and an empty matrix gives 0.
    outParameters = newOutParameters;
    noOfOutParams = 0;
   for (Object[] param: outParameters) {
        if (param[0]!=null && !String.valueOf(param[0]).equals("")) {
        	noOfOutParams++;
        }    	
    }
}

private SubComponentLogger getSubComponentLogger() {
    // One logger for the system's qualified name and system name, covering the four subcomponents
    // this class logs to.
    return new SubComponentLogger(getSystem().getConfig().getConfigRevId().getSystemQualifiedName(),
                                  getSystem().getName(),
                                  SubComponent.InitializationAndCleanup,
                                  SubComponent.MessageProcessing,
                                  SubComponent.Communication,
                                  SubComponent.Workflow);
}

}
