package cmg.stdapp.webservices.backend;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.webservices.common.generate.WSAntWrapper;
import cmg.stdapp.webservices.common.generate.WSFileStructureHelper;
import cmg.stdapp.webservices.common.generate.WSGeneratorListener;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.backend.profile.WebServiceBEGeneralProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.backend.profile.WebServicesBETreeProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.FileCreationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.WSGeneratorException;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

/**
 * This class is the backend for webservice communication and forwarding to an external system.
 * The activity is configurable to generate the client-source-files needed to communicate with the external system
 * from a wsdl file at runtime.
 * Support multiple active request at the same time by using several 'clients' that can be configured
 */
public class WebServiceBE extends AbstractAsynchronousActivity implements MapInput, MapOutput {
  // How the request will appear in the counters
  private static final SignatureMetaData SIGNATURE = new BasicRequestSignature("WSBE Request", "Web Services B-E request.", 1,
          "WSBE_Request");

  // Transactions waiting for a client to send them
  private BlockingQueue<Transaction> myOutstandingRequests;
  // The available and currently working clients that send the calls forward
  private BlockingQueue<WebServiceClient> myAvailableClients;
  /**
   * A client is in this queue only while a call is in progress. This lets cleanup stop it even
   * when it is not in the available queue.
   */
  private BlockingQueue<WebServiceClient> myWorkingClients;

  // How we time out transactions
  private Timer myRequestTimeoutDaemon;
  /**
   * Delay in milliseconds before a queued transaction is resumed as failed. It is read from the
   * general profile.
   */
  private int myRequestTimeout;

  // Settings from profiles
  private int myNumberOfClients;

  // Various loggers used in threads
  private Logger communicationLogger;
  private Logger initializationAndCleanupLogger;
  private Logger messageProcessingLogger;

  private String workingDirectory = "";

  protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;
  public static final String WS_ERROR = "Ws_Error";


  /**
   * Save the transaction in queue
   * Get a waiting WebServiceClient and call, request.
   * Add to list of clients currently calling
   * after call, put client back in list of free
   * @param transaction the transaction
   * @return ProcessingResults
   */
  @Override
  protected ProcessingResults localProcess(Transaction transaction) {
    // Start timer that waits for 'request - response'
    myRequestTimeoutDaemon.schedule(new RequestTimeoutTask(transaction), myRequestTimeout);
    // The timer runs before queueing. Its task acts only if the transaction is still in
    // myOutstandingRequests when it fires.
    WebServiceClient client = null;
    try {
      //Add to queue of outstanding transactions
      myOutstandingRequests.add(transaction);
      // Blocks until a client is free, so the number of clients limits how many calls run at once.
      // With zero clients configured, every request waits here.
      client = myAvailableClients.take();
      myWorkingClients.add(client);
      // remove fails if the timeout task already took the transaction, so a timed-out request is
      // never sent. Once removed, the timeout task ignores it.
      if (myOutstandingRequests.remove(transaction)) {
        client.call(transaction);
      }
      myAvailableClients.add(client);
      myWorkingClients.remove(client);
    } catch (IllegalStateException capacityException) {
      messageProcessingLogger.log(Level.SEVERE, "Failed to add transaction to transaction queue in " + getName());
      return ProcessingResults.DISCARD;
    } catch (InterruptedException e) {
      // The transaction is still queued, so the timeout task will later resume it as failed.
      messageProcessingLogger.log(Level.SEVERE, "Interrupted when trying to get a client "+getName());
      return ProcessingResults.DISCARD;
    } catch (ConnectException e) {
      // The transaction has already left the outstanding queue, so the timeout task will not
      // resume it.
      messageProcessingLogger.log(Level.SEVERE, e.getMessage()+ " Activity is: "+getName());
      // Hand the client back so later requests can still use it
      myAvailableClients.add(client);
      myWorkingClients.remove(client);
      return ProcessingResults.DISCARD;
    }
    return ProcessingResults.SUCCESS;
  }


  @Override
  public SignatureMetaData getSignature(Transaction request) {
    return SIGNATURE;
  }

  @Override
  public Collection<SignatureMetaData> listSupportedSignatures() {
    return Arrays.asList(SIGNATURE);
  }

