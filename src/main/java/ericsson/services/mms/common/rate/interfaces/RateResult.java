package ericsson.services.mms.common.rate.interfaces;

/**
 * The answer of a rating: a status (0 is success) with its description, and the units rated.
 */
public interface RateResult {

	void setStatus(int status);

	int getStatus();

	void setDescription(String description);

	String getDescription();

	void setUnits(String units);

	String getUnits();
}
