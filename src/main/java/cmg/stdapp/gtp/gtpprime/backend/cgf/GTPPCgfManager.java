/*
 * Declares the CGF manager's contract, keyed by each CGF's node or IP address: it tracks status
 * and priority, picks the CGF to send to and runs echo polling for each node. Every method that
 * names or picks a node may throw CGFNotFoundException.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the configured CGFs, their status and priorities, and picks the CGF to send to.
 */
public interface GTPPCgfManager {

	/**
	 * Same parameters and exception as CGFStatusListener.cgfStatusChanged, so a listener call can
	 * be passed straight on.
	 */
	void setCGFStatus(String nodeAddress, CGFStatus cgfStatus, CGFStatusChangeReason cgfStatusChangeReason)
			throws CGFNotFoundException;

	void handleRedirection(String nodeAddress) throws CGFNotFoundException;

	CGFStatus getCGFStatus(String nodeAddress) throws CGFNotFoundException;

	CGF getPrimaryCGf() throws CGFNotFoundException;

	CGF getNextCGF(CGF lastUsedCGF) throws CGFNotFoundException;

	ArrayList<CGF> getListOfCGF(CGFStatus cgfStatus);

	void assignPriority(String fromIpAddress, String toIpAddress) throws CGFNotFoundException;

	void resetPriorityALL(ArrayList<CGFProperty> cgfNodes);

	CGF getCGF(String ipAddress) throws CGFNotFoundException;

	Map<String, CGF> getAllCGF() throws CGFNotFoundException;

	void startEchoPolling(String nodeAddress) throws CGFNotFoundException;

	void stopEchoPolling(String nodeAddress) throws CGFNotFoundException;

	void cleanup();
}
