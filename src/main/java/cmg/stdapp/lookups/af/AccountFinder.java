/*
 * Looks up account data for each map event by querying an account-finder client, trying
 * subscription-id types in configured priority order. localInitialize loads the connection,
 * type-mapping, priority and response profiles, builds the client and obtains four timing meters
 * before initialising a pool of size one. localProcess walks the priorities, queries the first
 * type whose mapped input parameter exists, and stops at the first answer or error; a "No such
 * name" reply moves on to the next type. handleResponse copies the selected response fields into
 * the event, and a result code and description are written to every processed event. localCleanup
 * releases the client.
 */
package cmg.stdapp.lookups.af;

import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.counter.CounterHandler;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.stdapp.lookups.af.client.AFClient;
import cmg.stdapp.lookups.af.client.AFDnsResponse;
import cmg.stdapp.lookups.af.fsc.FSCClientFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.AccountFinderHelper;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Transport;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.AccountFinderProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.ResponseMappingProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.ResponseProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.SubscriptionIdTypePrioProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.TypeMappingProfile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountFinder extends AbstractSynchronousActivity implements MapInput, MapOutput {
    /**
     * The one signature this activity uses; getSignature returns it for every transaction.
     */
    public static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Account Finder Query", "Account Finder Query. ", new Integer(0), "Request");

    private Logger myLogger;

    private AccountFinderProfile afConnectionProfile;

    private TypeMappingProfile typeParameterMapping;

    private SubscriptionIdTypePrioProfile prioSettings;

    private ResponseProfile responseSettings;

    private AFClient afClient;

    private ResponseMappingProfile responseParameterMapping;

    /**
     * Number of priority slots, from calculateNumberLicenses; it bounds the loop in localProcess.
     */
    private Integer numberParameters;

    /**
     * Timing meters registered in localInitialize and filled after each query.
     */
    MeterStatisticsHolder myTotalSendRecTime;
    MeterStatisticsHolder myPrepTime;
    MeterStatisticsHolder mySendTime;
    MeterStatisticsHolder myReceiveTime;

    protected ProcessingResults localProcess(Transaction transaction) {

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.log(Level.FINER, getName() + " process.");
        }

        MapEvent mapEvent = transaction.getEvent();
        // Priority slots are numbered from 1 up to numberParameters inclusive.
        int i = 1;
        ProcessingResults results = ProcessingResults.DISCARD; // Default: no type match found, discard the event.
        // Code 1 pairs with the default description and stays if no type has a matching parameter.
        int resultCode = 1;
        String resultDesc = "Failed to find any matching parameters in map event to use in the querry to the account finder.";
        while (i <= numberParameters.intValue()) {
            // The index is advanced inside this call, so the continue below still moves to the
            // next priority.
            SubscriptionIdTypePrioProfile.PropertyPair value = prioSettings.getPrio(i++);
            String key = typeParameterMapping.getInParameterName(value);
            // A type whose mapped parameter is absent is skipped without sending a query.
            if (!mapEvent.containsKey(key)) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.log(Level.FINER, "Map event parameter missing: " + " Type:" + value.type + " Map event parameter:" + key);
                }
                continue;
            }
            // The parameter value is cast to String and sent as the query value.
            String mapValue = (String) mapEvent.getParameter(key);
            AFDnsResponse response;
            try {
                // Total time spans the whole send call; prep, send and receive are split using the
                // response's timestamps, e.g. before 1000, prep 1002, queried 1010, response 1030
                // give 2, 8 and 20 ms.
                long beforeSend = System.currentTimeMillis();
                response = afClient.send(value, mapValue);
                myTotalSendRecTime.addTime(System.currentTimeMillis() - beforeSend);
                myPrepTime.addTime(response.getPrepTime() - beforeSend);
                mySendTime.addTime(response.getQueriedTime() - response.getPrepTime());
                myReceiveTime.addTime(response.getResponseTime() - response.getQueriedTime());

            } catch (IOException e) {
                if (myLogger.isLoggable(Level.WARNING)) {
                    myLogger.log(Level.WARNING, "Account Finder Client: Communication error: error when sending query: " + " Type:" + value.type + " Value:" + mapValue, e);
                }
                // A communication error sets FAIL with code 2 and ends the loop, so lower priority
                // types are not tried.
                results = ProcessingResults.FAIL;
                resultCode = 2;
                resultDesc = "Communication error: ";
                break;
            } catch (AFClient.AFException e) {
                if (myLogger.isLoggable(Level.WARNING)) {
                    myLogger.log(Level.WARNING, "Account Finder Client: error when sending query: " + " Type:" + value.type + " Value:" + mapValue, e);
                }
                results = ProcessingResults.FAIL;
                // Code and text come from the error mapping carried by the client's exception.
                resultCode = e.theMapping.theError; 
                resultDesc = e.theMapping.theMessage;
                break; // NOTE: terminate processing of this request. We do not want to loop any further.
            }

            // NOTE: Either a "No such name" response or a found number results in a SUCCESS status.
            results = ProcessingResults.SUCCESS;

            // Check if the answer was valid or if the DNS did not match any record.
            if (response.receivedAnswer()) {
                // Only an answered query copies response fields into the event.
                handleResponse(response, mapEvent);
                // Code 0 marks a hit and overrides any earlier "No such name" code.
                resultCode =0;
                resultDesc ="Ok";
                break; // NOTE: terminate processing of this request. We have found a hit. 
            }
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.log(Level.WARNING, "No such name: " + mapValue + " of type: " + value.type + " continues with the next prioritized type");
            }
            // The loop goes on; if no later type answers, the result stays SUCCESS with code 3,
            // e.g. priority 1 gives "No such name" and priority 2's parameter is missing.
            resultCode = 3;
            resultDesc = "No such name";
        }
        // Result codes: 0 = Ok, 1 = no matching parameter, 2 = communication error, 3 = no such name,
        // otherwise the error mapped by the client.
        mapEvent.addParameter("AccountFinderLookupResultCode", String.valueOf(resultCode));
        // The code and description are written for every processed event, whatever the outcome.
        mapEvent.addParameter("AccountFinderLookupResultDesc", resultDesc);
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.log(Level.FINER, getName() + " process done.");
        }

        return results;
    }

    /**
     * At FINER, all three mapped names, flags and values are logged whatever the flags; only
     * flagged fields are then added to the event.
     */
    private void handleResponse(AFDnsResponse response, MapEvent mapEvent) {
        
        if (myLogger.isLoggable(Level.FINER)) {
            StringBuilder builder = new StringBuilder();
            builder.append(responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.MSISDN));
            builder.append(responseSettings.msisdn.getBooleanValue() ? "(checked): " : "(not checked): ");
            builder.append(response.getMsisdnValue());
           
            builder.append(responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.ADDRESS));
            builder.append(responseSettings.sdpAddress.getBooleanValue() ? "(checked): " : "(not checked): ");
            builder.append(response.getSdpAddressValue());
           
            builder.append(responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.SDP_ID));
            builder.append(responseSettings.sdpId.getBooleanValue() ? "(checked): " : "(not checked): ");
            builder.append(response.getSdpIdValue());
            myLogger.log(Level.FINER, builder.toString());
        }

        // Each of the three fields is added independently, under its mapped name, only when its
        // response flag is set.
        if (responseSettings.msisdn.getBooleanValue()) {
            String msisdnParameterName = responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.MSISDN);
            String msisdnValue = response.getMsisdnValue();
            mapEvent.addParameter(msisdnParameterName, msisdnValue);
        }

        if (responseSettings.sdpAddress.getBooleanValue()) {
            String sdpAddressParameterName = responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.ADDRESS);
            String sdpAddressValue = response.getSdpAddressValue();
            mapEvent.addParameter(sdpAddressParameterName, sdpAddressValue);
        }

        if (responseSettings.sdpId.getBooleanValue()) {
            String sdpIdParameterName = responseParameterMapping.getMappedParameterName(AccountFinderHelper.ParameterName.SDP_ID);
            String sdpIdValue = response.getSdpIdValue();
            mapEvent.addParameter(sdpIdParameterName, sdpIdValue);
        }
    }

    public Collection<SignatureMetaData> listSupportedSignatures() {
        // A one-element list holding the single signature.
        return Arrays.asList(new SignatureMetaData[] { SIGNATURE });
    }

    public SignatureMetaData getSignature(Transaction request) {
        return SIGNATURE;
    }

    protected void localInitialize() throws ActivitySetupException {
        // The activity is initialised with a pool of one.
        int poolSize = 1;
        myLogger = getLogger();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.log(Level.FINER, getName() + " initialize.");
        }

        afConnectionProfile = getSystem().getProfile(AccountFinderProfile.class);
        typeParameterMapping = getSystem().getProfile(TypeMappingProfile.class);
        responseSettings = getSystem().getProfile(ResponseProfile.class);
        responseParameterMapping = getSystem().getProfile(ResponseMappingProfile.class);
        prioSettings = getSystem().getProfile(SubscriptionIdTypePrioProfile.class);
        // The slot count comes from a static calculation, not from the loaded priority profile.
        numberParameters = SubscriptionIdTypePrioProfile.calculateNumberLicenses();

        Transport transportType = afConnectionProfile.getChannelType();
        String primaryURL = afConnectionProfile.primaryURL.getValueAsString();
        String secondaryURL = afConnectionProfile.secondaryURL.getValueAsString();
        int timeout = afConnectionProfile.timeout.getIntValue();
        int retries = afConnectionProfile.retries.getIntValue();
        try {

            // The factory picks the client for the profile's transport; an IOException is logged
            // with all connection settings and setup fails.
            afClient = new FSCClientFactory().getAFClient(transportType, primaryURL, secondaryURL, timeout, retries, myLogger);

        } catch (IOException e) {
            StringBuilder messageBuilder = new StringBuilder("Failed to create an AccountFinderConnectionPool in localInitialize.\n");
            messageBuilder.append("transportType:");
            messageBuilder.append(transportType);
            messageBuilder.append("\nprimaryURL: ");
            messageBuilder.append(primaryURL);
            messageBuilder.append("\nsecondaryURL: ");
            messageBuilder.append(secondaryURL);
            messageBuilder.append("\ntimeout: ");
            messageBuilder.append(timeout);
            messageBuilder.append("retries: ");
            messageBuilder.append(retries);
            myLogger.log(Level.SEVERE, messageBuilder.toString());
            throw new ActivitySetupException(e);
        }

        // Each meter is keyed by the config id and the counter prefix and labelled with its own
        // text.
        myPrepTime = CounterHandler.getInstance().getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "Prep time:");
        myTotalSendRecTime = CounterHandler.getInstance().getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "Total time:");
        mySendTime = CounterHandler.getInstance().getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "Send time:");
        myReceiveTime = CounterHandler.getInstance().getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "Receive:");
        
        // Initialisation runs last, after the client and meters exist, so localProcess can use
        // them.
        super.initialize(poolSize);
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.log(Level.FINER, getName() + " initialize done.");
        }
    }

    protected void localCleanup() {
        try {
            // A failed cleanup is logged only; it does not propagate.
            afClient.cleanup();
        } catch (IOException e) {
            myLogger.log(Level.SEVERE, "failed to clean up the Account Finder Client", e);
        }
    }
}