  @Override
  protected void localCleanup() {
    //Stop timer
    myRequestTimeoutDaemon.cancel();
    //Stop all clients
    while(!myWorkingClients.isEmpty()) {
      // take is guarded by isEmpty so it never blocks on an empty queue. An interrupt only retries
      // the loop.
      try {
        WebServiceClient client = myWorkingClients.take();
        client.stopThreads();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    while(!myAvailableClients.isEmpty()) {
      try {
        WebServiceClient client = myAvailableClients.take();
        // Call method on client to stop threads
        client.stopThreads();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    myAvailableClients.clear();

    // workingDirectory is non-empty only if initialization got as far as naming the generated
    // folder.
    if(!workingDirectory.isEmpty()) {
      WebServicesBETreeProfile treeProfile = getSystem().getProfile(WebServicesBETreeProfile.class);
      try {
        WSAntWrapper.cleanTemporaryFiles(treeProfile.getSystem().getUniqueId(), workingDirectory, workingDirectory,
                new WSGeneratorListener(treeProfile.getSystem().getUniqueId(), workingDirectory));
      } catch (WSGeneratorException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Get all defined parameters from profile and initialize clients with these.
   * @throws ActivitySetupException thrown if unable to compile files
   */
  @Override
  protected void localInitialize() throws ActivitySetupException {
    int reconnectTime;
    communicationLogger = getLogger(SubComponent.Communication);
    initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
    messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
    // Daemon timer, so its thread does not keep the JVM alive.
    myRequestTimeoutDaemon = new Timer((getSystem().getUniqueId() + "-RequestTimer"), true);
    myAvailableClients = new LinkedBlockingQueue<WebServiceClient>();
    myWorkingClients = new LinkedBlockingQueue<WebServiceClient>();
    myOutstandingRequests = new LinkedBlockingQueue<Transaction>();

    // Load all parameters from profile
    myRequestTimeout = ((WebServiceBEGeneralProfile)getProfile()).requestTimeout.getIntValue();
    myNumberOfClients = ((WebServiceBEGeneralProfile)getProfile()).numberOfClients.getIntValue();
    reconnectTime = ((WebServiceBEGeneralProfile)getProfile()).reconnectTime.getIntValue();
    //Check support system license
    supportSystemType = SupportSystemType.checkSupportSystemType(((WebServiceBEGeneralProfile)getProfile()).supportSystem.getValueAsString());
    // Setup fails only when the license check fails and the configuration is not protected.
    if(!SupportSystemType.checkSupportSystemLicense(supportSystemType,false) && !getSystem().getConfig().isProtected()){
      throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
    }
    //Check support system counter type to use
    priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType,"tps");

    try {
      workingDirectory = WSFileStructureHelper.getGeneratedFolderName();
      WebServicesBETreeProfile treeProfile = getSystem().getProfile(WebServicesBETreeProfile.class);
      // Client sources are generated from the tree profile into workingDirectory, then compiled,
      // before any client is created.
      String generatedDir = WSFileStructureHelper.createClientFileStructureFromXml(treeProfile.tree.getValueAsText(),
              "removeMe", workingDirectory);
      //Compile
      WSAntWrapper.compileWebService(treeProfile.getSystem().getUniqueId(), generatedDir,
              new WSGeneratorListener(treeProfile.getSystem().getUniqueId(), generatedDir));
      //Load
      URL url = new File(generatedDir + "/build/").toURI().toURL();
      // The trailing slash makes the loader treat the build output as a class directory. All
      // clients share this one loader, so generated classes load once.
      ClassLoader classLoader = new URLClassLoader(new URL[] { url });
      //Create clients
      for (int i = 0; i < myNumberOfClients; i++) {
        // A client whose target is down is still created and pooled. Its own thread keeps retrying
        // the connection.
        WebServiceClient client = new WebServiceClient(this, reconnectTime, classLoader,
                initializationAndCleanupLogger, communicationLogger, messageProcessingLogger);
        myAvailableClients.add(client);
      }
    } catch (JAXBException e) {
      initializationAndCleanupLogger.log(Level.SEVERE, "Activity "+getName()+" unable to start because it couldn't create files from wsdl for reason: "+e.getMessage());
      throw new ActivitySetupException(e);
    } catch (SAXException e) {
      initializationAndCleanupLogger.log(Level.SEVERE, "Activity "+getName()+" unable to read xsd schema file of wsdl for reason: "+e.getMessage());
      throw new ActivitySetupException(e);
    } catch (IOException e) {
      initializationAndCleanupLogger.log(Level.SEVERE, "Activity "+getName()+" unable to create files from wsdl for reason: "+e.getMessage());
      throw new ActivitySetupException(e);
    } catch (FileCreationException e) {
      initializationAndCleanupLogger.log(Level.SEVERE, "Activity "+getName()+" unable to create files or directories for wsdl content for reason: "+e.getMessage());
      throw new ActivitySetupException(e);
    } catch (WSGeneratorException e) {
      initializationAndCleanupLogger.log(Level.SEVERE, "Activity "+getName()+" was unable to run ant to compile webservices files for reason: "+e.getMessage());
      throw new ActivitySetupException(e);
    }
  }

  /**
   * Handles response to call for transaction
   * The webserviceclients handles calling and saving transaction from there
   * @param transaction request/response
   */
  public void handleResponse(Transaction transaction) {
    MapEvent mapEvent = transaction.getEvent();
    // The client marks failure with the WS_ERROR parameter set to "true". Any other value, or no
    // value, resumes the transaction as successful.
    if(mapEvent.containsKey(WS_ERROR) && mapEvent.getParameter(WS_ERROR).equals("true")){
      resumeTransaction(transaction, false);
    }else{
      resumeTransaction(transaction, true);
    }
  }

  private class RequestTimeoutTask extends TimerTask {

    private Transaction myTransaction;

    public RequestTimeoutTask(Transaction aTransaction) {
      myTransaction = aTransaction;
    }

    @Override
    public void run() {
      // The request-response has not been received in time
      if (myOutstandingRequests.remove(myTransaction)) {
        timeout();
      }
    }

    /**
     * Resumes as failed and counts a TIMEOUT against this activity's single request signature.
     */
    private void timeout() {
      myOutstandingRequests.remove(myTransaction);
      incCounter(getSignature(myTransaction), RequestTypes.TIMEOUT);
      resumeTransaction(myTransaction, false);
    }
  }

  public SupportSystemType getSupportSystemType() {
    return supportSystemType;
  }

  public void setSupportSystemType(SupportSystemType supportSystemType) {
    this.supportSystemType = supportSystemType;
  }
}
