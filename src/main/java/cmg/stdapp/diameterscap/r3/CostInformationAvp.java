/*
 * Builds a grouped AVP with code 604 made of exactly two child AVPs, a cost followed by a currency
 * code. The constructor and both setters set the grouped data to a fresh two-element list built
 * from the current fields, so what the getters return matches what the grouped data holds.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.Arrays;

/**
 * The CostInformationAvp class describes the AVP Cost-Information
 * 
 * 
 */
public class CostInformationAvp extends Grouped {

	private static final long serialVersionUID = 6049439599247114011L;
	
	public static final int AVP_CODE = 604;
	
	private CostAvp costM;
	
	private CurrencyCodeAvp currencyCodeM;
	
	public CostInformationAvp(double cost, int currencyCode) {
		super(AVP_CODE, 193);
		costM = new CostAvp(cost);
		currencyCodeM = new CurrencyCodeAvp(currencyCode);
		super.setData(Arrays.asList(new Avp[]{costM, currencyCodeM}));
	}
	
	public CostAvp getCost() {
		return costM;
	}
	
	/**
	 * Swaps in a new CostAvp rather than changing the old one, so a CostAvp taken earlier from
	 * getCost keeps its old value.
	 */
	public void setCost(double cost) {
		costM = new CostAvp(cost);
		setData(Arrays.asList(new Avp[]{costM, currencyCodeM}));
	}
	
	public CurrencyCodeAvp getCurrencyCode() {
		return currencyCodeM;
	}
	
	public void setCurrencyCode(int currencyCode) {
		currencyCodeM  = new CurrencyCodeAvp(currencyCode);
		setData(Arrays.asList(new Avp[]{costM, currencyCodeM}));
	}
	
}
