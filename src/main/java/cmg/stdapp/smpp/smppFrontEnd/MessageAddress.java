package cmg.stdapp.smpp.smppFrontEnd;

import ie.ncl.msg.Address;
import ie.ncl.sms.gsm.TypeOfAddress;

/**
 * An address of a received message with its type of number and numbering plan, read from its
 * "sms.TypeOfAddress" attribute (0 when it has none). Its text is the number.
 */
public class MessageAddress {

	private final Address address;

	public MessageAddress(Address address) {
		this.address = address;
	}

	private TypeOfAddress getTypeOfAddress() {
		return (TypeOfAddress) address.getAttribute("sms.TypeOfAddress");
	}

	public int getTON() {
		return getTypeOfAddress() == null ? 0 : getTypeOfAddress().getTON();
	}

	public int getNPI() {
		return getTypeOfAddress() == null ? 0 : getTypeOfAddress().getNPI();
	}

	@Override
	public String toString() {
		return address.toString();
	}
}
