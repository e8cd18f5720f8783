/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

/**
 * The command packet identifier (IEI 0x70, GSM 03.48) of a secured packet: an empty element in the
 * header, the packet itself being the user data.
 */
public class CommandPacket extends IE {

	public CommandPacket() {
		super(0x70, new byte[0]);
	}
}
