package cmg.services.performancemonitor;

import cmg.services.Services;

import java.lang.reflect.Method;

/**
 * This class hosts one monitoring source. The source is initialized by the
 * method setInformation.
 *
 */
public abstract class PerformanceMonitor {

    /**
     * setInformation resets the code to NO_ERROR. The subclasses here set METHOD_ERROR when method
     * lookup or invocation fails.
     */
    public static final int NO_ERROR = 0, NOT_SUPPORTED = 1, NO_SOURCE = 2,
            METHOD_ERROR = 3;
    protected Method method;
    protected String name, argument, nodeName;
    protected int errorCode;
    private PerformanceMonitorTask pMonitorTask = null;

    /**
     * This method will initialise the PM. The part method is a String whose
     * value is the name of a method in this class that does the collecting of
     * the data. The part arg contains an additional specification of the data
     * to be collected.
     *
     * @param name
     *            The name of the PM
     * @param method
     *            The name of the method that collects the data of the PM
     * @param arg
     *            The argument passed to the collecting method
     * @param parent
     *            The task that runs this PM
     */
    public void setInformation(String name, String method, String arg, PerformanceMonitorTask parent) {
    	// The parent is what getSchedularTask later returns; NetworkPM needs it to find its server
    	// instance id.
    	this.pMonitorTask = parent;

        setInformation(name, method, arg);

        // nodeName is set only through this overload, so getServerName returns null if only the
        // three-argument form was called.
        nodeName = Services.getLocalNode().getIdentifier();
    }

    public abstract void setInformation(String name, String methodName,
            String args);

    /**
     * The implementations here return 0 and set METHOD_ERROR rather than throwing.
     */
    public abstract double getData() throws Exception;

    /**
     * Method that get the name of the PM
     *
     * @return Returns name of the PM as a String
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return returns false by default
     */
    public boolean isCustomCounter() {
        return false;
    }

    /**
     * Get the name of the node that controls this PM
     *
     * @return Returns name
     */
    public String getServerName() {
        return nodeName;
    }

    /**
     * Get the PerformanceMonitorTask instance
     *
     */
    protected PerformanceMonitorTask getSchedularTask(){
    	// Null until the four-argument setInformation has been called.
    	return pMonitorTask;
    }

    /**
     * Set the error code for the PM
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Get the error code for the PM
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get the name of the PM
     */
    @Override
    public String toString() {
        return new String("Name: " + name);
    }

    /**
     * This can be overridden by PMs that need preparation before data is fetched.
     */
	public void initialize() {

	}

}
