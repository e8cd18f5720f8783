package cmg.stdapp.wsfe;

/**
 * A call of a web service to its front end that a servlet thread waits on (see
 * WebServiceUtils.waitForResult) until the workflow's answer sets its state to
 * WebServicesConstants.STATE_FINISHED and notifies it.
 */
public interface WebServicesSession {

	Integer getSessionID();

	short getState();

	void setState(short aState);
}
