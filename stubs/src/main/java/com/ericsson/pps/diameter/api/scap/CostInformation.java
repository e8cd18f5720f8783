/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

/** A Cost-Information: Cost (603) and Currency-Code (544). */
public class CostInformation {
	private final double cost;
	private final int currencyCode;

	public CostInformation(double cost, int currencyCode) {
		this.cost = cost;
		this.currencyCode = currencyCode;
	}

	public double getCost() {
		return cost;
	}

	public int getCurrencyCode() {
		return currencyCode;
	}
}
