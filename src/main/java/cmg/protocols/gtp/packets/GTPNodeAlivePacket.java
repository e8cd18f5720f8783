/*
 * Models the node-alive packet: incoming data is read as the node address IE, the address length
 * and the IPv4 address, in that order, while the response model stays empty.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPElementRepository;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;

import java.util.ArrayList;
import java.util.List;

public class GTPNodeAlivePacket extends GTPPacketBase {

	private static List<GTPAttribute> requestModel;
	private static List<GTPAttribute> responseModel;

	static {
		init();
	}

	@Override
	public GTPPacketBase getInstance(byte[] input)
			throws GTPValidationException {
		prepareInstance(input);
		return this;
	}

	protected GTPNodeAlivePacket(byte[] input) throws GTPValidationException {
		super(input);
	}

	protected static void init() {

		requestModel = new ArrayList<GTPAttribute>();
		// An empty response model means prepareOutput builds no outgoing elements, so
		// getOutputData returns a zero-length array whatever bytes are passed in.
		responseModel = new ArrayList<GTPAttribute>();
		requestModel.add(GTPElementRepository
				.getAttribute("GTPNodeAddressIE"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPIPADDRESSLENGTH"));
		requestModel.add(GTPElementRepository.getAttribute("GTPIPV4Address"));

	}

	public GTPNodeAlivePacket() {
		super();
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
