package cmg.stdapp.gtp.gtpprime.backend.cgf;

/**
 * Status of a CGF: records are sent only to active ones.
 */
public enum CGFStatus {
	ACTIVE("ACTIVE"), OUT_OF_ORDER("OUT_OF_ORDER");

	private final String status;

	CGFStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
