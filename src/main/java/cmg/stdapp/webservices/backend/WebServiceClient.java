/*
 * Wraps a client object whose class is loaded by name through a supplied class loader and set up
 * by reflectively invoking clientInit. call passes the transaction's event to remoteCall, replaces
 * the event with the result, and hands the transaction to WebServiceBE.handleResponse. Any failure
 * there surfaces as ConnectException. If clientInit fails at construction with a ConnectException
 * cause, a notification is raised and a ReconnectThread retries clientInit every reconnect
 * interval until it succeeds or stopThreads stops it.
 */
package cmg.stdapp.webservices.backend;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.stdapp.javaformatter.DataObject;
import cmg.stdapp.javaformatter.JavaFormatterDataObjectImpl;
import cmg.stdapp.webservices.backend.external.AbstractWebServiceClient;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple wrapper class around the actual WebService-client object.
 * If communication is broken, this tries to reconnect at specified intervals
 */
public class WebServiceClient {

    /**
     * Milliseconds, passed straight to Thread.sleep between reconnect attempts.
     */
    private long myReconnectTime;
    private ClassLoader myClassLoader;
    /**
     * Created reflectively from WS_CLIENT_CLASS and cast to AbstractWebServiceClient both here and
     * in call, so the loaded class must be assignable to that type.
     */
    private Object webserviceClientObject;
    private WebServiceBE myCallBack;
    /**
     * Kept so ReconnectThread can invoke clientInit again on the same object.
     */
    private Method initMethod;
    /**
     * Stays null unless the first connection attempt fails; creation is guarded by
     * synchronized(this) so at most one thread is started.
     */
    private ReconnectThread myReconnectThread;
    private Logger myInitializationAndCleanupLogger;
    private Logger myCommunicationLogger;
    private Logger myMessageprocessingLogger;

    private static final String WS_CLIENT_CLASS = "com.ericsson.webapps.WebServiceClient";

