/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** An SMPP address: type of number, numbering plan and the number (or range). */
public class Address {
	private final int ton;
	private final int npi;
	private final String msisdn;

	public Address(int ton, int npi, String msisdn) {
		this.ton = ton;
		this.npi = npi;
		this.msisdn = msisdn;
	}

	public Address(String msisdn, int ton, int npi) {
		this(ton, npi, msisdn);
	}

	/** A number of unknown type and numbering plan. */
	public Address(String msisdn) {
		this(0, 0, msisdn);
	}

	public int getTON() {
		return ton;
	}

	public int getNPI() {
		return npi;
	}

	public String getMsisdn() {
		return msisdn;
	}

	@Override
	public String toString() {
		return msisdn + " (" + ton + "," + npi + ")";
	}
}
