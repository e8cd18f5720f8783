package cmg.protocols.gtp.requests;

/**
 * The body of a data transfer request, in the format of the payload handler that built it. The
 * input parts are the received bytes and the output parts the encoded response.
 */
public interface GTPPayLoad
{
	String getName();

	byte[] getInputHeaderBytes();

	byte[] getInputProtocolBytes();

	byte[] getInputPacket();

	byte[] getOutputHeaderBytes();

	byte[] getOutputProtocolBytes();

	byte[] getOutputPacket();
}