    /**
     * Tries to initialize the webserviceclient class
     * Throws ActivitySetupException if the client class cannot be loaded or set up
     */
    public WebServiceClient(WebServiceBE callBack, long reconnectTime, ClassLoader classLoader, Logger
            initializationAndCleanupLogger, Logger communicationLogger, Logger messageProcessingLogger)
            throws ActivitySetupException {
        myInitializationAndCleanupLogger = initializationAndCleanupLogger;
        myCommunicationLogger = communicationLogger;
        myMessageprocessingLogger = messageProcessingLogger;
        myCallBack = callBack;
        myClassLoader = classLoader;
        myReconnectTime = reconnectTime;
        try {
            // WebServiceBE supplies a URLClassLoader over the compiled build folder, so the class
            // is resolved from the code generated at activity startup.
            Class<?> webServiceClass = myClassLoader.loadClass(WS_CLIENT_CLASS);
            webserviceClientObject = webServiceClass.newInstance();
            ((AbstractWebServiceClient)webserviceClientObject).setLogger(myMessageprocessingLogger);
            // getMethod finds only a public no-argument clientInit; any exception it throws
            // reaches this code wrapped in InvocationTargetException.
            initMethod = webServiceClass.getMethod("clientInit");
            initMethod.invoke(webserviceClientObject);
        } catch (ClassNotFoundException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Unable to load WebService client class for reason: "+e.getMessage());
            throw new ActivitySetupException(e);
        } catch (InstantiationException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Unable to instantiate WebService client class for reason: "+e.getMessage());
            throw new ActivitySetupException(e);
        } catch (IllegalAccessException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Unable to create or invoke method on WebService client class for reason: "+e.getMessage());
            throw new ActivitySetupException(e);
        } catch (SecurityException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Unable to access function clientInit on WebService client for reason: "+e.getMessage());
            throw new ActivitySetupException(e);
        } catch (NoSuchMethodException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "No clientInit method available in WebService client class.");
            throw new ActivitySetupException(e);
        } catch (InvocationTargetException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Unable to connect to WebService, target system may be down.");
            // Only a failure whose underlying cause is a ConnectException starts reconnecting. No
            // exception is thrown on this path, so the caller still gets a client that is not yet
            // connected.
            if(e.getTargetException().getCause() instanceof ConnectException) {
                Services.notify(callBack.getName(), NotificationId.WSBE_CONN_ERROR, "Communication failed.",
                        myCallBack.getTriggerIdentifer());
                synchronized (this) {
                    if(myReconnectThread == null) {
                        // Daemon thread, so a pending reconnect does not keep the JVM alive.
                        myReconnectThread = new ReconnectThread(true, callBack.getName() + "-ReconnectThread");
                        myReconnectThread.start();
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            myInitializationAndCleanupLogger.log(Level.SEVERE, "Wrong arguments sent to WebService client, error says: "+e.getMessage());
            throw new ActivitySetupException(e);
        }
    }

    protected class ReconnectThread extends Thread {
        /**
         * Cleared by stopRunning and read once per loop pass.
         */
        private boolean run;

        public ReconnectThread(boolean daemon, String name) {
            super(name);
            run = true;
            setDaemon(daemon);
        }

        public void stopRunning() {
            run = false;
        }

        @Override
        public void run() {
            // Leaves the loop on the first successful clientInit, or once run has been cleared.
            while(run) {
                try {
                    initMethod.invoke(webserviceClientObject);
                    Services.notify(myCallBack.getName(), NotificationId.WSBE_CONN_CEASE, "Communication restored.", "");
                    break;
                } catch (InvocationTargetException e) {
                    myCommunicationLogger.log(Level.FINER, "Unable to reconnect, sleeping before next reconnect attempt.");
                    try {
                        // An interrupt from stopThreads ends this sleep early, and the loop test
                        // then sees run as false.
                        Thread.sleep(myReconnectTime);
                    } catch (InterruptedException e1) {
                        //Do nothing
                    }
                } catch (IllegalArgumentException e) {
                    myCommunicationLogger.log(Level.SEVERE, "Wrong arguments sent to WebService client, error details are: "+e.getMessage());
                } catch (IllegalAccessException e) {
                    myCommunicationLogger.log(Level.SEVERE, "Unable to initialize WebService client for reason: "+e.getMessage());
                }
            }
        }
    }

    /**
     * Handles a call to the external system
     * Calls the remoteCall in the generated stub
     * @param aTransaction the data received
     * @throws java.net.ConnectException thrown if connection could not be performed
     */
    public void call(Transaction aTransaction) throws ConnectException {
        try {
            // The transaction's event is wrapped for the stub, and the stub's returned data object
            // becomes the new event.
            DataObject dataObject = ((AbstractWebServiceClient) webserviceClientObject)
                    .remoteCall(new JavaFormatterDataObjectImpl(aTransaction.
                            getEvent()));
            //Save result to the map
            aTransaction.setEvent(dataObject.getParameterMapEvent());
        } catch (Exception e) {
            // Every exception, including runtime ones, is turned into ConnectException;
            // WebServiceBE then logs it, returns this client to the available pool and discards
            // the transaction.
            throw new ConnectException(
                    "Unable to perform remote call to WebService, error details are: " + e.getMessage());
        }
        // Reached only after a successful remote call; handleResponse resumes the transaction as
        // failed when the new event has Ws_Error set to "true".
        myCallBack.handleResponse(aTransaction);
    }

    /**
     * Stops the thread that is trying to reconnect.
     * This is usually done when the activity is stopping.
     */
    public void stopThreads() {
        // Null when no connection failure ever started a reconnect thread, in which case there is
        // nothing to stop.
        if(myReconnectThread != null) {
            myReconnectThread.stopRunning();
            // Interrupting as well as clearing the flag wakes a thread that is sleeping between
            // attempts, so it stops without waiting out the full interval.
            myReconnectThread.interrupt();
        }
    }


}
