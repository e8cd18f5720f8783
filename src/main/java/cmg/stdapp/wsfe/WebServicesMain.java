/*
 * Runs the initial activity that fronts SOAP web services. At initialization it reads the profile,
 * builds a protocol table from the deploy and undeploy descriptor matrices, and starts an embedded
 * Tomcat connector on the configured port. Then activate creates one plugin per protocol,
 * registers it under the protocol's key and runs it on its own thread. Requests enter through
 * sendSoapRequest or sendParlayXRequest, which begin a master transaction, and localProcess later
 * routes each answer event to the plugin whose key equals the event's WsID. localInitialize must
 * run before activate, because activate walks the table it fills.
 */
package cmg.stdapp.wsfe;

import cmg.protocols.http.EmbeddedTomcat;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.wsfe.generalplugin.GeneralPlugin;
import cmg.stdapp.wsfe.generalplugin.GeneralRequest;
import cmg.stdapp.wsfe.generalplugin.SessionHandler;
import cmg.stdapp.wsfe.parlayx.ParlayX;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionHandler;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.wsfe.WebServicesMainProfile;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Activity acts as the main control mechanism for all Web Services protocols.
 *
 */
public class WebServicesMain extends AbstractInitialActivity implements MapInput, MapOutput, ServiceInitiator {

    /**
     * Set by the cast in localInitialize; every other method reads settings from it, so none may
     * run before that.
     */
    private WebServicesMainProfile config;
    /**
     * Maps the protocol name to its ProtocolInfo; it is filled by addProtocolsToMap and read in
     * activate and deactivate.
     */
    private final Map<String, ProtocolInfo> protocols = new HashMap <String, ProtocolInfo>();
    /**
     * Maps the protocol key ("ws" plus the row index) to its running plugin; it is a concurrent
     * map because activate and deactivate change it while transaction callbacks look plugins up.
     */
    private final Map<String, WebServicesPlugin> activeWebServices = new ConcurrentHashMap <String, WebServicesPlugin>();
    /**
     * Static map from Parlay X version "1" or "2" to a protocol key; activate fills it and getWsID
     * reads it.
     */
    private static final Map <String, String> lookupWsID = new HashMap <String, String>();
    private Logger myLogger;
    private EmbeddedTomcat server;

    /**
     * Configures AxisHandler and, when the https flag is set, validates the keystore before
     * starting the Tomcat service under this activity's name and adding an HTTPS or plain
     * connector.
     */
    public void startTomcatServer(int port) throws Exception{
        String HttpsPassword = "";
        String HttpsCertificatePath = "";
        // Used when the profile has no connectionTimeout value.
        int connectionTimeout = 8;
        boolean useHttps = config.https.getBooleanValue();
        boolean enableSSLProtocol = false;
        AxisHandler axisHandler = AxisHandler.getInstance();
        axisHandler.setLogger(myLogger);
        if (useHttps) {

            // This setting is optional, and when it is absent the SSL protocol flag stays false.
            if (config.enableSSLProtocol != null){
                enableSSLProtocol =  config.enableSSLProtocol.getBooleanValue();
            }

            HttpsCertificatePath = config.httpsKeystoreFile.getAbsolutPath();
            HttpsPassword = config.httpsKeystorePassword.getValueAsString();

            // The checks run in order (empty path, missing file, empty password), and each aborts
            // before Tomcat is touched.
            if(HttpsCertificatePath.length() < 1){
                throw new Exception("Web Services: No certificate specified. Create certificate and add path to configuration. Start aborted.");
            }
            if(!doesFileExist(HttpsCertificatePath)){
                throw new Exception("HTTPS certificate file does not exist in path " + HttpsCertificatePath + ". Start aborted.");
            }
            if(HttpsPassword.length() < 1){
                throw new Exception("Web Services: No password specified for HTTPS certificate. Start aborted.");
            }
            // Sets the protocol statically on AxisHandler, then gives the shared instance the
            // keystore.
            AxisHandler.setProtocol("https");
            axisHandler.setHttpsConfig(HttpsCertificatePath, HttpsPassword);
            if (myLogger.isLoggable(Level.INFO)) {
                myLogger.info(getName() + " - SSLv3 protocol is " + (enableSSLProtocol ? "Enabled" : "Disabled"));
            }
        }

        server = EmbeddedTomcat.getInstance();
        try{
            server.startService(getName());
            if (config.connectionTimeout != null){
                connectionTimeout = config.connectionTimeout.getIntValue();
            }

            // Both connector variants take keep-alive requests and max threads from the profile;
            // the HTTPS one also takes the keystore path, the password and the SSL flag.
            if (useHttps) {
                server.addConnector(getName(), port, HttpsCertificatePath, HttpsPassword,
                        config.connectorMaxKeepAliveRequests.getIntValue(), config.connectorMaxThreads.getIntValue(), connectionTimeout, enableSSLProtocol);
            } else {
                server.addConnector(getName(), port,
                        config.connectorMaxKeepAliveRequests.getIntValue(), config.connectorMaxThreads.getIntValue(), connectionTimeout);
            }
        }catch(Exception startFailed){
            // The cause survives only as text in the message; it is not chained.
            throw new Exception("Failed to start tomcat server: " + startFailed);
        }
    }

