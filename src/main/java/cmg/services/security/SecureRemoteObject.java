/*
 * Exports RMI remote objects through SecureUnicastServerRef in place of the default server ref, so
 * incoming calls can carry the caller's VM id and host. The no-port export takes ports from
 * PortHandler and retries on RemoteException. Each export loads the ref class by name from this
 * package, builds it with the port through reflection, and lets that ref export the object. The
 * two client lookups create a throwaway ref only to read the per-thread values that
 * SecureUnicastServerRef stored while unmarshalling the current call, so their results belong to
 * the thread that is serving a remote call.
 */
package cmg.services.security;

import cmg.services.PortHandler;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.ServerRef;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.rmi.server.UnicastServerRef;
import sun.rmi.transport.ObjectTable;

public abstract class SecureRemoteObject {

    protected final static Logger myLogger = LoggerFactory.createLogger("module.Online Module");

    /** Package that this class is a member of. */
    private static final String PACKAGE_PREFIX =
            SecureRemoteObject.class.getPackage().getName();

    /**
     * The leading dot lets this be appended directly to PACKAGE_PREFIX; exportObject strips it
     * with substring(1) because createReferenceClass adds its own dot.
     */
    private static final String SECURE_SUFFIX = ".SecureUnicastServerRef";

    public static Remote exportObject(Remote obj){
        // The range end value is used as the number of attempts, not as a port; if it is zero or
        // less, the loop is skipped and null is returned at once.
        int numberOfRetries = PortHandler.getPortRangeEnd();
        int attempts = 0;
        while(attempts < numberOfRetries){
          int tmpPort = PortHandler.getPortRange();
          try{
            return exportObject(obj, tmpPort);
          }catch (RemoteException e){
            // Any RemoteException, including the ExportException raised for reflection failures,
            // is counted as a busy port and leads to another attempt.
            if(myLogger.isLoggable(Level.FINER))
              myLogger.finer("Port " + tmpPort + " already in use, try with another one instead.");
            attempts ++;
          }
        }
        myLogger.severe("Unable to get a free port in range. Check properties server.port.range and server.port.range.end");
        // Callers get null, not an exception, once all attempts have failed.
        return null;
    }

    /**
     * Parameter list matching the SecureUnicastServerRef(int port) constructor.
     */
    private static Class[] portParamTypes = new Class[]{int.class};

    public static Remote exportObject(Remote obj, int port) throws RemoteException{
        Object[] args = new Object[] {port};
        return exportObject(obj, SECURE_SUFFIX.substring(1),
                            portParamTypes, args);
    }

    public static boolean unexportObject(Remote obj,
                                         boolean force)
            throws NoSuchObjectException
    {
        return ObjectTable.unexportObject(obj, force);
    }

    private static Remote exportObject(Remote obj, String refType,
                                       Class[] params, Object[] args)
            throws RemoteException
    {
        // Load server ref class and create an instance of it
        Class refClass = createReferenceClass(refType);
        try {
            // Selects the public constructor whose parameters match params, which here is the one
            // taking the int port.
            Constructor cons = refClass.getConstructor(params);
            ServerRef serverRef = (ServerRef) cons.newInstance(args);
            // Not permanent, and with a dynamic proxy as the stub: no stub classes are generated.
            return ((UnicastServerRef) serverRef).exportObject(obj, null, false);
        } catch (Exception e) {
            // Reflection errors and export failures both reach the caller as ExportException, a
            // RemoteException, which the retrying overload catches.
            throw new ExportException(
                    "Exception creating instance of server ref class: " +
                            refClass.getName(), e);
        }
    }

    /**
     * Load server ref class implementation of the given type */
    private static Class createReferenceClass(String refType)
            throws ExportException {
        try {
            // With refType SecureUnicastServerRef, this resolves to
            // cmg.services.security.SecureUnicastServerRef.
            Class refClass = Class.forName(PACKAGE_PREFIX + "." + refType);
            // Rejects a class that loads but cannot act as a ServerRef, before any constructor is
            // tried.
            if (! ServerRef.class.isAssignableFrom(refClass))
                throw new ExportException(
                        "Server ref class not instance of " +
                                ServerRef.class.getName() + ": " +
                                refClass.getName());
            return refClass;
        } catch (ClassNotFoundException e) {
            throw new ExportException(
                    "No class found for server ref type: " + refType);
        }
    }

    public static String getClientVMId() throws ServerNotActiveException
    {
        try {
            Class refClass = Class.forName(PACKAGE_PREFIX + SECURE_SUFFIX);
            // A fresh instance is enough because the values live in static ThreadLocals; the
            // instance only gives access to them.
            SecureUnicastServerRef ref = (SecureUnicastServerRef) refClass.newInstance();
            // The returned ref is discarded.
            ref.getClientRef();
            return ref.getClientVMId();
        } catch (Exception e) {
            // Any failure, including reflection errors, is reported as ServerNotActiveException
            // and the cause is dropped.
            throw new ServerNotActiveException("Client VM id unobtainable");
        }
    }

    public static String getClientHost() throws ServerNotActiveException
    {
        try {
            Class refClass = Class.forName(PACKAGE_PREFIX + SECURE_SUFFIX);
            SecureUnicastServerRef ref = (SecureUnicastServerRef) refClass.newInstance();
            ref.getClientRef();
            // Falls back to the ref's own getClientHost when no host, or the text null, was
            // received on this thread.
            return ref.getClientHostAdress();
        } catch (Exception e) {
            throw new ServerNotActiveException("Client host address unobtainable");
        }
    }
}
