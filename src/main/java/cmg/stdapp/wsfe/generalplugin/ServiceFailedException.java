package cmg.stdapp.wsfe.generalplugin;

/**
 * The fault of the general SOAP service: the call could not be sent to the workflow, or it got
 * no answer in time.
 */
public class ServiceFailedException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = 1L;

    public ServiceFailedException() {
        super("Service failed");
    }
}