    /**
     * Failures are logged, not thrown, so cleanup carries on.
     */
    public void stopTomcatServer(){
        try{
            server.stopService(getName());
        }catch(Exception u){
            myLogger.severe("Failed to stop service: " + u);
        }
    }

    /**
     * Any version other than 1 selects key "2", so version 3 gets the v2 protocol key; the result
     * is null until activate has registered that version.
     */
    public static String getWsID(short versionIn) {
        return lookupWsID.get(versionIn == 1 ? "1" : "2");
    }

    public WebServicesMain() throws Exception {
        super();
        System.setProperty("java.lang.RuntimePermission", "accessClassInPackage.sun.beans");
        System.setProperty("java.lang.RuntimePermission", "accessClassInPackage.sun.beans.*");
    }

    /**
     * Check if the specified fullpath exists
     *
     * @param fullPath full path
     * @return True - if the fullPath exists
     */
    private boolean doesFileExist(String fullPath) {
        // Only existence is tested, so a directory path passes too.
        File temp = new File(fullPath);
        if (!temp.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces a leading "$ETC" with the trimmed cmg.path.etc property: "$ETC/wsdd/d.wsdd" with
     * "/opt/etc" becomes "/opt/etc/wsdd/d.wsdd", and any other path is returned unchanged.
     */
    private static String convertEtcInPath(String pathIn) {
        String path = pathIn;
        if(path.startsWith("$ETC")) {
            path = path.substring(4);
            path = System.getProperty("cmg.path.etc").trim() + path;
        }
        return path;
    }



    /**
     * Each matrix row is [protocolName, descriptorPath], and rows with a null name are skipped. If
     * either matrix is null, setup aborts. Every named deploy row needs a path that exists after
     * $ETC expansion, and it gets the key "ws" plus its row index. Undeploy rows attach their path
     * to the entry with the same name, and names with no deploy row are only logged. If a name
     * appears twice in the deploy matrix, the later row replaces the earlier one.
     */
    public void addProtocolsToMap() throws Exception {

        Object[][] depl = config.deploymentFiles.getMatrixValue();
        Object[][] undepl = config.undeploymentFiles.getMatrixValue();
        if (null == depl) {
            myLogger.warning("No Web Services to deploy.");
            throw new ActivitySetupException("No services to deploy specified.");
        }
        if (null == undepl) {
            myLogger.warning("No Web Services to undeploy.");
            throw new ActivitySetupException("No services to undeploy specified.");
        }

        for (int x = 0; x < depl.length; x++) {
            Object currentProtocol = depl[x][0];
            if (null != currentProtocol) {
                Object deployPath = null;
                if ((deployPath = depl[x][1]) == null) {
                    myLogger.warning("Protocol " + currentProtocol.toString() + " defined but deployment descriptor file is missing. Protocol not deployed.");
                    throw new ActivitySetupException("Protocol " + currentProtocol.toString() + " defined but deployment descriptor file is missing.");
                }
                deployPath = convertEtcInPath(deployPath.toString());
                if (!doesFileExist(deployPath.toString())) {
                    throw new Exception("Deployment file '" + deployPath + "' does not exist. Aborting.");
                }
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Adding " + currentProtocol.toString() + " deployment descriptor to protocol map.");
                }
                // The key comes from the row position, so the third row gets "ws2" even when
                // earlier rows were skipped.
                protocols.put(currentProtocol.toString(), new ProtocolInfo (currentProtocol.toString(), deployPath.toString(), "ws" +x));
            }
        }
        for (int y = 0; y < undepl.length; y++) {
            Object currentProtocol = undepl[y][0];
            if (null != currentProtocol) {
                Object undeployPath = null;
                if ((undeployPath = undepl[y][1]) == null) {
                    myLogger.warning("Protocol " + currentProtocol.toString() + " defined but undeployment descriptor file is missing. Protocol not deployed.");
                    throw new ActivitySetupException("Protocol " + currentProtocol.toString() + " defined but undeployment descriptor file is missing.");
                }
                // Unlike the deploy path, the undeploy path is not checked for existence.
                undeployPath = convertEtcInPath(undeployPath.toString());
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Adding " + currentProtocol.toString() + " undeployment descriptor to protocol map.");
                }
                // Matching uses the exact name string, so case must agree with the deploy matrix.
                ProtocolInfo info = protocols.get(currentProtocol.toString());
                if (info == null) {
                    myLogger.warning("No undeployment file exists for Web Service " + currentProtocol.toString());
                } else {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(new StringBuilder().append("Setting undeployment file for Web Service ").
                                append(currentProtocol.toString()).append(" to ").
                                append('\'').append(undeployPath.toString()).append("'.").toString());
                    }
                    info.setUndeployFile(undeployPath.toString());
                }
            }
        }
    }


    /** {@inheritDoc}

     */
    @Override
    protected void localInitialize() throws ActivitySetupException {
        // Taken first because every later step here logs through it.
        myLogger = this.getLogger();
        try {
            // Registered before the server is started below.
            RequestDispatcher.getInstance().setParentActivity(this);

            config = (WebServicesMainProfile) getProfile();
            // check that the Axis deploy folder path forms a valid URL
            String urlStr = "file://" + System.getProperty("cmg.path.etc").trim() +
                    File.separator + "tomcat" + File.separator + "webapps";
            try {
                // Only the URL syntax is checked; nothing is opened.
                new URL(urlStr);
            } catch (Exception notURL) {
                myLogger.severe("Failed to create a valid URL from " + urlStr);
                throw new Exception("Failed to create a valid URL from " + urlStr);
            }
            // The profile value is multiplied by 1000 into a static shared field, so 30 becomes
            // 30000.
            WebServicesConstants.WS_TIMEOUT = config.timeoutTime.getIntValue() * 1000;
            // This fills the protocol table that activate later iterates.
            addProtocolsToMap();
            myLogger.warning("Starting tomcat server...");
              startTomcatServer( config.axisPort.getIntValue());
        } catch (Exception e) {
            // Every failure surfaces as an ActivitySetupException that carries only the message.
            throw new ActivitySetupException(e.getMessage());
        }

    }

    /** {@inheritDoc}

     */
    @Override
    protected void localCleanup() {
        // Plugins are finished in deactivate; only the Tomcat service stops here.
        myLogger.warning("Stopping tomcat service.");
        stopTomcatServer();
    }
    
    /**
     * Copies the request's parameters into a new event and tags it with WsID and SOAP_sessionID,
     * so localProcess can route the answer back, then begins a master transaction. On congestion
     * it sends a SERVICE_UNAVAILABLE event directly to the plugin for protID and returns false.
     */
    protected boolean sendSoapRequest(GeneralRequest generalRequest,  String protID) {
        try {
            generalRequest.setInitiator(this);
            generalRequest.setInitiatorActivityName(getShortName());
            MapEvent receivedEvent = getEventFactory().createEvent();
            receivedEvent.setParameterContainer(generalRequest.parameters);
            receivedEvent.addParameter("WsID", protID);
            receivedEvent.addParameter("SOAP_sessionID", generalRequest.getSessionID());
            MasterTransaction masTransaction = super.createTransaction(generalRequest);
            masTransaction.begin(receivedEvent);
            return true;
        } catch (CongestionException e) {
            myLogger.severe("Current Message is discarded due to congestion."+"Reason:"+e.getMessage());
            MapEvent errorEvent = getEventFactory().createEvent();
            errorEvent.addParameter("WsID", protID);
            errorEvent.addParameter("SOAP_sessionID", generalRequest.getSessionID());
            errorEvent.addParameter("SOAP_resultCode", WebServicesConstants.SERVICE_UNAVAILABLE);
            activeWebServices.get(protID).addEvent(errorEvent);
            return false;
        }
    }

    /**
     * Begins the transaction with the caller's event, which must already hold WsID. On congestion
     * that WsID picks the plugin that receives the SERVICE_UNAVAILABLE event.
     */
    protected boolean sendParlayXRequest(ParlayXRequest parlayXRequest, MapEvent event) {
        try {
            MapEvent newEvent = getEventFactory().createEvent();
            newEvent.setParameterContainer(event.getParameterContainer());
            parlayXRequest.setInitiator(this);
            parlayXRequest.setInitiatorActivityName(getShortName());
            MasterTransaction masTransaction = super.createTransaction(parlayXRequest);
            masTransaction.begin(event);
            return true;
        } catch (CongestionException e) {
            myLogger.severe("Current Message is discarded due to congestion."+"Reason:"+e.getMessage());
            String protID = event.getParameter("WsID").toString();
            MapEvent errorEvent = getEventFactory().createEvent();
            errorEvent.addParameter("SOAP_sessionID", parlayXRequest.sessionID);
            errorEvent.addParameter("SOAP_resultCode", WebServicesConstants.SERVICE_UNAVAILABLE);
            activeWebServices.get(protID).addEvent(errorEvent);
            return false;
        }
    }

    /** {@inheritDoc}

     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        // A missing WsID leaves routeTo empty, so no plugin matches and the later addEvent failure
        // is caught. Both failures are only logged, and SUCCESS is returned either way.
        MapEvent event = transaction.getEvent();
        String routeTo = "";
        try {
            routeTo = event.getParameter("WsID").toString();
        } catch (Exception e) {
            myLogger.warning("Event did not contain key WsID needed for routing. Failed to deliver answer to client. MapEvent: " + event + " exception " + e);
        }
        try {
            activeWebServices.get(routeTo).addEvent(event);
        } catch (Exception not) {
            myLogger.warning("Failed to get " + routeTo + " from active Web Services. " + not);
        }
        return ProcessingResults.SUCCESS;
    }

    /** {@inheritDoc}

     */
    @Override
    public void transactionFinished(Transaction transaction) {
        //nothing
    }

    /**
     * Picks the plugin by a case-insensitive name: "parlay x" registers version 1, "Parlay X 2"
     * registers version 2, and any other name gets a GeneralPlugin.
     */
    public void activate() throws ActivitySetupException {
        WebServicesPlugin plugin = null;
        for (ProtocolInfo protocol : protocols.values()) {
            if ("Parlay X".equalsIgnoreCase(protocol.getName()) || "ParlayX".equalsIgnoreCase(protocol.getName())) {
                plugin = new ParlayX(this);
                ParlayXSessionHandler.setLogger(myLogger);
                ParlayXSessionHandler.setProtocolID(protocol.getKey());
                lookupWsID.put("1", protocol.getKey());
            } else if ("ParlayXv2".equalsIgnoreCase(protocol.getName()) || "Parlay X v2".equalsIgnoreCase(protocol.getName()) || "Parlay X2".equalsIgnoreCase(protocol.getName()) || "Parlay X 2".equalsIgnoreCase(protocol.getName())) {
                plugin = new ParlayX(this);
                ParlayXSessionHandler.setLogger(myLogger);
                ParlayXSessionHandler.setProtocolID(protocol.getKey());
                lookupWsID.put("2", protocol.getKey());
            } else {
                plugin = new GeneralPlugin(this, myLogger);
                SessionHandler.setLogger(myLogger);
                SessionHandler.setProtocolID(protocol.getKey());
            }
            try {
                // If the descriptors cannot be set, the protocol is skipped and never registered
                // or started.
                plugin.setWSDD(protocol.getDeployFilePath(), protocol.getUndeployFilePath());
            } catch (Exception ff) {
                myLogger.warning("Failed to set WSDD files for Web Service " + protocol.getName());
                continue;
            }
            myLogger.warning("Starting Web Service " + protocol.getName());
            // The plugin is registered before its thread starts, so routing can find it right
            // away.
            activeWebServices.put(protocol.getKey(), plugin);
            Thread toExecute = new Thread(plugin);
            toExecute.start();
        }
    }

    /**
     * Removes each plugin by key and finishes it. For a protocol that was never activated, remove
     * returns null, and the resulting exception is caught and logged as not undeployed.
     */
    public void deactivate() {
        WebServicesPlugin plugin = null;
        for (ProtocolInfo info : protocols.values()) {
            myLogger.warning("Undeploying Web Service " + info.getName());
            try {
                plugin = activeWebServices.remove(info.getKey());
                plugin.finish();
                plugin = null;
            } catch (Exception notUndeployed) {
                myLogger.warning("Plugin '" + info.getName() + "' was not undeployed.");
            }
        }
    }

    public Logger getLocalLogger() {
        return myLogger;
    }

    /** {@inheritDoc}

     */
    @Override
    public void transactionTimeout(Transaction transaction) {
        //  nothing    
    }

    @Override
    public void transactionFailed(Transaction transaction) {
        //  nothing
    }


    @Override
    public String getIdentifier() {
        // A fixed identifier that does not depend on configuration.
        return "WS F-E";
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
       // Both request signatures are always advertised, whichever protocols are configured.
       return Arrays.asList(ParlayXRequest.REQ_SIGNATURE_PARLAYX,
               GeneralRequest.REQ_SIGNATURE_GENERALSOAP);
    }

}
