package cmg.authorisation.license;

import cmg.authorisation.LicenceKeyMethods;
import cmg.services.ConfigurableNode;
import cmg.services.RegistryImpl;
import cmg.services.Services;
import cmg.services.counter.ThroughPutCounterHandler;
import cmg.services.events.JobStopEvent;
import cmg.services.events.LicenseUpdateEvent;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;
import cmg.util.ShutDownNotifier;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.authorisation.license.Crypt;
import com.ericsson.cm.common.authorisation.license.LMFeatureInfo;
import com.ericsson.cm.common.authorisation.license.LicenseConstants;
import com.ericsson.cm.common.authorisation.license.LicenseHandler;
import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.authorisation.license.LicenseManager;
import com.ericsson.cm.common.authorisation.license.LicenseReleaseCleanUp;
import com.ericsson.cm.common.authorisation.license.LicenseUtil;
import com.ericsson.cm.common.authorisation.license.SentinelLicenseManager;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.ModelHelper;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the license information and license validations.
 * 
 * A dummy license Id, which does not exist on the license server side, is requested first to authorize with the license server.
 * After a successful connection, all the actual licenses are queried against all the grouped license key items. A grouped license id
 * is a collection of many individual licenses. 1. Each individual license has its own expiry or grace date; if expired, an alarm is
 * raised. 2. All mandatory node specific licenses must be present and valid. 3. The node license limits the number of hosts allowed
 * to run the online server. 4. Throughput specific licenses are checked and the ones to be monitored are selected. 5. At the end the
 * grouped license and individual licences (service items) are saved in a map and stored into LicenceKeyMethods for further use.
 * 6. The license information is stored in an encrypted format to a back up file, used if the license information can not be provided
 * by the License Server.
 */
public class LicenseHandlerImpl implements LicenseHandler {

    private LicenseManager licenseManager = null;
    
    private Map<String, LicenseKeyValue> groupedLicenseMap = null;
    
    private Map<String, Map<String, String[]>> myKeyMap = null;

    private static final String NON_EXISTING_LICENSE = "1236";

    private static final String FUNCTION_INI_LOCATION = "cmg/authorisation/Function.ini";

    private HashMap<String, String> licThroughPutCounter = null;

    private String licenseServerName;

    private Map<String, String> nodeLicenseKeyMap = null;

    private boolean isAllremoved = false;

    private boolean isThroughputUnlimited = false;

    private HashMap<String, String> throughputCounterDefinition = null;

    private Map<String, String> monitoringThroughputCounters = null;

    private Model model = null;

    private LicenceKeyMethods licenseKey;

    private Logger myLogger;
	
	private File licenseFile = new File(LicenseConstants.BACK_UP_LICENSE_FILE_NAME);
    

    /**
     * Function.ini on the class path supplies the key map: release version, then grouped key, then
     * that key's individual keys.
     */
    public LicenseHandlerImpl(Logger logger) throws Exception {
        this(logger, LicenseUtil.getKeys(new IniFile(RegistryImpl.class.getClassLoader().getResource(FUNCTION_INI_LOCATION))));
    }

