package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.gsm.CommandPacket;

import java.util.Arrays;

/**
 * Builds the secured command packet that travels as a user data header element
 * (IEI_SECURITY_HEADER) ahead of the payload.
 */
public class SecureUserDataHeader extends CommandPacket
{

	public final static int IEI_SECURITY_HEADER = 0x70;

	
	private		int			mTar;


	private byte[]	mPayload;

	// The header is only carried in the first fragment of the message
	public SecureUserDataHeader(int aTAR, byte[] payload)
	{
		setOnlyInFirstFragment(true);
		setPreferredEncodingOrder(0xFF);

		// The payload is copied so later changes to the caller's array do not alter the packet.
		mPayload = new byte[payload.length];
		System.arraycopy(payload, 0, mPayload, 0, payload.length);
		mTar = aTAR;
	}




	public byte[] data()
	{
		final int CPL;
		int CHL;
		int PACKET_LENGTH;
		final byte[] tpdu;

		CHL = 13; // Command header length, without payload
		// CPL counts every byte after its own two bytes; a 10-byte payload gives CPL 24 in a
		// 26-byte array.
		CPL = CHL + mPayload.length + 1; // The total length of the packet,
											// including CHL

		PACKET_LENGTH = 16; // Without payload, including CHL and CPL as they
							// are part of the packet

		tpdu = new byte[PACKET_LENGTH + mPayload.length]; 
		// The final array holds the header followed by the payload

		Arrays.fill(tpdu, (byte) 0x00);

		// Setup the command packet header

		tpdu[0] = (byte) ((CPL >>> 8) & 255);
		tpdu[1] = (byte) (CPL & 255);
		tpdu[2] = (byte) CHL;
		tpdu[5] = (byte) '$';
		tpdu[6] = (byte) '$';
		// Only the low 24 bits of the TAR are sent, high byte first.
		tpdu[7] = (byte) ((mTar >>> 16) & 255);
		tpdu[8] = (byte) ((mTar >>> 8) & 255);
		tpdu[9] = (byte) (mTar & 255);

		//----------------------------------------------
		// Start adding the Payload
		//----------------------------------------------

System.arraycopy(mPayload, 0, tpdu, 16, mPayload.length);

		return tpdu;
	}
}
