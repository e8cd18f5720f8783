/*
 * Defines a redirect packet type whose static init assigns no attribute models, so both getters
 * return the static fields as they stand, and nothing in this class sets them.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;

import java.util.List;

public class GTPRedirectPacket  extends GTPPacketBase {

	private static List<GTPAttribute> requestModel;
	private static List<GTPAttribute> responseModel;

	static {
		init();
	}

	@Override
	public GTPPacketBase getInstance(byte[] input)
			throws GTPValidationException {
		// Parsing delegates to GTPPacketBase.prepareInstance, which walks the request model
		// returned by getRequestAttributeModel.
		prepareInstance(input);
		return this;
	}

	public GTPRedirectPacket() {
		super();
	}

	protected GTPRedirectPacket(byte[] input) throws GTPValidationException {
		super(input);
	}

	protected static void init() {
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
