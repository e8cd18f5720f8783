/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import java.util.ArrayList;
import java.util.List;

/** A SCAP Accounting-Answer. */
public class SCAPAca extends SCAPCommand {

	/**
	 * The answer to the ACR, with the result code (none when -1), on the connection the ACR came
	 * in on, with its Session-Id, Accounting-Record-Type and -Number.
	 */
	public SCAPAca(SCAPAcr acr, int resultCode) {
		super(new DiameterMessage(new DiameterAnswer((DiameterRequest) acr.msg.getMessage(), (long) resultCode)));
		for (int code : new int[] { 263, 480, 485 }) {
			Avp avp = acr.msg.getAvp(code);
			if (avp != null) {
				msg.add(code == 263 ? 0 : msg.getAvps().size(), new Avp(avp));
			}
		}
	}

	/** A received ACA. */
	SCAPAca(DiameterMessage msg) {
		super(msg);
	}

	/** -1 when the answer has no Result-Code. */
	public int getResultCode() throws AvpDataException {
		Avp avp = msg.getAvp(268);
		return avp == null ? -1 : avp.getAsInt();
	}

	public void setResultCode(int resultCode) {
		put(268, 0).setData(resultCode);
	}

	public int getResultReasonCode() throws AvpDataException {
		return required(900, VENDOR).getAsInt();
	}

	public void setResultReasonCode(int code) {
		put(900, VENDOR).setData(code);
	}

	public int getFinalUnitIndication() throws AvpDataException {
		return required(601, VENDOR).getAsInt();
	}

	public void setFinalUnitIndication(int indication) {
		put(601, VENDOR).setData(indication);
	}

	public List<Unit> getGrantedServiceUnitList() throws AvpDataException {
		Avp[] avps = msg.getAvps(602, VENDOR);
		if (avps == null) {
			throw new AvpDataException("No Granted-Service-Unit AVP found");
		}
		List<Unit> units = new ArrayList<Unit>();
		for (Avp avp : avps) {
			units.add(Unit.from(avp));
		}
		return units;
	}

	public void setGrantedServiceUnitList(List<Unit> units) {
		msg.removeAll(602, VENDOR);
		for (Unit unit : units) {
			msg.add(unit.getAsAvp(602));
		}
	}

	public CostInformation getCostInformation() throws AvpDataException {
		double cost = 0;
		int currency = -1;
		for (Avp sub : required(604, VENDOR).getDataAsGroup()) {
			if (sub.getAvpCode() == 603) {
				cost = sub.getAsDouble();
			} else if (sub.getAvpCode() == 544) {
				currency = sub.getAsInt();
			}
		}
		return new CostInformation(cost, currency);
	}

	public void setCostInformation(CostInformation cost) {
		put(604, VENDOR).setData(group(avp(603, VENDOR, cost.getCost()), avp(544, VENDOR, cost.getCurrencyCode())));
	}

	/** The Used-Amount AVP (806), or null. */
	public Avp getUsedAmountAvp() throws AvpDataException {
		return required(806, VENDOR);
	}

	public void setUsedAmount(double value, int currencyCode) {
		put(806, VENDOR).setData(amount(value, currencyCode));
	}

	/** The Deducted-Amount AVP (807), or null. */
	public Avp getDeductedAmountAvp() throws AvpDataException {
		return required(807, VENDOR);
	}

	public void setDeductedAmount(double value, int currencyCode) {
		put(807, VENDOR).setData(amount(value, currencyCode));
	}

	private static List<Avp> amount(double value, int currencyCode) {
		return group(new UnitValue(value).getAsAvp(), currencyCode > -1 ? avp(544, VENDOR, currencyCode) : null);
	}
}
