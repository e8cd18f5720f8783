package ericsson.services.mms.common.pips.interfaces;

import java.util.ArrayList;

/**
 * The answer of a PIPS module to a check, charge or refund: a status (0 is success) with its
 * description, and what the module found: balance, price, CDR text and the parameters of a
 * subsequent request.
 */
public interface PipsResult {

	void setStatus(int status);

	int getStatus();

	void setDescription(String description);

	String getDescription();

	void setBalance(String balance);

	String getBalance();

	void setCDRText(String CDRText);

	String getCDRText();

	void setPrice(String priceUnits);

	String getPrice();

	ArrayList getSubsequentRequestParameters();

	void addSubsequentRequestParameter(Object object);
}
