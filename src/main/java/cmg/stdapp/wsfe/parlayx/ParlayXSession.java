package cmg.stdapp.wsfe.parlayx;

import cmg.stdapp.wsfe.WebServicesSession;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;
import cmg.stdapp.wsfe.parlayx.responses.ParlayXResponse;

import java.math.BigDecimal;

/**
 * A session of a Parlay X payment web service: one call, or a reservation with the amount or
 * volume reserved on it, its billing texts and its time out, and the latest request and answer.
 */
public interface ParlayXSession extends WebServicesSession {

	int getOperation();

	void setOperation(int anOperation);

	short getVersion();

	void setVersion(short aVersion);

	ParlayXResponse getResponse();

	void setResponse(ParlayXResponse aResponse);

	ParlayXRequest getLatestParlayXRequest();

	void setParlayXRequest(ParlayXRequest aRequest);

	String getReservationID();

	void setReservationID(String anId);

	void addBillingText(String aText);

	String getBillingText();

	BigDecimal getReservedAmount();

	long getReservedVolume();

	void appendReservation(BigDecimal anAmount);

	void appendReservation(long aVolume);

	void subtractReservation(BigDecimal anAmount);

	void subtractReservation(long aVolume);

	void setTimeout(long aTimeout);

	long getTimeout(long aTimeout);

	void invokeRequest(ParlayXRequest aRequest);
}
