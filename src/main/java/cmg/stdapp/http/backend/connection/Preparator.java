/*
 * Creates the executor class tied to a connection type by calling its constructor reflectively
 * with the logger, the preparable, a transaction id and a timeout. Failures inside that
 * constructor are unwrapped so that two specific exception types reach the caller unchanged. Every
 * other failure becomes an ActivitySetupException.
 */
package cmg.stdapp.http.backend.connection;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcMethodMissmatchException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

/** prepares an executor for specified connection type. Each internal connection type is defined in ConnectionEnum */

public class Preparator {


    private Logger myLogger;

    public Preparator(Logger aLogger) {

        myLogger = aLogger;
    }

    @SuppressWarnings("unchecked")
    public Executor prepareExecutor(Preparable aPreparable, Connection.ConnectionEnum aConnectionType,
                                    String transactionId, long timeoutTime)
        throws ActivitySetupException, XmlRpcMethodMissmatchException {
        Constructor theConstructor = null;

        try {
            // The executor class must declare a public constructor taking exactly (Logger,
            // Preparable, String, long). Otherwise getConstructor throws NoSuchMethodException,
            // which is caught below and wrapped.
            theConstructor = aConnectionType.getExecutorClass().
                    getConstructor(Logger.class, Preparable.class, String.class
                            , long.class);
            Executor theExecutor = (Executor)theConstructor.newInstance(myLogger, aPreparable, transactionId, timeoutTime);
            return theExecutor;
        } catch (InvocationTargetException e) {
            // Unwraps an exception thrown inside the executor constructor. The two known types are
            // rethrown as they are; anything else is logged and falls through to the generic
            // exception at the end.
            Throwable target = e.getTargetException();
            if (target instanceof XmlRpcMethodMissmatchException) {
                throw (XmlRpcMethodMissmatchException) target;
            }
            if (target instanceof ActivitySetupException) {
                throw (ActivitySetupException) target;
            }
            myLogger.severe("Failed to prepare executor." + target);
        } catch (Exception e) {
            String message = "Failed to prepare executor." + e.getMessage();
            myLogger.severe(message);
            throw new ActivitySetupException(message);
        }
        // Reached only after an unrecognised exception from the executor constructor.
        throw new ActivitySetupException("Failed to prepare executor.");
    }

}
