package cmg.stdapp.gtp.gtpprime.backend.cgf;

/**
 * Told by a CGF when its status changes.
 */
public interface CGFStatusListener {

	void cgfStatusChanged(String nodeAddress, CGFStatus cgfStatus, CGFStatusChangeReason cgfStatusChangeReason)
			throws CGFNotFoundException;
}
