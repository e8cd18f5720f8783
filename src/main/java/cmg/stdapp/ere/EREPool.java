package cmg.stdapp.ere;

import cmg.connectionpool.ConnectionPool;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EREPoolProfile;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.ere.dataset.DataSet;
import com.ericsson.ere.dataset.DefaultDataSet;
import com.ericsson.ere.dataset.RatingDataSet;
import com.ericsson.ere.dataset.task.TimeBasedTask;
import com.ericsson.ere.dataset.task.TreeTask;
import com.ericsson.ere.math.RatingDecimal;
import com.ericsson.ere.trace.TraceTreeInfo;

import ericsson.ere.EreLibLoaderMessengerInterface;
import ericsson.ere.EreManagerLoader;
import ericsson.ere.RatingData;
import ericsson.ere.RatingDataField;
import ericsson.ere.defs.EreDefs;
import ericsson.ere.defs.FieldDefinition;
import ericsson.ere.exception.RatingException;
import ericsson.ere.integration.receiver.PoolHttpServer;
import ericsson.ere.management.DateUtil;
import ericsson.ere.management.EreManager;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.management.Service;
import ericsson.ere.management.ServiceProvider;
import ericsson.ere.trace.RatingTraceInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>EREPool</code> class implements the functionality to communicate with
 * the Ericsson rating engine with or with out using the dataset route.
 * The class incorporates methods for accepting map events and rating based on
 *  the fields provided in them. There are two methods defined to do that -:
 * 1) by means of providing a <code>ericsson.ere.RatingData</code> object
 * 2) by means of providing a <code>com.ericsson.ere.dataset.DataSet</code> object
 */
public class EREPool extends ConnectionPool {

	/**
	 * logger instance
	 */
	private Logger myLogger;

	/**
	 * the configuration
	 */
	private EREPoolProfile myConfig;

	/**
	 * the EreManager instance
	 */
	private EreManager myManager;

	/**
	 * the PoolHttpServer instance
	 */
	private PoolHttpServer myWebServer;

	/**
	 * holds the value 'ERE_RatingResultCode' used as an attribute name in the map event object
	 */
	private static final String RESULTCODE = "ERE_RatingResultCode";

	/**
	 * holds the value 'ERE_RatingResultMsg' used as an attribute name in the map event object
	 */
	private static final String RESULTMESSAGE = "ERE_RatingResultMsg";

	/**
	 * holds the value 'ERE_Price' used as an attribute name in the map event object
	 */
	private static final String RESULTPRICE = "ERE_Price";

	/**
	 * holds the value 'ERE_Duration' used as an attribute name in the map event object
	 */
	private static final String DURATION = "ERE_Duration";

	/**
	 * holds the value 'ERE_MaxDuration' used as an attribute name in the map event object
	 */
	private static final String MAXDURATION = "ERE_MaxDuration";

	/**
	 * holds the value 'ERE_Service' used as an attribute name in the map event object
	 */
	private static final String SERVICEFIELD = "ERE_Service";

	/**
	 * holds the value 'ERE_ServiceProvider' used as an attribute name in the map event object
	 */
	private static final String SERVICEPROVIDER = "ERE_ServiceProvider";

	/**
	 * holds the value 'ERE_RatingPlan' used as an attribute name in the map event object
	 */
	private static final String RATINGPLAN = "ERE_RatingPlan";

	/**
	 * holds the value 'ERE_Date' used as an attribute name in the map event object
	 */
	private static final String EVENTTIMESTAMP = "ERE_Date";

	/**
	 * the error return code used if mandatory parameters defined in the Service are missing
	 */
	private static final int ERROR_RETURN_CODE = 999;

	/**
	 * the defined syntax for dates used in the MapEvents
	 */
	private static final String myDateFormatPattern = "yyyyMMdd'T'HHmmssSSS";

    /*
     * name of the tariff time change parameter
     */
    private static final String TARIFF_TIME_CHANGE = "TariffTimeChange";
    
    /*
     * parameter names used for envelope support
     */
    public static final String ENVELOPE_START_TIME = "Envelope-Envelope-Start-Time";
    public static final String ENVELOPE_STOP_TIME = "Envelope-Envelope-End-Time";
    public static final String CC_TOTAL_OCTETS = "Envelope-CC-Total-Octets";
    public static final String CC_INPUT_OCTETS = "Envelope-CC-Input-Octets";
    public static final String CC_OUTPUT_OCTETS = "Envelope-CC-Output-Octets";
    public static final String ENVELOPE_DELIMITER = "#";

	/**
	 * the EreUtil instance
	 */
	private EreUtil myEreUtil;
	

