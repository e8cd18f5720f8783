/*
 * Supplies the four-attribute GTP header layout: first byte, message type, length and sequence
 * number, in that order. GTPPacketBase uses it both to parse incoming bytes and to split outgoing
 * bytes.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPElementRepository;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;

import java.util.ArrayList;
import java.util.List;

public class GTPHeaderPacket extends GTPPacketBase

{

	private static List<GTPAttribute> requestModel;
	private static List<GTPAttribute> responseModel;

	static {
		init();
	}

	@Override
	public GTPPacketBase getInstance(byte[] input)
			throws GTPValidationException {
		// Parses into this instance and returns it; a validation failure propagates as
		// GTPValidationException.
		prepareInstance(input);
		return this;
	}

	protected GTPHeaderPacket(byte[] input) throws GTPValidationException {
		super(input);
	}

	public GTPHeaderPacket() {
		super();
	}

	protected static void init() {

		requestModel = new ArrayList<GTPAttribute>();
		requestModel.add(GTPElementRepository
				.getAttribute("GTPHeaderFirstByte"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPHeaderMessageType"));
		requestModel.add(GTPElementRepository.getAttribute("GTPHeaderLength"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPHeaderSequenceNumber"));
		// The request and response models are the same list object, so the header is parsed and
		// built with an identical layout, and any change to one shows in the other.
		responseModel = requestModel;

	}

	@Override
	public List<GTPAttribute> getRequestAttributeModel() {
		return requestModel;
	}

	@Override
	public List<GTPAttribute> getResponseAttributeModel() {
		return responseModel;
	}
}
