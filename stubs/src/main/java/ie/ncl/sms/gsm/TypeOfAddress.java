/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

/** Type of number and numbering plan of an address. */
public class TypeOfAddress {
	private final int ton;
	private final int npi;

	public TypeOfAddress(int ton, int npi) {
		this.ton = ton;
		this.npi = npi;
	}

	public int getTON() {
		return ton;
	}

	public int getNPI() {
		return npi;
	}
}