	/**
	 * Constructor, used to set up the communication with the Ericsson Rating Engine.
	 * Will automatically start the HTTP server if configured to do so.
	 * @throws ActivitySetupException if there is a problem when setting up the instance
	 */
    public EREPool ()  throws ActivitySetupException {

        // myConfig must be loaded first; the pool name, logger and all settings below are read
        // from it.
        readProfile();
        // Find instance-name (pool name)
        myPoolName     = myConfig.getName();

        // Slashes in the pool name become dots in the logger hierarchy, so "a/b" gives
        // "module.Communication.a.b".
        String loggerName = "module.Communication." + myPoolName.replace('/', '.');
        // init logging
        myLogger = LoggerFactory.createLogger(loggerName);

	  	// used by EreUtil class to include valid date in traces
		myEreUtil = new EreUtil(myLogger);

        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("Ericsson Rating Engine Pool starting .....");

        // read the configration settings
        String workingDirectory = myConfig.workingdirectory.getAbsolutPath();
        String managerFile = myConfig.managerfile.getValueAsString();
        boolean managerFlag = myConfig.manageInterface.getBooleanValue();
        int portNumber = myConfig.webPort.getIntValue();

        // check if the working directory ends with the file separator otherwise add it
        if(!workingDirectory.endsWith(File.separator))
            workingDirectory =  workingDirectory + File.separator;

        // The working directory reaches the loader through a JVM-wide system property, so it must
        // be set before loadManagerFromXML runs. Being global, it is shared by every pool in the
        // same JVM.
        System.setProperty(EreManagerLoader.KEY_WORKINGDIRECTORY, workingDirectory);
        System.setProperty("RatingManagerFile", managerFile );

        // create the EreManager instance and its loader
        myManager = new EreManager();
        EreManagerLoader loader = new EreManagerLoader(myManager);
        // set the messenger interface
        EreLibLoaderMessengerInterface aMessenger = new Messenger(myLogger);
        loader.setMessenger(aMessenger);

		try {
			// load the settings from the XML file
			loader.loadManagerFromXML(true);
		} catch (Exception e) {
			myLogger.severe("Failed to load manager from XML: " + e);
            throw new ActivitySetupException("Failed to load manager from XML. Reason: " + e.getMessage());
		}
		//check if we should start the HTTP server
        try {
        	// The HTTP server exists only when the manage interface is enabled. Otherwise
        	// myWebServer stays null, which cleanup checks.
        	if(managerFlag) {
            	myWebServer = new PoolHttpServer();
           	 	myWebServer.setEreManager(myManager);
            	// add user to the user list for the manage interface
				// This needs myWebServer already created, since users are added to its session
				// handler.
				addUsers(myConfig.userList.getMatrixValue());

                // set the logging interface
                ERELogInterfaceImpl myLog = new ERELogInterfaceImpl(myLogger);
                myWebServer.setLogg(myLog);
            	// Any failure from here up is turned into an ActivitySetupException, so the pool
            	// is never left half-started.
            	myWebServer.startServer(portNumber);
        	}
        } catch(IOException ioException) {
			myLogger.severe("IOException occurred while trying to initialise HTTP Pool server" +
                " for Ericsson Rating Engine (ERE) " + ioException);
            throw new ActivitySetupException("IOException occurred while trying to initialise HTTP Pool server" +
                " for Ericsson Rating Engine (ERE)", ioException);
		} catch (Exception e) {
			myLogger.severe("Failed to initialise HTTP Pool server for Ericsson Rating Engine (ERE) " + e);
            throw new ActivitySetupException("Failed to initialise HTTP Pool server for Ericsson Rating Engine (ERE)", e);
		}

		if(myLogger.isLoggable(Level.FINER))
        	myLogger.finer("Ericsson Rating Engine initialized.");
    }

	/**
	 * Called to clean up when the dropping the instance.
	 * Closes the HTTP server if it is running.
	 */
    @Override
    public void cleanup() {

		if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("Shutting down Ericsson Rating Engine");
		if(myWebServer != null) {
			// check that we have the right level of logging
			Level tmpLevel = myLogger.getLevel();
			// The logger is raised to FINER during shutdown so the server's shutdown messages are
			// logged, then restored. A null level restores inheritance from the parent logger.
			myLogger.setLevel(Level.FINER);
            myWebServer.shutDown();
			// reset the level of logging
			myLogger.setLevel(tmpLevel);
        	if(myLogger.isLoggable(Level.FINER))
            	myLogger.finer("ERE activty shutdown.");
		} else
			if(myLogger.isLoggable(Level.FINER))
				myLogger.finer("No webserver started, unable to stop it.");
	}