    protected LicenseHandlerImpl(Logger logger, Map<String, Map<String, String[]>> keyMap) throws RemoteException,
            ServiceNotAvailableException {

        myLogger = logger;
        myKeyMap = keyMap;
        try {
			
            licThroughPutCounter = getLicenseThroughPutCounter();
            ModelHelper.setLogger(myLogger);
            nodeLicenseKeyMap = ModelHelper.getLicenseKeys("com.ericsson.cm.common.OnlineServerProfileInfo", "profiles");
            // All three maps are required. A missing one is handled by the generic catch below,
            // which exits the process.
            if (keyMap == null || licThroughPutCounter == null || nodeLicenseKeyMap == null) {
                throw new IllegalStateException("No meta data found. Either the keys for functions or " + "node license or throughput license are missing. Contact Examplecorp for resolution.");
            }
            initialize(keyMap);
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Going to check the licenses.");
            }
            checkLicenses();
        } catch (LicenseException e) {
            // A license failure does not stop construction. Both tasks are still scheduled,
            // licenseKey stays null so lookups return null, and the daily reader checks again from
            // the first midnight on.
            myLogger.log(Level.SEVERE, e.getMessage());
            releaseAllLicenses();
        } catch (Exception e) {
            // Any other failure releases whatever may be held and exits the JVM with status 0.
            releaseAllLicenses();
            myLogger.log(Level.SEVERE, e.getMessage(), e);
            System.exit(0);
        }
        // Set even when the license check failed, so the model always receives the key maps.
        Model.setThruPutKeyMap(licThroughPutCounter);
        Model.setNodeKeyMap(nodeLicenseKeyMap);
        ThroughputReader throughputReader = new ThroughputReader();
        Scheduler.add(new LkeyReader(), true);
        Scheduler.add(throughputReader, true);
    }

    /**
     * The manager is created before anything talks to the server. Each instance adds two shutdown
     * hooks, and the JVM runs hooks in no fixed order.
     */
    private void initialize(Map<String, Map<String, String[]>> keyMap) throws ClassNotFoundException, Exception {
        licenseServerName = resolvLicenseServerName();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("License Server: " + licenseServerName);
        }
        myKeyMap = keyMap;
        createLicenseManager();
        setLicenseReleaseCleanup();
        Runtime.getRuntime().addShutdownHook(new ShutDownNotifier(Services.getComponentName()));
    }

    @Override
    public Map<String, LicenseKeyValue> getGroupedLicenseMap() {

        return groupedLicenseMap;
    }

    @Override
    public Map<String, String> getMonitoringThroughputCounters() {
        return monitoringThroughputCounters;
    }

    @Override
    public void refreshLicenses() throws RemoteException, LicenseException {
        try {
            checkLicenses();
        } catch (Exception le) {
            // On failure, licenses are released and every job is stopped with "ALL". isAllremoved
            // keeps the model update from sending per-activity stops. The model update and event
            // are sent on both paths, here before rethrowing.
            myLogger.log(Level.SEVERE, le.getMessage());
            releaseAllLicenses();
            sendJobStopEvent("ALL");
            isAllremoved = true;
            updateModelAndSendEvents();
            throw new LicenseException(le.getMessage());
        }
        updateModelAndSendEvents();
    }

    private void setLicenseReleaseCleanup() {
        Runtime.getRuntime().addShutdownHook(new LicenseReleaseCleanUp(this, "LicenseReleaseCleanUp"));
    }

    /**
     * Taken from the cmg.licenseserver.name system property. An unset or empty value falls back to
     * this host's name.
     */
    private String resolvLicenseServerName() throws Exception {
        String licenseServerName = System.getProperty("cmg.licenseserver.name");
        if (licenseServerName == null || licenseServerName.isEmpty()) {
            try {
                licenseServerName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw new Exception("License server name not found. " + e.getMessage());
            }
        }
        return licenseServerName;
    }

    /**
     * Demo mode (cmg.license.type=demo) loads the demo manager by class name, so that class only
     * has to be present at run time in demo mode. Any failure to instantiate it is reported as
     * ClassNotFoundException.
     */
    private void createLicenseManager() throws ClassNotFoundException {
        if (isDemoLicenseUsed()) {
            try {
                licenseManager = (LicenseManager) Class.forName("cmg.authorisation.license.DemoLicenseManager").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new ClassNotFoundException("InstantiationException " + e.getMessage());
            }
        } else {
            licenseManager = new SentinelLicenseManager(licenseServerName);
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Found the class: cmg.authorisation.license.LicenseManager");
            }
        }
        licenseManager.setLogger(myLogger);
    }

    private boolean isDemoLicenseUsed() {
        return "demo".equals(System.getProperty("cmg.license.type"));
    }

    /**
     * Get the individual licenses for which the licensing information for that feature being collected including grouped license
     * information. During authenticate call if license server is not contacat able it falls in local side and retrieves back up license
     * file; if that file also doe not exist the application throws SentinelContactFailure alarm.
     * 
     * @return an int, indicating the return code that should be used by the Registry.
     * @throws LicenseException
     *             when there is a problem contacting the Sentinel License Server or a valid license was not found.
     */
    public int getLicenseAuthAndInfo() throws LicenseException {
        // this is to send successful alarm
        int returnCode = 0;
        // Reset first so that, when no feature answers, the map is null rather than left over from
        // the previous check.
        groupedLicenseMap = null;
        // The dummy id exists on no server and is requested only to learn whether the server
        // answers. Both 32 and 0 count as connected.
        int resultCode = licenseManager.requestLicense(NON_EXISTING_LICENSE, "1.0");
        if (resultCode == 32 || resultCode == 0) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Connection with license server made.");
            }
            getLicenseMap(myKeyMap);
        } else if (isLicenseServerNotContactable(resultCode)) {
            myLogger.warning("The license server can not be contacted due to error:" + SentinelLicenseManager.showLicenseMessage(resultCode));
            returnCode = 101;
            if (!checkLocalLicenseFile()) {
                Services.notify(NotificationId.SENTINEL_CONTACT_FAILED, "");
                throw new LicenseException("Neither license server could be " + "contacted nor back up local license file found");
            }
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Result from getLicenseAuthAndInfo: " + returnCode);
        }
        return returnCode;
    }

    /**
     * Get the respective license server name. If not mentioned take local host instead.
     */
    @Override
    public String getLicenseServerName() throws RemoteException, UnknownHostException {
        String licServerName = System.getProperty("cmg.licenseserver.name");
        if (licServerName == null || "".equals(licServerName)) {
            try {
                licServerName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw new UnknownHostException();
            }
        }
        return licServerName;
    }

    /**
     * Get the recently populated individual license information.
     */
    @Override
    public Map<String, LicenseKeyValue> getIndividualLicenseMap() throws RemoteException {
        if (licenseKey == null) {
            return null;
        }
        return licenseKey.getServiceItems();
    }

    /**
     * These result codes are taken as an unreachable server. They lead to the backup file rather
     * than to an error for each key.
     */
    private boolean isLicenseServerNotContactable(int resultCode) {
        return (resultCode == 8 || resultCode == 19 || resultCode == 3 || resultCode == 17);
    }

    /**
     * Retrieve all the license information from the license server based on the grouped key. Save the license information if retrieved
     * successfully.
     * 
     */
    private void getLicenseMap(Map<String, Map<String, String[]>> keyMap) {
        // Each grouped key is released before it is requested again. Code 0 and every other code
        // except 5 lead to a feature-info fetch, with the nonzero code stored on the entry for
        // handleError. Code 5 leaves the key out. An exception on one key is logged and the
        // remaining keys are still processed.
        for (Map.Entry<String, Map<String, String[]>> versionEntry : keyMap.entrySet()) {
            String version = versionEntry.getKey();
            for (Map.Entry<String, String[]> groupEntry : versionEntry.getValue().entrySet()) {
                String featureKey = groupEntry.getKey();
                String[] individualKeyArray = groupEntry.getValue();
                try {
                    licenseManager.releaseLicense(featureKey, version);
                    int resultCode = licenseManager.requestLicense(featureKey, version);
                    if (resultCode == 0) {
                        getFeatureInfoWithVersion(featureKey, version, individualKeyArray, 0);
                    } else if (resultCode != 5) {
                        getFeatureInfoWithVersion(featureKey, version, individualKeyArray, resultCode);
                    }
                } catch (Exception e) {
                    myLogger.log(Level.WARNING, " Exception occured for feature name " + featureKey, e.getMessage());
                }
            }
        }
    }

    private void getFeatureInfoWithVersion(String featureKey, String version, String[] individualKeyArray, int code) {
        // for fetching grouped license info from license
        // server
        List<LMFeatureInfo> featureInfoVector = new Vector<LMFeatureInfo>();
        int resultCode = licenseManager.getFeatureInfo(featureKey, version, featureInfoVector);
        if (resultCode == 0) {
            if (groupedLicenseMap == null) {
                groupedLicenseMap = new HashMap<String, LicenseKeyValue>();
            }
            // The map is created only when at least one feature answers, so it stays null when
            // none does, which checkLicenses reads as no server data.
            populateGroupedLicense(featureKey, featureInfoVector, individualKeyArray, code);
        } else {
            myLogger.warning("Error [" + SentinelLicenseManager.showLicenseMessage(resultCode) + "] occurred while getting " + featureKey + " from license server. ");
        }
    }

    private void populateGroupedLicense(String featureKey, List<LMFeatureInfo> featureInfoVector, String[] individualKeyArray, int resultCode) {
        GregorianCalendar gc = new GregorianCalendar();
        for (LMFeatureInfo fInfo : featureInfoVector) {
            LicenseKeyValue licKeyAttributes = new LicenseKeyValue();
            licKeyAttributes.setFeatureName(featureKey);
            licKeyAttributes.setCompleteServiceName(LicenseUtil.getLicensedFeatureMap().get(featureKey));

            // Entries with a hard limit below 1 are skipped. Several entries for the same key
            // overwrite each other, so the last one with a usable limit wins, and if none
            // qualifies the key gets no grouped entry.
            if (1 > fInfo.getHardLimit()) {
                continue;
            }

            licKeyAttributes.setHardLimit(fInfo.getHardLimit());
            licKeyAttributes.setStartDate(fInfo.getStartDate());
            licKeyAttributes.setVersion(fInfo.getVersion());
            // Both the warning and grace offsets are 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms.
            // The grace date is stamped from the time of this fetch, so it moves forward on every
            // successful fetch. Once a key stops arriving, the copy from the last fetch runs out
            // 15 days after it.
            licKeyAttributes.setExpiryDate(fInfo.getExpiryDate());
            // warning starts 15 days before expiry
            licKeyAttributes.setWarningDate(new Date(fInfo.getExpiryDate().getTime() - (15L * 24 * 60 * 60 * 1000)));
            licKeyAttributes.setResultCode(resultCode);
            // grace period of 15 days from now
            licKeyAttributes.setGraceDate(new Date(gc.getTimeInMillis() + (15L * 24 * 60 * 60 * 1000)));
            groupedLicenseMap.put(featureKey, licKeyAttributes);
        }
    }

    /**
     * Return true if the back up license file exist in the local path with license informations. False otherwise.
     */

    private boolean checkLocalLicenseFile() {
        // Only existence and non-zero size are checked here.
        File file = new File(LicenseConstants.BACK_UP_LICENSE_FILE_NAME);
        if (file.exists() && file.length() != 0) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(file.getAbsolutePath() + " found, returning true");
            }
            return true;
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("The back up license file could not be found or it is empty: " + file.getAbsolutePath());
        }
        return false;
    }

    /**
     * Get the grouped license map.
     * 
     * @return groupedLicenseMap
     */
    public Map<String, LicenseKeyValue> getLicenseMap() {
        return groupedLicenseMap;
    }

    public void setLicenseMap(Map<String, LicenseKeyValue> licenseMap) {
        groupedLicenseMap = licenseMap;
    }

    public Map<String, Map<String, String[]>> getKeyMap() {
        return myKeyMap;
    }

    public void setKeyMap(Map<String, Map<String, String[]>> keyMap) {
        myKeyMap = keyMap;
    }

    /**
     * Release all the licenses from license server by trying to authorize against a non existing license. Hence getting the key
     * togetherly and release all together.
     */
    public void releaseAllLicenses() {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Releasing all the licenses from the license server.");
        }
        // Nothing to release if construction failed before the manager was created.
        if (licenseManager == null) {
            return;
        }
        // Same dummy-id request as in getLicenseAuthAndInfo, here with an empty version. The
        // release loop runs only when the server answers.
        int resultCode = licenseManager.requestLicense(NON_EXISTING_LICENSE, "");
        if (resultCode == 32 || resultCode == 0) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Connection with license server made.");
            }
            for (String versionNum : myKeyMap.keySet()) {
                Map<String, String[]> groupedCXCMap = myKeyMap.get(versionNum);
                for (String groupedCXC : groupedCXCMap.keySet()) {
                    licenseManager.releaseLicense(groupedCXC, versionNum);
                }
            }
        } else if (isLicenseServerNotContactable(resultCode)) {
            myLogger.warning("The license server can not be contacted due to error:" + SentinelLicenseManager.showLicenseMessage(resultCode));
        }
    }

    /**
     * get the Individual license key from client side
     * 
     * @param name
     *            Service Name
     * @return Individual LicenseKeyValue
     */
    public final LicenseKeyValue getLicenceKeyItem(String name) {
        // Null until the first successful check, and again after a check that cleared licenseKey.
        if (licenseKey == null) {
            return null;
        }
        return licenseKey.existService(name);
    }

    /**
     * 
     * @return a HashMap.
     * @throws FileNotFoundException
     */
    public HashMap<String, String> getLicenseThroughPutCounter() throws FileNotFoundException {
        // Loads the throughput counter ini through ThroughPutCounterHandler and keeps the
        // resulting license-key to counter-name map. Each value is a counter name or "Throughput,
        // Unlimited".
        ThroughPutCounterHandler.setValues(new IniFile(RegistryImpl.class.getClassLoader().getResource("cmg/authorisation/ThroughPutCounter.ini")));
        licThroughPutCounter = ThroughPutCounterHandler.getThroughPutCounterLicense();
        return licThroughPutCounter;
    }

    /**
     * Return whether the node having valid license or not. For the current manager host also, the total number of online servers will
     * be calculated together for checking the hardlimit. So the number of online servers including current host shall not exceed the
     * node license hard limit for that particular node license type.
     * 
     * Return true if the total number of online servers allowed to run and the current host being considered is less or equal to the
     * node license hard limit. False for otherwise.
     * 
     * @return boolean isValidLicense
     * @throws RemoteException
     * @throws ServiceNotAvailableException
     */
    @Override
    public synchronized boolean hasValidNodeLicense(String hostName) throws RemoteException, ServiceNotAvailableException {
        // Uses the first key of nodeLicenseKeyMap, so the map must hold at least one key. With
        // several keys, which one is used depends on the map's iteration order.
        LicenseKeyValue licKeyValue = getLicenceKeyItem((String) nodeLicenseKeyMap.keySet().toArray()[0]);

        if (licKeyValue == null || !licKeyValue.isAvailable()) {
            // no license is available, all online servers should be stopped
            myLogger.log(Level.SEVERE, "Node license is not available, therefore " + hostName
                    + " is not allowed to run online server.");
            return false;
        }
        Set<String> hosts = new HashSet<String>();
        try {
            hosts.add(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            throw new ServiceNotAvailableException("Error retrieving the manager host address ", e);
        }
        Node nodes[] = Services.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            Node serverNode = nodes[i];

            try {
                if (serverNode instanceof ConfigurableNode)
                    hosts.add(serverNode.getHostAddress());
            } catch (RemoteException e) {
                myLogger.log(Level.SEVERE, "Error while getting other online servers.", e);
                throw e;
            }
        }
        // Counted once each: the candidate host, the manager's own address and every
        // ConfigurableNode's address. With a hard limit of 2 and the manager plus one online
        // server already listed, hostName passes only if it is one of those two. hostName is
        // matched as a plain string, so it must be in the same address form to count as already
        // present.
        hosts.add(hostName);
        // check number of online servers are fullfilling allowed # of node
        // licenses
        if (hosts.size() > licKeyValue.getHardLimit()) {
            myLogger.log(Level.SEVERE, "Node license limit exceeded, therefore " + hostName + " is not allowed to run online server.");
            return false;
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(hostName + " is allowed to run online server.");
        }
        return true;
    }

    /**
     * Check the expiry, grace date, warning date of all the individual licenses. Check most of grouped licenses whether they have done
     * offline authorisation or not. Version no is compared with that of grouped license version no or not. If not then takes the most
     * recent grouped license information to higher version. Grouped license key item contains the latest date to make server or
     * configuration valid. Node license should be available and have valid hard limit. If valid, then will be taken for further checks.
     * If node licenses are valid, then checks the throughput licenses valid with valid hard limit or not. If they are valid or not,
     * then find out the list of licenses for which throughput license is to be calculated.
     * 
     * 
     * @throws LicenseException
     */
    private final synchronized void checkLicenses() throws LicenseException {
        // get the license informations from the license server by
        // authenticating it or from the back up license file.

        boolean isManagerStarting = true;
        isAllremoved = false;
        boolean isNewLicMapNull = false;
        Map<String, LicenseKeyValue> groupedNewLicMap = null;
        int returnCode = -1;
        boolean licensesStillLocked = false;
        // Up to six attempts (i = 0 to 5). An exception is retried only while this call has not
        // yet had a successful authorisation, with a 20 s sleep before each retry. A server that
        // never answers therefore holds this call for about 5 × 20 = 100 s before the exception is
        // rethrown, and an interrupt during that sleep rethrows at once. Once one attempt has
        // succeeded, a later exception is rethrown without sleeping. Locked licenses are retried
        // on every attempt, including the last, so up to 6 × 20 = 120 s can pass before the loop
        // ends with licensesStillLocked still true.
        for (int i = 0; i <= 5; i++) {
            try {
                licensesStillLocked = false;
                returnCode = getLicenseAuthAndInfo();
                isManagerStarting = false;
            } catch (LicenseException le) {
                // at least after retried 5 times, then only stop everything
                // otherwise continue retry for no of times
                if (isManagerStarting && i < 5) {
                    try {
                        myLogger.log(Level.SEVERE, "Either the license server has not started or there are no "
                                + "licenses available in the license server. Manager will retry after 20 "
                                + "seconds to get the licenses from License Server.");
                        // wait for 20 seconds for each time
                        Thread.sleep(20000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (i == 5) {
                    myLogger.log(Level.SEVERE, "Either the license server has not started or there are no "
                            + "licenses available in the license server. Contact Administrator to " + "resolve the issue.");
                    isManagerStarting = false;
                }
                licenseKey = null;
                throw new LicenseException(le.getMessage());
            }

            groupedNewLicMap = getLicenseMap();

            // if licenses are still locked, retry
            if (groupedNewLicMap != null) {
                // A single grouped entry with result code 12 is enough to retry the whole fetch.
                // The next attempt rebuilds the map from scratch.
                Iterator<String> iterator = groupedNewLicMap.keySet().iterator();
                LicenseKeyValue licValue = null;
                while (iterator.hasNext()) {
                    licValue = groupedNewLicMap.get(iterator.next());
                    if (licValue.getResultCode() == 12) {
                        licensesStillLocked = true;
                        break;
                    }
                }
                if (licensesStillLocked) {
                    try {
                        System.out.println("Licenses are locked. Manager will retry after 20 "
                                + "seconds to get the licenses from License Server.");
                        // wait for 20 seconds for each time
                        Thread.sleep(20000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
            break; // done, so time to leave as soon as we have
        } // tried it 5 times

        // Still locked here means the last attempt also returned code 12. Processing continues,
        // and the final pass in checkReleaseSpecficLicenses drops those entries through
        // handleError.
        if (licensesStillLocked) {
            myLogger.log(Level.SEVERE, "License are still locked by the License Server. Contact Administrator to " + "resolve the issue.");

        }

        if (groupedNewLicMap == null) // if license server is not running
        {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("No license information from license server. " + "Either it is down or no license is availabe in the server.");
            }
            isNewLicMapNull = true;
        }

        LicenceKeyMethods backUpLicKeyMethod = null;
        try {
            // Any failure reading the backup clears licenseKey, so getLicenceKeyItem returns null
            // until a later check succeeds.
            backUpLicKeyMethod = new LicenceKeyMethods(licenseFile, isNewLicMapNull);
        } catch (LicenseException le) {
            licenseKey = null;
            throw new LicenseException(le.getMessage());
        }

        Map<String, LicenseKeyValue> groupedBackUpLicMap = backUpLicKeyMethod.getServiceItems();

        // A null map has two causes. Either the server could not be contacted (returnCode 101), or
        // it answered but no feature produced an entry, leaving returnCode 0. Only the 101 case
        // takes the whole backup map. The other case starts from an empty map and lets
        // checkReleaseSpecficLicenses copy in only those backup entries that pass the grace and
        // version checks.
        if (groupedNewLicMap == null) {
            if (returnCode == 101) { // license server is down
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Connection with license server failed.");
                }
                long fileTimeStamp = backUpLicKeyMethod.getTimeStamp();
                String message = null;
                if (0 != fileTimeStamp) {
                    Date date = Calendar.getInstance().getTime();
                    long currentTime = date.getTime();
                    long diffTime = (currentTime - fileTimeStamp);
                    // whether currentTime before license update
                    if (diffTime < 0) {
                        Services.notify(NotificationId.SENTINEL_CONTACT_FAILED, "");
                        message = "Update of License(s) from the license server failed";
                    } else {
                        // Whole days since the backup timestamp, counted from one: 30 hours gives
                        // 30 / 24 = 1, reported as 2 consecutive days. A negative difference means
                        // the clock is behind the backup timestamp, and no day count is given.
                        long noOfDays = (diffTime / (1000 * 60 * 60 * 24));
                        Services.notify(NotificationId.SENTINEL_CONTACT_FAILED, "for " + (noOfDays + 1) + " consecutive day(s).");
                        message = "Update of License(s) from the license server failed for " + (noOfDays + 1) + " consecutive day.";
                    }
                    myLogger.warning(message);
                }
            }

            // With no backup map there is nothing to fall back on in either case, so licenseKey is
            // cleared before throwing.
            if (groupedBackUpLicMap == null) // no backup license file found
            {

                licenseKey = null;
                // set the keymethod to null
                Services.notify(NotificationId.LICENSE_NOT_AVAILABLE, "No License found either in license server or in back up license "
						+ "file [ " + licenseFile.getAbsolutePath() + "].");
                throw new LicenseException("No License found either in license server or in back up license "
						+ "file [ " + licenseFile.getAbsolutePath() + "].  Please get valid licenses.");
            }

            // server is down, thats why get the license info from backup file
            if (returnCode == 101) { // license server is down
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Licensing information taken from back up file when the connection " + "with license server failed.");
                }
                groupedNewLicMap = groupedBackUpLicMap;
            } else {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Licensing information taken fron the back up license file.");
                }
                groupedNewLicMap = new HashMap<String, LicenseKeyValue>();
            }
        }

        // check again latest grouped license key information with back up
        // grouped license map
        // based on version comparison will get the correct grouped license
        // information.

        checkReleaseSpecficLicenses(groupedNewLicMap, groupedBackUpLicMap);

        // check the throughput license before the node license and if throuput
        // license or node license
        // theow exception, means node and throughput licenses are not
        // available.
        try {
            // Throughput is checked before node, so when both are missing only the throughput
            // failure is reported. Either failure goes through throwLicenceException, which always
            // throws.
            checkThroughputLicense(groupedNewLicMap);
        } catch (LicenseException e) {
            throwLicenceException(groupedNewLicMap, e, returnCode);
        }

        try {
            checkNodeLicense(groupedNewLicMap);
        } catch (LicenseException e) {
            throwLicenceException(groupedNewLicMap, e, returnCode);
        }

        // prepare keyMap
        licenseKey = new LicenceKeyMethods();
        // Both maps are replaced only after the throughput and node checks pass. A failing check
        // leaves the previous ones in place unless throwLicenceException publishes the marked map.
        groupedLicenseMap = groupedNewLicMap;
        licenseKey.setServiceItems(getIndividualLicenseMap(groupedNewLicMap));

        // The contact-successful alarm is sent only for returnCode 0. The backup fallback (101)
        // sends nothing here.
        if (returnCode == 0) {
            Services.notify(NotificationId.SENTINEL_CONTACT_SUCCESSFUL, "");
        }
        writeToBackupLicFile(returnCode, groupedNewLicMap);

    }

    private void checkThroughputLicense(Map<String, LicenseKeyValue> newLicMap) throws LicenseException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("RegistryImpl.checkThroughputLicense() called.");
        }
        isThroughputUnlimited = false;
        boolean isAvailable = false;
        Map<String, LicenseKeyValue> tempLicKeyValueMap = getIndividualLicenseMap(newLicMap);
        // prepare monitoringThroughputs
        monitoringThroughputCounters = null;
        if (licThroughPutCounter == null) {
            throw new LicenseException("Throughtput license/s definition not found.");
        }

        // licThroughPutCounter maps an individual license key to its counter name. A present key
        // whose value is "Throughput, Unlimited" ends the check at once, leaving
        // monitoringThroughputCounters null and skipping the availability check. Otherwise every
        // present key not marked 102 is monitored. If none is, the alarm is raised and the method
        // throws.
        for (String throughputCounter : licThroughPutCounter.keySet()) {
            String unlimitedCXC = licThroughPutCounter.get(throughputCounter);
            if ("Throughput, Unlimited".equals(unlimitedCXC) && tempLicKeyValueMap.containsKey(throughputCounter)) {
                isThroughputUnlimited = true;
                return;
            }
        }

        for (String throughputCounter : licThroughPutCounter.keySet()) {
            LicenseKeyValue licKeyValue = tempLicKeyValueMap.get(throughputCounter);
            if (null != licKeyValue && licKeyValue.getValid() != 102) {

                licKeyValue.setAvailable(true);
                isAvailable = true;
                if (monitoringThroughputCounters == null) {
                    monitoringThroughputCounters = new HashMap<String, String>();
                }
                monitoringThroughputCounters.put(throughputCounter, licThroughPutCounter.get(throughputCounter));
            }
        }

        if (!isAvailable) {
            Services.notify(NotificationId.LICENSE_NOT_AVAILABLE, "No Throughput License available. Now everything " + "will be disabled.");
            throw new LicenseException("No Throughput License available. Now everything " + "will be disabled. Please get a valid license.");
        }
    }

    private void checkNodeLicense(Map<String, LicenseKeyValue> newLicMap) throws LicenseException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("RegistryImpl.checkNodeLicense() called.");
        }
        Map<String, LicenseKeyValue> tempLicKeyValueMap = getIndividualLicenseMap(newLicMap);

        // Every node key must be present, have a hard limit of at least 1 and not be marked 102.
        // The first key that fails throws.
        for (String featureName : nodeLicenseKeyMap.keySet()) {

            if (!tempLicKeyValueMap.containsKey(featureName)) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(featureName + " license is not available.");
                }
                throw new LicenseException("Node License is not available. Now Online " + "Servers, if running, will stop");
            }

            LicenseKeyValue licKeyValue = tempLicKeyValueMap.get(featureName);
            if (licKeyValue.getHardLimit() < 1) {
                licKeyValue.setAvailable(false);
                throw new LicenseException("Node License is not valid since its hard limit is lesser than one");
            }
            if (licKeyValue.getValid() == 102) {
                licKeyValue.setAvailable(false);
                throw new LicenseException("Node License expired on " + licKeyValue.getExpiryDate() + ". " + "Now Online Servers, if running, will stop."
                        + " Please get a valid license.");
            }
        }
    }

    // this method is to compare the version information of grouped license key
    // information readily got from license server
    // with that of back up grouped license key map. If the version of the
    // grouped license key of latest map is lesser
    // than the version of grouped license key of back up map then take the
    // information from back up grouped license map.
    private void checkReleaseSpecficLicenses(Map<String, LicenseKeyValue> newLicMap, Map<String, LicenseKeyValue> backUpLicMap) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("RegistryImpl.checkReleaseSpecficLicenses() called.");
        }
        // Every grouped key of every release version is visited, so a key listed under several
        // versions is handled once per version. A backup entry put into newLicMap while visiting
        // one version is treated as delivered by the server when a later version is visited.
        for (String releaseSpecificVerNum : myKeyMap.keySet()) {
            Map<String, String[]> groupedKeyMap = myKeyMap.get(releaseSpecificVerNum);

            for (String groupedKey : groupedKeyMap.keySet()) {
                LicenseKeyValue licKeyValue = newLicMap.get(groupedKey);
                if (null != licKeyValue) { // grouped license key present
                    // check whether the version is not matching and backup
                    // license map not null
                    // then check the latest map version is lesser than the
                    // backup
                    // license map version or not. If so then put the key
                    // information
                    // of backup license key into new map for further
                    // check else let it be as previously.
                    if (!(releaseSpecificVerNum.equals(licKeyValue.getVersion())) && backUpLicMap != null) {
                        LicenseKeyValue backupLicKeyValue = backUpLicMap.get(groupedKey);
                        if (null != backupLicKeyValue) {
                            // Versions are compared as decimal numbers, so they must parse as
                            // doubles: "1.10" is 1.1 and counts lower than "1.9". The backup entry
                            // replaces the server entry only when its version is strictly higher.
                            if (Double.parseDouble(backupLicKeyValue.getVersion()) > Double.parseDouble(licKeyValue.getVersion())) {
                                newLicMap.put(groupedKey, backupLicKeyValue);
                            }
                        }
                    }
                } else { // grouped license key not delivered by the license server
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(groupedKey + " not available from license server.");
                    }
                    // check the grouped license key item, hence get the grace
                    // date
                    if (null != backUpLicMap && backUpLicMap.containsKey(groupedKey)) {
                        LicenseKeyValue backupLicKeyValue = backUpLicMap.get(groupedKey);
                        // A key that only the backup has is restored only when three things hold:
                        // its stored code is not 13, it is still within its grace date, and its
                        // version equals the release version being visited. Otherwise it stays out
                        // of newLicMap. checkGracePeriod raises its own alarms and may mark the
                        // entry 102 even when it is then skipped.
                        int resultCode = backupLicKeyValue.getResultCode();

                        // result code from license server is not zero and
                        // result is license expired,
                        // then dont check grace period of that feature.

                        if (0 != resultCode && 13 == resultCode) // result
                        // code
                        // expired
                        {
                            continue;
                        }

                        // NOTE that if the result code fetched from license
                        // server is 0, then also
                        // version number should be considered for validations.

                        if (!checkGracePeriod(groupedKey, backupLicKeyValue)) {
                            continue;
                        }
                        // version of grouped license key into backup map
                        // should be same as that of latest backup map.

                        if (!(releaseSpecificVerNum.equals(backupLicKeyValue.getVersion()))) {
                            continue;
                        }
                        // grouped key license information along with item
                        // information are in highest
                        // version.

                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer(groupedKey + " available from back up license file.");
                        }
                        newLicMap.put(groupedKey, backupLicKeyValue);

                    } else {
                        // Grouped key is not available in back up license map,
                        // no action
                        // will be done as the grouped license key not required
                        myLogger.finer("The License is not available for the feature ["
								+ groupedKey + "] in either license server or license back up file [" + licenseFile.getAbsolutePath() + "]");

                    }
                }
            }
        }

        // Final pass over everything kept. A nonzero result code goes to handleError, which drops
        // the entry for codes 2, 6, 12, 20 and 40 and keeps it otherwise. A zero code gets the
        // expiry check, whose false result only marks the entry 102 and does not remove it.
        Iterator<Map.Entry<String, LicenseKeyValue>> iter = newLicMap.entrySet().iterator();
        Map.Entry<String, LicenseKeyValue> entry = null;
        String groupedKey = null;
        LicenseKeyValue licKeyValue = null;
        while (iter.hasNext()) {
            entry = iter.next();
            groupedKey = entry.getKey();
            licKeyValue = entry.getValue();
            int code = licKeyValue.getResultCode();
            if (code != 00) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(groupedKey + " available with result code " + code);
                }
                if (!handleError(code, groupedKey, licKeyValue)) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(groupedKey + " deleted from license information because of result code " + code);
                    }
                    iter.remove();
                }
            } else {
                checkExpiryDate(groupedKey, licKeyValue);
            }
        }
    }

    private boolean checkExpiryDate(String featureName, LicenseKeyValue licKeyValue) {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        Date date = Calendar.getInstance().getTime();
        DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        // Dates are compared as yyyyMMdd numbers in the default time zone, which orders by
        // calendar day and ignores the time of day. A license therefore stays usable through its
        // whole expiry day.
        long currentDate = Long.parseLong(dateformat.format(date));
        long expiryDate = Long.parseLong(dateformat.format(new Date(licKeyValue.getExpiryDate().getTime())));
        long warningDate = Long.parseLong(dateformat.format(new Date(licKeyValue.getWarningDate().getTime())));
        long warningTime = (licKeyValue.getWarningDate().getTime());

        String featureCompleteName = featureName;
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Checking the warning/expiry of " + featureCompleteName);
            myLogger.finer("Current Date: " + currentDate + ", WarningDate: " + warningDate + ", ExpiryDate: " + expiryDate);
        }

        // The warning window runs from the day after the warning day up to and including the
        // expiry day. On the warning day itself nothing is reported.
        if (currentDate > warningDate && currentDate <= expiryDate) {
            long diffTime = Math.abs(currentTime - warningTime);
            // Whole days past the warning time: 3.5 days gives 3 and reports 15 − 3 = 12 day/s.
            // This 15 must match the offset used for the warning date in populateGroupedLicense.
            long noOfDays = (diffTime / (1000 * 60 * 60 * 24));
            myLogger.warning("License key item [" + featureCompleteName + "] will expire in " + (15L - noOfDays) + " day/s, "
                    + "please get a new license key");
            Services.notify(featureCompleteName, NotificationId.LICENSE_ABOUT_TO_EXPIRE, "[" + featureCompleteName + "] in "
                    + (15L - noOfDays) + " day/s.", "");
        } else if (currentDate > expiryDate) {
            licKeyValue.setValid(102);
            generateExpiryNotification(featureCompleteName, featureName, licKeyValue);
            result = false;
        }
        return result;
    }

    /**
     * Return the individual maped license informations, against the grouped license information. Like one grouped license key although
     * consists of more than one individual license Ids. This will return the mapped licenses against all the individual licenses Ids by
     * denoting the same as valid for them.
     * 
     * @param groupedLicMap
     * @return individualLicMap
     */
    private Map<String, LicenseKeyValue> getIndividualLicenseMap(Map<String, LicenseKeyValue> groupedLicMap) {
        Map<String, LicenseKeyValue> individualLicMap = new HashMap<String, LicenseKeyValue>();

        for (Map.Entry<String, LicenseKeyValue> entry : groupedLicMap.entrySet()) {
            LicenseKeyValue groupedLicKeyValue = entry.getValue();
            String version = groupedLicKeyValue.getVersion();
            // The grouped entry's version must be a key of myKeyMap. Grouped keys with no
            // individual keys for that version are left out.
            Map<String, String[]> releaseSpecificKeys = myKeyMap.get(version);
            String[] individualKeys = releaseSpecificKeys.get(entry.getKey());

            if (individualKeys == null) {
                continue;
            }

            for (String individualKey : individualKeys) {
                // Each individual key gets its own clone renamed to that key, so one grouped
                // license appears under every individual id it covers.
                LicenseKeyValue individualLicKeyValue = groupedLicKeyValue.clone();
                individualLicKeyValue.setFeatureName(individualKey);
                individualLicMap.put(individualKey, individualLicKeyValue);
            }
        }
        return individualLicMap;
    }

    /**
     * Used only for keys the server no longer delivers. Past expiry: marked 102, expiry alarm,
     * returns false. Up to and including the grace day: alarm with the days missing, returns true.
     * After the grace day: marked 102, not-available alarm for node keys and other non-throughput
     * keys, returns false.
     */
    private boolean checkGracePeriod(String featureName, LicenseKeyValue licKeyValue) {
        long currentTime = System.currentTimeMillis();
        boolean isValid = true;

        Date date = Calendar.getInstance().getTime();
        DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        long currentDate = Long.parseLong(dateformat.format(date));

        long graceTime = (licKeyValue.getGraceDate().getTime());

        long graceDate = Long.parseLong(dateformat.format(new Date(graceTime)));
        long expiryDate = Long.parseLong(dateformat.format(new Date(licKeyValue.getExpiryDate().getTime())));
        String featureCompleteName = featureName;
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Checking grace/expiry period for " + featureCompleteName);
            myLogger.finer("Current Date: " + currentDate + ", GraceDate: " + graceDate + ", ExpiryDate: " + expiryDate);
        }

        if (currentDate > expiryDate) {
            licKeyValue.setValid(102);
            generateExpiryNotification(featureCompleteName, featureName, licKeyValue);
            myLogger.log(Level.SEVERE, "[" + featureCompleteName + "] expired on " + licKeyValue.getExpiryDate() + "Some/all configurations will be stopped. "
                    + "Please get a valid license.");
            return false;
        } else if (currentDate <= graceDate) {
            // Days missing are 15 minus the whole days left: a grace date 10.2 days away gives 10
            // and reports 5 day/s.
            long diffTime = Math.abs(graceTime - currentTime);
            long noOfDays = (diffTime / (1000 * 60 * 60 * 24));
            myLogger.log(Level.SEVERE, "License key item [" + featureCompleteName + "] has not been available for "
                    + (15L - noOfDays) + " day/s, probably it has been deleted.");
            Services.notify(featureCompleteName, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureCompleteName + "] has not been available for "
                    + (15L - noOfDays) + " day/s.", "");
        } else if (currentDate > graceDate) // no more grace period
        {
            licKeyValue.setValid(102);
            myLogger.log(Level.SEVERE, "License key item [" + featureCompleteName + "] has not been available for "
                    + 15 + " day/s. " + "Some/all configurations will be stopped.");
            if (nodeLicenseKeyMap.containsKey(featureName)) {
                Services.notify(featureCompleteName, NotificationId.LICENSE_NOT_AVAILABLE, "Node License [" + featureCompleteName
                        + "] has not been available for past " + 15 + " day/s. "
                        + "All configurations and online servers will be stopped.", "");

            } else if (!licThroughPutCounter.containsKey(featureName)) {
                Services.notify(featureCompleteName, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureCompleteName
                        + "] has not been available for past " + 15 + " day/s. "
                        + "All running configurations using the activities in this feature"
                        + " key [" + featureCompleteName + "] will be stopped now.", "");

            }
            isValid = false;
        }
        return isValid;
    }

    // error handling for result code

    private boolean handleError(int errorCode, String featureKey, LicenseKeyValue licKeyValue) {
        // Returns whether the entry stays in the map. Codes 2, 6, 12, 20 and 40 mark it 102, raise
        // a not-available alarm and drop it. Code 13 marks it 102 with an expiry alarm but keeps
        // it. Any other code is logged and kept unmarked.
        boolean isValid = false;
        switch (errorCode) {
        case 2:
            licKeyValue.setValid(102);
            Services.notify(featureKey, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureKey + " not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "].", "");
            myLogger.log(Level.SEVERE, "[" + featureKey + " not available. " + "Error[ " + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. "
                    + "Please get a valid license.");
            break;
        case 6:
            licKeyValue.setValid(102);
            Services.notify(featureKey, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureKey + " not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "].", "");
            myLogger.log(Level.SEVERE, "[" + featureKey + " not available. " + "Error[ " + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. "
                    + "Please get a valid license.");
            break;
        case 12:
            licKeyValue.setValid(102);
            Services.notify(featureKey, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureKey + " not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "].", "");
            myLogger.log(Level.SEVERE, "[" + featureKey + " not available. " + "Error[ " + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. "
                    + "Please get a valid license.");
            break;
        case 13:
            licKeyValue.setValid(102);
            isValid = true;
            generateExpiryNotification(featureKey, featureKey, licKeyValue);
            myLogger.log(Level.SEVERE, "[" + featureKey + " expired. " + "Error[ " + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. "
                    + "Please get a valid license.");
            break;
        case 20:
            licKeyValue.setValid(102);
            Services.notify(featureKey, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureKey + " not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "].", "");
            myLogger.log(Level.SEVERE, "[" + featureKey + " not available. " + "Error[ " + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. "
                    + "Please get a valid license.");
            break;
        case 40:
            licKeyValue.setValid(102);
            Services.notify(featureKey, NotificationId.LICENSE_NOT_AVAILABLE, "[" + featureKey + "] not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "].", "");
            myLogger.log(Level.SEVERE, "[" + featureKey + " " + licKeyValue.getVersion() + " not available. " + "Error[ "
                    + SentinelLicenseManager.showLicenseMessage(errorCode) + "]. " + "Please get a valid license.");
            break;
        default:
            isValid = true;
            myLogger.log(Level.SEVERE, "[Error Code :" + errorCode + "]. General error occured for [" + featureKey + "].");
            break;
        }
        return isValid;
    }

    /**
     * After expiration of each and every grace period, if that license belong to node license or its a global one then raise the
     * corresponding alarms
     * 
     * @param featureCompleteName
     * @param featureName
     * @param licKeyValue
     */
    private void generateExpiryNotification(String featureCompleteName, String featureName, LicenseKeyValue licKeyValue) {

        // Node keys get the node-expired alarm. Throughput keys get no alarm here. All other keys
        // get the general expired alarm and a log entry.
        if (nodeLicenseKeyMap.containsKey(featureName)) {
            Services.notify(featureCompleteName, NotificationId.NODE_LICENSE_EXPIRED, "Node license [" + featureCompleteName + "] expired. "
                    + "All servers will be stopped.", "");

        } else if (!licThroughPutCounter.containsKey(featureName)) {
            myLogger.log(Level.SEVERE, "License Expired for " + featureCompleteName);

            Services.notify(featureCompleteName, NotificationId.LICENSE_EXPIRED, featureCompleteName + "] expired. " + "All running configurations using "
                    + "the activities in this feature key [" + featureCompleteName + "] will be stopped now.", "");

        }
    }

    private void throwLicenceException(Map<String, LicenseKeyValue> groupedNewLicMap, LicenseException licException, int returnCode)
            throws LicenseException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Exception occured while reading node/throughput license.");
        }
        // With no map there is nothing to mark. Otherwise every grouped entry gets 102, the same
        // mark that checkNodeLicense and checkThroughputLicense treat as unusable, together with a
        // reason.
        if (null == groupedNewLicMap) {
            throw licException;
        }

        for (LicenseKeyValue licValue : groupedNewLicMap.values()) {
            licValue.setValid(102);
            licValue.setReason("Throughput/node license expired or not available/valid.");
        }
        // On the first check licenseKey is still null, so the marked map is neither published nor
        // written to the backup. On later checks it replaces both current maps and is written out
        // before the exception is rethrown.
        if (null == licenseKey) {
            throw licException;
        }

        licenseKey.setServiceItems(getIndividualLicenseMap(groupedNewLicMap));
        groupedLicenseMap = groupedNewLicMap;

        writeToBackupLicFile(returnCode, groupedNewLicMap);
        throw licException;
    }

    private void writeToBackupLicFile(int returnCode, Map<String, LicenseKeyValue> newLicMap) {
        // Nothing is written when the map came from the backup file (101), so the backup is never
        // rewritten from its own contents. An encryption failure is only logged.
        if (returnCode != 101) {
            try {
                Crypt.getInstance(myLogger).doEncryption(newLicMap);
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Encryption done successfully");
                }
            } catch (Exception e) {
                myLogger.warning("Exception occurred while encryption the license information. " + e.getMessage() + e);
            }
        }
    }

    private void updateModelAndSendEvents() {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Updating the model and sending the paletteRefreshEvent");
        }
        try {
            model = Services.updateModel();
            setSystemTypeDefinitionsInServer();
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        stopConfigsRunningDiscardedActivities();
        Services.raise(new LicenseUpdateEvent());
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Model updated successfully.");
        }

    }

    private void stopConfigsRunningDiscardedActivities() {
        // Skipped after all licenses were released, because a stop for "ALL" has already been
        // sent. Also skipped before the model has been loaded once.
        if (!isAllremoved && model != null) {
            SystemType discardedActivities[] = model.getAllDiscardedSysType();
            int discardedActlen = discardedActivities.length;
            for (int i = 0; i < discardedActlen; i++) {
                SystemType sysType = discardedActivities[i];
                String featureName = sysType.getActivity();
                sendJobStopEvent(featureName);
            }
        }
    }

    private void sendJobStopEvent(String featureName) {
        JobStopEvent stopEvent = new JobStopEvent();
        stopEvent.setFeatureName(featureName);
        Services.raise(stopEvent);
    }

    private void setSystemTypeDefinitionsInServer() throws ServiceNotAvailableException {

        // set the node licese information and define the systemtype
        // information in server.
        LicenseKeyValue licKeyValue = getLicenceKeyItem((String) nodeLicenseKeyMap.keySet().toArray()[0]);

        // As in hasValidNodeLicense, only the first node key is used. The item is null before the
        // first successful check and is passed to every ConfigurableNode as it is.
        Node[] nodes = Services.getNodes();

        for (int i = 0; i < nodes.length; i++) {

            Node serverNode = nodes[i];

            if (serverNode instanceof ConfigurableNode) {
                ((ConfigurableNode) serverNode).setNodeLicense(licKeyValue);
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Set the node license information " + "successfully in the online server " + serverNode.getIdentifier());
                }
                
            }
        }

    }

    /**
     * Return the definition of the throughput counters used for monitoring the throughput licenses.
     * 
     * @return the throughput counter definitions
     */
    @Override
    public Map<String, String> getThroughPutCounterFormula() throws RemoteException {
        return ThroughPutCounterHandler.getThroughPutCounterDefinition();
    }

    /**
     * Hourly task that sums each monitored throughput counter over all ConfigurableNodes and
     * compares the hour's increase with the licensed limit. It only raises alarms and logs.
     */
    class ThroughputReader extends SchedulableTask {

        /**
         * The first check runs one hour after construction. Each later check runs one hour after
         * the previous run ends, even when that run failed.
         */
        private long execTime = System.currentTimeMillis() + THROUGHPUT_READ_PERIOD;
        private final Map<String, Double> allowedThroughputValue;
        private final double totalNumberOfThroughputs[];
        private final double lastNumberOfThroughputs[];
        private final Map<String, Double> differentialThroughPutValue;
        private static final int THROUGHPUT_READ_PERIOD = 1000 * 60 * 60; // 3600
                                                                            // seconds,read
                                                                            // every
                                                                            // hour

        public ThroughputReader() {
            throughputCounterDefinition = ThroughPutCounterHandler.getThroughPutCounterDefinition();

            // Slots are sized to the counter definitions known at construction. checkThroughput
            // re-reads the definitions on every run but keeps these arrays, so the number of
            // definitions must not grow afterwards.
            int length = throughputCounterDefinition.size();
            allowedThroughputValue = new HashMap<String, Double>(3);
            totalNumberOfThroughputs = new double[length];
            lastNumberOfThroughputs = new double[length];
            differentialThroughPutValue = new HashMap<String, Double>(3);
        }

        public void execute() {

            try {
                checkThroughput();
            } catch (Exception e) {
                myLogger.warning(e.getMessage() + " Ignore this exception. Let it try another time after one hour");
            }
            execTime = System.currentTimeMillis() + THROUGHPUT_READ_PERIOD;

        }

        @Override
        public long getNextPlannedExecTime() {

            return execTime;
        }

        /**
         * Check the throughput of all online servers against the allowed throughput licenses.
         * 
         */
        public void checkThroughput() throws RemoteException, ServiceNotAvailableException {

            if (isThroughputUnlimited) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.log(Level.FINER, "Unlimited throughput available, bypassing all further throughput license evaluation");
                }
                return;
            }

            if (licenseKey == null) // license is not valid
            {
                return;
            }

            throughputCounterDefinition = ThroughPutCounterHandler.getThroughPutCounterDefinition();
            licThroughPutCounter = ThroughPutCounterHandler.getThroughPutCounterLicense();

            int index = 0;
            for (String keys : throughputCounterDefinition.keySet()) {
                totalNumberOfThroughputs[index] = 0.0d;

                // Without monitored counters the whole check ends here, as it does after
                // checkThroughputLicense found none.
                if (null == monitoringThroughputCounters) {

                    return;
                }
                boolean existLicense = false;

                for (String CXCkeys : monitoringThroughputCounters.keySet()) {
                    if (monitoringThroughputCounters.get(CXCkeys).equals(keys)) {

                        LicenseKeyValue licValue = licenseKey.existService(CXCkeys);
                        if (licValue == null) {
                            continue;
                        }
                        if (monitoringThroughputCounters.get(CXCkeys).equals("TTF-kSEBH Throughput")) {
                            // For this counter the hard limit is scaled by 1000 to match the raw
                            // hourly increase it is compared with below. Every other limit is
                            // compared with a per-second rate.
                            allowedThroughputValue.put(keys, new Double(licValue.getHardLimit()) * 1000d);
                        } else {
                            allowedThroughputValue.put(keys, new Double(licValue.getHardLimit()));
                        }
                        existLicense = true;
                    }
                }
                // A counter without a monitored license does not take a slot. Slots are therefore
                // handed out in the definition map's iteration order to monitored counters only,
                // not to fixed keys.
                if (!existLicense) {
                    continue;
                }
                // 65535 stands for no hard limit
                if (0.0d >= allowedThroughputValue.get(keys) || 65535.0d == allowedThroughputValue.get(keys)) {
                    // A limit of 0 or below, or 65535, is not monitored, but unlike the unlicensed
                    // case above it still takes a slot.
                    index++;
                    continue;
                }

                Node nodes[] = Services.getNodes();

                for (int i = 0; i < nodes.length; i++) {

                    Node serverNode = nodes[i];
                    
                    if (serverNode instanceof ConfigurableNode) {
                        ConfigurableNode n = (ConfigurableNode) serverNode;
                        totalNumberOfThroughputs[index] = totalNumberOfThroughputs[index]
                                + n.getThroughputCounterValue(keys, throughputCounterDefinition.get(keys), monitoringThroughputCounters);
                    }
                }

                // Increase since the previous run. On the first run the previous value is 0, so
                // the whole total read counts as one hour's increase.
                differentialThroughPutValue.put(keys, new Double(totalNumberOfThroughputs[index] - lastNumberOfThroughputs[index]));
                lastNumberOfThroughputs[index] = totalNumberOfThroughputs[index];
                index++;
            } // end of loop for throughput license name

            for (String throughPutCounter : differentialThroughPutValue.keySet()) {
                if (allowedThroughputValue.containsKey(throughPutCounter)) {
                    double currentThroughputValue = 0.0d;
                    double allowedvalue = allowedThroughputValue.get(throughPutCounter).doubleValue();

                    // This counter is compared with its raw hourly increase. All others are turned
                    // into a per-second rate: an increase of 7,200,000 over the 3,600,000 ms
                    // period gives 7,200,000 / 3,600,000 × 1000 = 2000 per second.
                    if (throughPutCounter.equals("TTF-kSEBH Throughput")) {
                        // monitoring time is 1 Hour and need not to recalculate
                        currentThroughputValue = differentialThroughPutValue.get(throughPutCounter).doubleValue();
                    } else {
                        // calculate the average number of throughput per
                        // seconds.
                        currentThroughputValue = (differentialThroughPutValue.get(throughPutCounter).doubleValue()) / (THROUGHPUT_READ_PERIOD) * 1000d;
                    }

                    // Any value above the limit raises the alarm on every hourly run, since
                    // earlier alarms are not remembered.
                    if ((currentThroughputValue - allowedvalue) > 0.0d) {
                        myLogger.log(Level.INFO, "Raising alarm for " + throughPutCounter + " as " + currentThroughputValue
                                + " is greater than allowed value " + allowedvalue);

                        Services.notify(NotificationId.LICENSE_THROUGHPUT_EXCEEDED, (throughPutCounter + " license"));
                    } else {
                        // Informational event log for throughput monitoring
                        myLogger.log(Level.FINE, "The tps of Throughput for " + throughPutCounter + " Throughput license is : " + currentThroughputValue
                                + ". And it is  under allowed limit :" + allowedvalue);
                    }
                }
            }
        } // end of checkThroughput
    }// end of inner class

    /**
     * Daily license re-check. The first run comes 37 s after construction and only pushes the node
     * license to the servers and stops discarded activities. It then moves the next run to the
     * following midnight. Every later run re-checks the licenses and schedules the next midnight.
     */
    class LkeyReader extends SchedulableTask {

        private GregorianCalendar gc;
        private boolean isFirstTime = true;

        public LkeyReader() {
            gc = new GregorianCalendar();
            gc.setTimeInMillis(System.currentTimeMillis() + 37000);
        }

        public void execute() {
            try {
                if (isFirstTime) {
                    isAllremoved = false;
                    setSystemTypeDefinitionsInServer();
                    stopConfigsRunningDiscardedActivities();
                    // Hours, minutes and seconds are cleared, but the milliseconds set at
                    // construction are kept, so runs fall a fraction of a second after midnight.
                    gc.set(Calendar.HOUR_OF_DAY, 0);
                    gc.set(Calendar.MINUTE, 00);
                    gc.set(Calendar.SECOND, 00);
                    gc.add(Calendar.DATE, 1);
                    isFirstTime = false;
                    return;
                } else {
                    try {
                        checkLicenses();
                    } catch (Exception le) {
                        try {
                            myLogger.log(Level.SEVERE, le.getMessage(), le);
                            releaseAllLicenses();
                            // Set so that updateModelAndSendEvents sends no per-activity stops
                            // after the "ALL" stop.
                            isAllremoved = true;

                            sendJobStopEvent("ALL");
                        } catch (Exception e) {
                            isAllremoved = true;
                            myLogger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }

                    updateModelAndSendEvents();

                }
            } catch (Exception e) {
                // A failed first run is not repeated. The schedule then moves only one day forward
                // from the first-run time, so later runs happen at that time of day instead of at
                // midnight.
                isFirstTime = false;
                myLogger.log(Level.SEVERE, e.getMessage(), e);
            }
            gc.add(Calendar.DATE, 1);
        }

        @Override
        public long getNextPlannedExecTime() {

            return gc.getTimeInMillis();
        }

    } // end of inner class

}
