/*
 * Holds what a bind granted a client: its system id, its wrapped address range, and whether it may
 * send, receive or both, derived from the bind command id. Equality and hashing use the id and the
 * two permission flags but not the address range.
 */
package cmg.protocols.smpp;

import cmg.protocols.smpp.exception.BindTypeNotSupportedException;

import com.logica.smpp.pdu.AddressRange;

public class SMSCSessionInfo {
	
	private String system_id;
	private BindAddressRange address_range;
	private boolean sendPermitted;
	private boolean receivePermitted;
	
	public SMSCSessionInfo(String system_id, AddressRange addressRange,int bindType) throws Exception {

		this.address_range = new BindAddressRange(addressRange.getAddressRange());
		this.system_id = system_id;
		// Command id 1 grants receive only, 2 send only and 9 both. Any other id throws, so no
		// instance exists with both flags false.
		switch (bindType) {
		case 1: // bind_receiver
			this.receivePermitted = true;
			break;
		case 2: // bind_transmitter
			this.sendPermitted = true;
			break;
		case 9: // bind_transceiver
			this.receivePermitted = true;
			this.sendPermitted = true;
			break;
		default:
			throw new BindTypeNotSupportedException("Bind Type not supported.");
		}
	}

	public String getSystemID() {
		return system_id;
	}

	public BindAddressRange getAddrRange() {
		return address_range;
	}

	public boolean isSendPermitted() {
		return sendPermitted;
	}

	public boolean isReceivePermitted() {
		return receivePermitted;
	}

	/**
	 * Leaves out address_range, matching equals, so infos with the same id and rights but
	 * different ranges are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (receivePermitted ? 1231 : 1237);
		result = prime * result + (sendPermitted ? 1231 : 1237);
		result = prime * result + ((system_id == null) ? 0 : system_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SMSCSessionInfo other = (SMSCSessionInfo) obj;
		if (receivePermitted != other.receivePermitted)
			return false;
		if (sendPermitted != other.sendPermitted)
			return false;
		if (system_id == null) {
			if (other.system_id != null)
				return false;
		} else if (!system_id.equals(other.system_id))
			return false;
		return true;
	}

}