	/**
 	 * Tries to rate the parameters provided in the map event using the <code>ericsson.ere.RatingData</code> functionality.
	 * Default rating functionality.
	 * Result is stored in the MapEvent.
	 * @param aMapEvent the MapEvent
	 * @return true if rating was successfully processed, otherwise false
	 */
	public boolean performRatingUsingRatingData(MapEvent aMapEvent) {

		// get the Ericsson Rating Engine service name
		String serviceValue = (String)aMapEvent.getParameter(SERVICEFIELD);
		// Every validation and lookup failure below follows the same rule: result code "1", a
		// message naming the cause, a SEVERE log entry, and false returned without rating.
		if(serviceValue == null) {
            myLogger.severe("'ERE_Service' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_Service");
            return false;
        }

		// get the Ericsson Rating Engine service provider name
		String serviceProviderValue = (String)aMapEvent.getParameter(SERVICEPROVIDER);
		if(serviceProviderValue == null) {
            myLogger.severe("'ERE_ServiceProvider' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_ServiceProvider");
            return false;
        }

		// get the Ericsson Rating Engine rating plan service name
		String ratingPlanValue = (String)aMapEvent.getParameter(RATINGPLAN);
		if(ratingPlanValue == null) {
            myLogger.severe("'ERE_RatingPlan' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_RatingPlan");
            return false;
        }

		// get the hold of the Service object
		Service service = myManager.getService(serviceValue);
		if(service == null) {
            myLogger.severe("Unable to get Service :"+ serviceValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, service " + serviceValue + " not found.");
            return false;
		}

		// get the hold of the RatinData object
		RatingData ratingData = service.getRatingData();
		if(ratingData == null) {
            myLogger.severe("Unable to get Rating Data");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, no rating data.");
            return false;
		}

		// get the hold of the ServiceProvider object
		ServiceProvider myProvider = myManager.getServiceProvider(serviceProviderValue);
        if(myProvider == null) {
            myLogger.severe("Unable to get Service Provider :"+ serviceProviderValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, service provider " + serviceProviderValue + " not found.");
            return false;
		}

		// get the hold of the RatinPlan object
		RatingPlan plan = myProvider.getRatingPlan(ratingPlanValue);
		if(plan == null) {
            myLogger.severe("Unable to get Rating Plan :"+ ratingPlanValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, no rating plan for "+ratingPlanValue);
            return false;
		}

		// reset the data in the ServiceProvider
		try {
			// The RatingData comes from the Service and is reset before this event's values are
			// set. A failure here returns false without writing a result code into the event.
			ratingData.reset();
		} catch(Exception e) {
			myLogger.severe("Exception while reseting RatingData :"+e);
			return false;
		}

        // check if we should log, if so create a Tracer
		Tracer tracer = null;
        // The tracer is attached only when FINER is enabled, which avoids the tracing cost
        // otherwise.
        if(myLogger.isLoggable(Level.FINER)) {
            tracer = new Tracer();
            ratingData.setTrace(tracer);
        }

		// combine any envelope fields into delimited parameters
		checkIfEnvelopeRatingReqd(aMapEvent);

        // get the necessary parameters and place them in the RatingData object
        try {
            // The combined envelope parameters are already in the event at this point, so they can
            // be mapped to RatingData fields like any other parameter.
            getNeededParameters(service, aMapEvent, ratingData);
		} catch(RatingException e) {
			// this is where we check if any of the parameters are missing
			aMapEvent.addParameter(RESULTCODE, "1");
			aMapEvent.addParameter(RESULTMESSAGE, "Parameter error");
            myLogger.severe("Exception while retreiving required parameters:"+e);
   			return false;
		} catch(Exception e) {
			// this is where we check if any of the parameters are missing
			aMapEvent.addParameter(RESULTCODE, "1");
			aMapEvent.addParameter(RESULTMESSAGE, "Parameter error");
            myLogger.severe("Exception while retreiving required parameters:"+e);
   			return false;
        }
		// perform the rating
            try {
                // Date, max cost and max duration are all required. A missing one throws and ends
                // with result code "1".
                String myCurrentDateTime = getCurrentDateTime(aMapEvent);
                // get the max cost from the map event, will throw exception
                // if the parameter is missing
                String maxCost = myEreUtil.getMaxCost(aMapEvent);
                String maxDuration = getMaxDuration(aMapEvent);
                ratingData.rate(myProvider, plan, myCurrentDateTime,maxDuration, maxCost);

				aMapEvent.addParameter(RESULTCODE, "0");
	            aMapEvent.addParameter(RESULTMESSAGE, "Rate performed OK");
				aMapEvent.addParameter(RESULTPRICE, Double.valueOf(ratingData.totalCost));
				// The reported duration is the current duration minus the accumulated one, so 300
				// and 120 give 180.
				aMapEvent.addParameter(DURATION, Long.valueOf(ratingData.currentDuration-ratingData.accumulatedDuration));
            } catch(ExecutionException eex) {
				myLogger.severe("Failed to perform rating : "+eex);
				aMapEvent.addParameter(RESULTCODE, "1");
                aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate :"+eex.toString());
                return false;
            } catch(Exception ex) {
				myLogger.severe("Failed to perform rating : "+ex);
				aMapEvent.addParameter(RESULTCODE, "1");
                aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate :"+ex.toString());
                return false;
			}

        // check if the tracer exists, if so send result
        if(tracer != null) {
            // and the result to the message
            myLogger.finer(tracer.getTrace());
        }
        
        // Condtion to check if fields from RatingData needs to included in the response,
	    // controlled by the system property ere.includeResponse

        if(System.getProperty("ere.includeResponse")== null || System.getProperty("ere.includeResponse").equals("1"))
              	includeResponse(service, aMapEvent, ratingData);


		if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("ERE transaction successfully processed");
        }

        // Response fields are added only after the success result code has been written.
        return true;
    }

	/**
     * Returns the current date and time from the map event object as a String.
     * If no date is found, an ExecutionException is thrown.
     * If the type of the date isn't found then an ExecutionException is thrown.
     * @param mapEvent the MapEvent
     * @return the extracted date as a String
     * @throws ExecutionException if the date cannot be extracted
     */
	private String getCurrentDateTime(MapEvent mapEvent) throws ExecutionException {

        // try to get the date
        Object eventDate = mapEvent.getParameter(EVENTTIMESTAMP);
        if(eventDate == null) {
            myLogger.severe("Date ("+EVENTTIMESTAMP+") missing == NULL");
            throw new ExecutionException("Date ("+EVENTTIMESTAMP+") missing == NULL");
        }
		// Date and Long values are rendered with the pattern yyyyMMdd'T'HHmmssSSS in the JVM
		// default time zone. In UTC, the Long 0 gives "19700101T000000000". Strings pass through
		// unchanged and unchecked.
		if( eventDate instanceof Date) {
			SimpleDateFormat formatter = new SimpleDateFormat(myDateFormatPattern);
			return formatter.format(eventDate);

		} else
			if( eventDate instanceof Long) {

				// A Long is taken as epoch milliseconds.
				Date myTmpDate = new Date(Long.parseLong(eventDate.toString()));
				SimpleDateFormat formatter = new SimpleDateFormat(myDateFormatPattern);
				return formatter.format(myTmpDate);

			} else
				if( eventDate instanceof String) {
					return eventDate.toString();
				} else {
					myLogger.severe("Date can not be interpreted "+eventDate);
					throw new ExecutionException("Date can not be interpreted "+eventDate);
				}
	}

	/**
 	 * Tries to rate the parameters provided in the map event using the <code>com.ericsson.ere.dataset.DataSet</code> functionality.
	 * Result is stored in the MapEvent.
	 * @param aMapEvent the MapEvent
	 * @return true if rating was successfully processed, otherwise false
	 */
	public boolean performRatingUsingDataSet(MapEvent aMapEvent) throws Throwable {

		// get the Ericsson Rating Engine service name
		String serviceValue = (String)aMapEvent.getParameter(SERVICEFIELD);
		if(serviceValue == null) {
            myLogger.severe("'ERE_Service' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_Service");
            return false;
        }

		// get the Ericsson Rating Engine service provider name
		String serviceProviderValue = (String)aMapEvent.getParameter(SERVICEPROVIDER);
		if(serviceProviderValue == null) {
            myLogger.severe("'ERE_ServiceProvider' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_ServiceProvider");
            return false;
        }

		// get the Ericsson Rating Engine rating plan service name
		String ratingPlanValue = (String)aMapEvent.getParameter(RATINGPLAN);
		if(ratingPlanValue == null) {
            myLogger.severe("'ERE_RatingPlan' could not be found in the event.");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Parameter error, missing ERE_RatingPlan");
            return false;
        }

		// get the hold of the Service object
		Service service = myManager.getService(serviceValue);
		if(service == null) {
            myLogger.severe("Unable to get Service :"+ serviceValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, service " + serviceValue + " not found.");
            return false;
		}

		// get the hold of the DataSet object

        DataSet theDataSet = service.getDataSet();
		if(theDataSet == null) {
            myLogger.severe("Unable to get Rating Data");
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, no rating data.");
            return false;
		}

        // setting max cost and duration threshold on the DataSet for duration based events

        theDataSet.getTreeTask();
        // These run only for a RatingDataSet, before the provider and plan lookups. An
        // ExecutionException from the max cost reaches the caller; a NumberFormatException
        // from a non-numeric max duration becomes result code 1.
        if(theDataSet instanceof RatingDataSet) {
            try {
                setMaxCost((RatingDataSet)theDataSet,aMapEvent);
                setDurationToNextTimeSwitch((RatingDataSet)theDataSet,aMapEvent);
            } catch(NumberFormatException nfe) {
                myLogger.severe("Failed to perform rating : "+nfe);
                aMapEvent.addParameter(RESULTCODE, "1");
                aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate :"+nfe.toString());
                return false;
            }
        }

		// get the hold of the ServiceProvider object
		ServiceProvider myProvider = myManager.getServiceProvider(serviceProviderValue);
        if(myProvider == null) {
            myLogger.severe("Unable to get Service Provider :"+ serviceProviderValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, service provider " + serviceProviderValue + " not found.");
            return false;
		}

		// get the hold of the RatinPlan object
		RatingPlan plan = myProvider.getRatingPlan(ratingPlanValue);
		if(plan == null) {
            myLogger.severe("Unable to get Rating Plan :"+ ratingPlanValue);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate, no rating plan for "+ratingPlanValue);
            return false;
		}

		// combine any envelope fields into delimited parameters
		checkIfEnvelopeRatingReqd(aMapEvent);

        // The DataSet works on a copy of the event, so its writes never touch aMapEvent directly.
        // Results reach the event only through the copy-back after a successful execute.
        Map<Object,Object> tempObjKeyMap= new HashMap<Object,Object>(aMapEvent);
        // hand a copy of the event values to the DataSet
        ((DefaultDataSet)theDataSet).setValueMap(tempObjKeyMap);

		/* for a DataSet, the needed paramaters are taken from the value map
         * which is read by the Rating Plan itself; the resulting values are
         * copied back into the MapEvent after execution.
         */

		try {
			Calendar myCurrentDateTime = getCurrentDateTimeUsingDataSet(aMapEvent);
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Provider: "+myProvider+" RatingPlan: "+plan+" Period: "+ myCurrentDateTime);
                // With tracing, a rating failure is captured in the trace structure instead of
                // being thrown. Rethrowing it sends it to the same catch blocks as the untraced
                // path. A Throwable that is not an Exception escapes through the method's throws
                // clause.
                TraceTreeInfo tti = theDataSet.executeWithTrace(plan, myCurrentDateTime);
                myLogger.finer(tti.getTraceAsString(0));
                Throwable e = tti.getStructure().getException();
                if(e != null)
                    throw e;
            } else {
                theDataSet.execute(plan,myCurrentDateTime);
            }
            // Every entry of the copy goes back into the event, including the event's own
            // untouched values. This happens only when execution did not throw.
            aMapEvent.addParameters(convertMapToStringKeys(tempObjKeyMap));

            /* adding a "null" string value if the TariffTimeChange is set to null
             * which it can be if the map doesn't contain the requested information
             */
            if(aMapEvent.containsKey(TARIFF_TIME_CHANGE)) {
                // A DataSet may leave TariffTimeChange mapped to null. It is replaced by the
                // string "null" so the event carries a value rather than a null entry.
                if(aMapEvent.getParameter(TARIFF_TIME_CHANGE)==null) {
                    aMapEvent.addParameter(TARIFF_TIME_CHANGE,"null");
                }
            }

			aMapEvent.addParameter(RESULTCODE, "0");
	        aMapEvent.addParameter(RESULTMESSAGE, "Rate performed OK");

			//Check if theDataSet is RatingDataSet and add the price data
			if(theDataSet instanceof RatingDataSet){
				RatingDataSet theRatingData = (RatingDataSet)theDataSet;
				aMapEvent.addParameter(RESULTPRICE, Double.valueOf(theRatingData.getCost().doubleValue()));
			}
			//Check if theDataSet's TreeTask is instanceOf TimeBasedTask and add TotalDuration
	        TreeTask treeTask = theDataSet.getTreeTask();
	        if(treeTask instanceof TimeBasedTask) {
				aMapEvent.addParameter(DURATION, Long.valueOf(((TimeBasedTask)treeTask).getTotalDuration()));
	        }
		} catch(ExecutionException eex) {
			myLogger.severe("Failed to perform rating : "+eex);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate :"+eex.toString());
            return false;
		} catch(Exception ex) {
			myLogger.severe("Failed to perform rating : "+ex);
			aMapEvent.addParameter(RESULTCODE, "1");
            aMapEvent.addParameter(RESULTMESSAGE, "Unable to rate :"+ex.toString());
            return false;
		}

		if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("ERE transaction successfully processed");
        }

        return true;
	}

	/**
	 * Method used to include data from the calculation in the outgoing MapEvent.
	 * The result is based on the data provided in the Service object which
	 * contains a list of all the fields.
	 * Any field which has the type 'VARIABLE' or 'OUT' will be iterated
	 * and the values provided after the rating is done will be introduced into the
	 * MapEvent object.
	 * @param service the Service object containing a list of all the fields
	 * @param mapEvent the MapEvent object
	 * @param ratingData the RatingData object containing the data for the Service
	 */
	private void includeResponse(Service service, MapEvent mapEvent, RatingData ratingData) {

		String[] values;
        Object currentElement;
        RatingDataField currentField;
		FieldDefinition definition;

        // go through all the elements in the RatingData object    
        for(Enumeration keys = ratingData.keys(); keys.hasMoreElements();) {

            currentElement = keys.nextElement();
			// first check if the element is what we seek
			Object tmpObject = ratingData.get(currentElement);
			if(tmpObject instanceof RatingDataField) {
				currentField = (RatingDataField) tmpObject;

				// check if this field is defined in the Service
    	        definition = service.getClassRepository().getFieldDefinitionByName(currentField.toString());
        	    // Only fields whose parameter type is VARIABLE or OUT, matched without regard to
        	    // case, are copied back into the event.
        	    if("VARIABLE".equalsIgnoreCase(definition.getParameterType())
            		|| "OUT".equalsIgnoreCase(definition.getParameterType())) {

        	        values = currentField.getValueArray();
            	    // One value is stored as it is. Several values are joined with a comma after
            	    // each one, so {"1","2"} becomes "1,2,". An empty array adds nothing.
            	    if(values.length == 1)
		                mapEvent.addParameter(currentField.toString(),values[0]);
        	        else if(values.length > 1) {
            	        // the value array contains multiple values
						StringBuilder tmpBuffer = new StringBuilder();
                    	tmpBuffer.delete(0, tmpBuffer.length());
	                    for(int i=0;i<values.length;i++)
    	                    tmpBuffer.append(values[i]).append(',');
                    	mapEvent.addParameter(currentField.toString(), tmpBuffer.toString());
					}
                }
			}
        }
	}

	/**
	 * Method used to extract the needed parameters in the map event and place them in
	 * the RatingData object.
	 * In case a mandatory parameter is missing, a RatingException is thrown,
	 * unless the system property ere.mandatoryParameters is set to a value other than "1".
	 */
	private void getNeededParameters(Service service, MapEvent mapEvent, RatingData ratingData) throws RatingException {

        String currentKey;
        Object currentValue;
		// Keys are driven by the RatingData, not by the event. Event parameters with no matching
		// field are ignored, and each key is expected to be a String.
		Iterator inputIterator = ratingData.keySet().iterator();

        while(inputIterator.hasNext()) {
          currentKey = (String) inputIterator.next();

          RatingDataField field = ratingData.getRatingDataFieldByName(currentKey);

          // extract the value from the MapEvent
          currentValue = mapEvent.getParameter(currentKey);

          /*
           *  Get and map all parameters specified in the MapEvent to the RatingData
           */
          if( System.getProperty("ere.mandatoryParameters") != null
           	&& !System.getProperty("ere.mandatoryParameters").equals("1")) {
        	    // Mandatory checking is skipped only when ere.mandatoryParameters is set to
        	    // something other than "1". When the property is unset, mandatory fields are
        	    // enforced.
        	    setData(currentValue, field);
           } else {
 	        	// get the field definition from the Service
              FieldDefinition definition = service.getClassRepository().getFieldDefinitionByName(currentKey);

        	  	// check if the parameter is mandatory
			    if(definition.isMandatory()) {
					// a missing mandatory parameter is an error
					if(currentValue == null) {
						myLogger.severe("Error, could not find a mandatory field "+currentKey + " in the MapEvent");
						// The caller turns this into result code "1" with message "Parameter
						// error". Code 999 appears only in the log.
						throw new RatingException(ERROR_RETURN_CODE, "Mandatory field '"+currentKey+"' missing.");
		            } else {
						setData(currentValue,field);
					  }
              } else { // not a mandatory field

        	        setData(currentValue, field);

            	  }
         	}
        }
    }

	private void setData(Object currentValue, RatingDataField field) {

		// A null value leaves the field as reset left it, so optional fields absent from the event
		// are simply not set.
		if(currentValue != null) {
			// check if it is a Date
			if(currentValue instanceof Date) {
				// Dates are stored through DateUtil.format. Every other type is stored in its
				// toString form.
				field.setValues(field.getType(), new String[] { DateUtil.format((Date)currentValue)});
			} else {
			  // store the value in its string form
        	  field.setValues(field.getType(), new String[] { currentValue.toString() });
	 	  }
		}
	}

	/**
     * Returns the current date and time from the map event object as a Calendar object.
     * If no date is found, an ExecutionException is thrown.
     * If the type of the date isn't found then an ExecutionException is thrown.
     * @param mapEvent the MapEvent
     * @return the extracted date as a Calendar object
     * @throws ExecutionException if the date cannot be extracted
     */
	private Calendar getCurrentDateTimeUsingDataSet(MapEvent mapEvent) throws ExecutionException {

        // try to get the date
        Object eventDate = mapEvent.getParameter(EVENTTIMESTAMP);
        if(eventDate == null) {
            myLogger.severe("Date ("+EVENTTIMESTAMP+") missing == NULL");
            throw new ExecutionException("Date ("+EVENTTIMESTAMP+") missing == NULL");
        }

        // A Date is converted directly. Both Long and String values go through
        // DateUtil.stringToCalendar as text, and a parse failure becomes an ExecutionException.
        if( eventDate instanceof Date) {
            return DateUtil.dateToCalendar((Date)eventDate);
        }
        else if( eventDate instanceof Long) {
            try {
                return  DateUtil.stringToCalendar(eventDate.toString());
				} catch(ParseException e) {
					throw new ExecutionException("Date can not be interpreted "+eventDate); 
				}
        }
        else if( eventDate instanceof String) {
            try {
            return  DateUtil.stringToCalendar((String)eventDate);
            } catch(ParseException ex) {
             throw new ExecutionException("Date can not be interpreted "+eventDate);
            }
        }
        else {
            myLogger.severe("Date can not be interpreted "+eventDate);
            throw new ExecutionException("Date can not be interpreted "+eventDate);
        }
    }

    /**
     * Returns the current MaxDuration from the map event object as a String.
     * If no MaxDuration is found, an ExecutionException is thrown.
     * If the type of the MaxDuration isn't found then an ExecutionException is thrown.
     * @param mapEvent the MapEvent
     * @return the extracted duration as a String
     * @throws ExecutionException if the duration cannot be extracted
     */

    private String getMaxDuration(MapEvent mapEvent) throws ExecutionException {

        // try to get the max duration
        Object maxDurationObject = mapEvent.getParameter(MAXDURATION);
        if(maxDurationObject == null) {
            myLogger.severe("Mandatory field ("+MAXDURATION+") missing");
            throw new ExecutionException("Mandatory field ("+MAXDURATION+") missing");
        }
        // Only String and Long are accepted, and a String is returned without checking that it is
        // numeric. Any other type, such as Integer, is rejected.
        if(maxDurationObject instanceof String) {
            return (String) maxDurationObject;
        } else
            if(maxDurationObject instanceof Long){
                return maxDurationObject.toString();
            } else {
                myLogger.severe("MaxDuration ("+MAXDURATION+") can not be interpreted "+maxDurationObject);
                throw new ExecutionException("MaxDuration ("+MAXDURATION+") can not be interpreted "+maxDurationObject);
            }
    }
    /**
     * This method sets the value for duration thresold so that the tree is rated again if duration
     * corresponds to duration in a new timeframe
     */
       private void setDurationToNextTimeSwitch(RatingDataSet theDataSet, MapEvent aMapEvent){
           // A null or absent MaxDuration, or one of any type other than String or Long, leaves
           // the threshold unset without error. A String must parse as a long.
           Object maxDurationObject = aMapEvent.getParameter(MAXDURATION);    
           if(maxDurationObject != null && theDataSet != null){
               if(maxDurationObject instanceof String){
                   theDataSet.setDurationToNextTimeSwitch(Long.parseLong(maxDurationObject.toString()));
               } else if(maxDurationObject instanceof Long){
                   theDataSet.setDurationToNextTimeSwitch(((Long)maxDurationObject).longValue());
               }
           }
           
       }
       /**
        * The max cost is applied only when ERE_MaxCost is present in the event. Its text is read
        * through EreUtil and converted to a monetary double via EreDefs.
        */
       private void setMaxCost(RatingDataSet theDataSet, MapEvent aMapEvent) throws ExecutionException{
           if(theDataSet != null){
           Object maxCostObject = aMapEvent.getParameter("ERE_MaxCost");
           if(maxCostObject != null){
            String maxCost = myEreUtil.getMaxCost(aMapEvent);
            Double doubleValue = EreDefs.monetaryUnitStringToDouble(maxCost).doubleValue();
            if(doubleValue != null){
               theDataSet.setMaxCost(new RatingDecimal(doubleValue.doubleValue()));
            }
         }
       }
     }
	/**
	 * Method used to add the users defined in the configuration file into
	 * the session handler.
	 * @param users an array containing user credentials
	 * @throws ActivitySetupException if there is a problem when building up the session handler
	 */
	private void addUsers(Object [][] users) throws ActivitySetupException {

        // Each row must have at least two columns, name then password. Rows with either one null
        // are skipped. Any other failure aborts the constructor.
        for(int i=0;i<users.length;i++) {
            try {
                if(users[i][0] != null && users[i][1] != null) {
                   myWebServer.getSessionHandler().addUser(users[i][0].toString(), users[i][1].toString());
            		if(myLogger.isLoggable(Level.FINER))
                		myLogger.finer("Added user to the user list for the remote manage interface");
                }
            } catch(Exception e) {
                myLogger.severe("Error while adding users to the manage interface :"+e);
                throw new ActivitySetupException("Error while adding users to the manage interface :"+e);
            }
        }
    }

	/**
	 * Method used to enable rating of an envelope.
     * The envelope fields and their numbered variants are combined into
     * delimited parameters in the MapEvent.
     *
	 * @param aMapEvent the MapEvent object containing the envelope related parameters
	 */ 
	public void checkIfEnvelopeRatingReqd( MapEvent aMapEvent) {

		// verify if any envelope support fields are present,
		// if none is available nothing is done
		
		if(aMapEvent.getParameter(ENVELOPE_START_TIME)!= null
			|| aMapEvent.getParameter(ENVELOPE_STOP_TIME)!=null
			|| aMapEvent.getParameter(CC_TOTAL_OCTETS)!=null
			|| aMapEvent.getParameter(CC_INPUT_OCTETS)!=null
			|| aMapEvent.getParameter(CC_OUTPUT_OCTETS)!=null) {
		
			// Each of the five envelope values becomes one '#'-joined list: the plain field first,
			// then suffixes -1, -2 and so on. A field missing at a given index is filled with "0"
			// so the lists stay aligned. For example, a start time of 10, a start time at -1 of 20
			// and total octets at -1 of 500 give EnvelopeStartTime "10#20" and CCTotalOctets
			// "0#500".
			StringBuilder strEnvelopeStartTime = new StringBuilder();
			StringBuilder strEnvelopeStopTime = new StringBuilder();
			StringBuilder strCCTotalOctets = new StringBuilder();
			StringBuilder strCCInputOctets = new StringBuilder();
			StringBuilder strCCOutputOctets = new StringBuilder();
			
			Object myTempObj = aMapEvent.getParameter(ENVELOPE_START_TIME);
			if(myTempObj!=null) {
				strEnvelopeStartTime.append(myTempObj).append(ENVELOPE_DELIMITER);
			} else {
				strEnvelopeStartTime.append("0" + ENVELOPE_DELIMITER);
				}
	
			myTempObj = aMapEvent.getParameter(ENVELOPE_STOP_TIME);
			if(myTempObj!=null) {
				strEnvelopeStopTime.append(myTempObj).append(ENVELOPE_DELIMITER);
			} else {
				strEnvelopeStopTime.append("0" + ENVELOPE_DELIMITER);
				}
				
			myTempObj = aMapEvent.getParameter(CC_TOTAL_OCTETS);
			if(myTempObj!=null) {
				strCCTotalOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
			} else {
				strCCTotalOctets.append("0" + ENVELOPE_DELIMITER);
				}
	
			myTempObj = aMapEvent.getParameter(CC_INPUT_OCTETS);
			if(myTempObj!=null) {
				strCCInputOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
			} else {
				strCCInputOctets.append("0" + ENVELOPE_DELIMITER);
				}
	
			myTempObj = aMapEvent.getParameter(CC_OUTPUT_OCTETS);
			if(myTempObj!=null) {
				strCCOutputOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
			} else {
				strCCOutputOctets.append("0" + ENVELOPE_DELIMITER);
				}
			
			//check for other fields as well
			int TimeCounter = 1;
			// Scanning stops at the first index where none of the five suffixed fields exists.
			// With -2 present but -1 absent, -2 is never read.
			while(true) {
				if( aMapEvent.getParameter(ENVELOPE_START_TIME +"-"+TimeCounter)!= null
				|| aMapEvent.getParameter(ENVELOPE_STOP_TIME +"-"+TimeCounter)!=null
				|| aMapEvent.getParameter(CC_TOTAL_OCTETS +"-"+TimeCounter)!=null
				|| aMapEvent.getParameter(CC_INPUT_OCTETS +"-"+TimeCounter)!=null
				|| aMapEvent.getParameter(CC_OUTPUT_OCTETS +"-"+TimeCounter)!=null) {
					
					myTempObj = aMapEvent.getParameter(ENVELOPE_START_TIME +"-"+TimeCounter);
					if(myTempObj!=null) {
						strEnvelopeStartTime.append(myTempObj).append(ENVELOPE_DELIMITER);
					} else {
						strEnvelopeStartTime.append("0" + ENVELOPE_DELIMITER);
						}
				
					myTempObj = aMapEvent.getParameter(ENVELOPE_STOP_TIME +"-"+TimeCounter);
					if(myTempObj!=null) {
						strEnvelopeStopTime.append(myTempObj).append(ENVELOPE_DELIMITER);
					} else {
						strEnvelopeStopTime.append("0" + ENVELOPE_DELIMITER);
						}
			
					myTempObj = aMapEvent.getParameter(CC_TOTAL_OCTETS +"-"+TimeCounter);
					if(myTempObj!=null) {
						strCCTotalOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
					} else {
						strCCTotalOctets.append("0" + ENVELOPE_DELIMITER);
						}
			
					myTempObj = aMapEvent.getParameter(CC_INPUT_OCTETS +"-"+TimeCounter);
					if(myTempObj!=null) {
						strCCInputOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
					} else {
						strCCInputOctets.append("0" + ENVELOPE_DELIMITER);
						}
		
					myTempObj = aMapEvent.getParameter(CC_OUTPUT_OCTETS +"-"+TimeCounter);
					if(myTempObj!=null) {
						strCCOutputOctets.append(myTempObj).append(ENVELOPE_DELIMITER);
					} else {
						strCCOutputOctets.append("0" + ENVELOPE_DELIMITER);
					}
					
					TimeCounter++;
				}	else break;
			}
			
			// This strips the trailing delimiter. Each builder holds at least the base entry plus
			// '#', so the length is never below 2 and the substring cannot fail.
			aMapEvent.addParameter("EnvelopeStartTime", strEnvelopeStartTime.substring(0,strEnvelopeStartTime.length()-1));
			aMapEvent.addParameter("EnvelopeStopTime", strEnvelopeStopTime.substring(0,strEnvelopeStopTime.length()-1));
			aMapEvent.addParameter("CCTotalOctets", strCCTotalOctets.substring(0,strCCTotalOctets.length()-1));
			aMapEvent.addParameter("CCInputOctets", strCCInputOctets.substring(0,strCCInputOctets.length()-1));
			aMapEvent.addParameter("CCOutputOctets", strCCOutputOctets.substring(0,strCCOutputOctets.length()-1));
		}	
	} //end of checkIfEnvelopeRatingReqd()

	/**
	 * Reads the Pool profile.
	 */
	private void readProfile() {

		/*
		 * Get the profile
		 */

		ConfigurableNodeImpl cni = (ConfigurableNodeImpl) Services.getLocalNode ();
		// The profile is looked up by its class in the local node's system settings.
		NodeConfiguration nc = cni.getSystemSettings();
		myConfig = nc.getConnectionPoolProfile (EREPoolProfile.class);
	}

	/**
	 * Inner Tracer class
	 */
    private static class Tracer implements RatingTraceInterface {

        private final StringBuilder traceBuffer = new StringBuilder();

        /**
         * print and println behave the same; both end the text with a newline.
         */
        public void print(String msg) {
            traceBuffer.append(msg).append('\n');
        }
        public void println(String msg) {
            traceBuffer.append(msg).append('\n');
        }
        /**
         * Returns the collected trace and clears it, so one Tracer can be read repeatedly without
         * repeating output.
         */
        public String getTrace() {
			String trace = traceBuffer.toString();
            traceBuffer.delete(0, traceBuffer.length());
			return trace;
        }
    }

	/**
	 * Used to get messages and errors when loading the instance
	 */
	private static class Messenger implements EreLibLoaderMessengerInterface {

		private Logger myLogger;

		Messenger(Logger logger) {
			myLogger = logger;
		}

		// level 0 is verbose, 1 a warning and 2 an error
		public void print(int level, String msg) {
			// Level 0 is verbose, 1 a warning and 2 an error. Any other level is treated as
			// verbose.
			switch(level) {
			case 0: {
				if(myLogger.isLoggable(Level.FINER))
                    myLogger.finer(msg);
				break;
			}
			case 1: {
				myLogger.warning(msg);
				break;
			}
			case 2: {
				myLogger.severe(msg);
				break;
			}
			default: {
                if(myLogger.isLoggable(Level.FINER))
                    myLogger.finer(msg);
				break;
			}
			}
		}
	}
    /**
     * Keys are turned into strings with String.valueOf, so a null key becomes "null". Two keys
     * with the same text, such as Integer 1 and "1", collapse into one entry, and which value
     * survives depends on HashMap iteration order.
     */
    private Map<String, Object> convertMapToStringKeys(Map<Object, Object> mapEvent) {
        
        Map<String,Object> returnMap = new HashMap<String,Object>();
        for(Map.Entry<Object, Object> entry : mapEvent.entrySet()) {
            returnMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return returnMap;
    }
}
