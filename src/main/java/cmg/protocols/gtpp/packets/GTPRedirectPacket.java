package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.gtpie.GTPPAddressOfRecommendedNodeIE;
import cmg.protocols.gtpp.gtpie.GTPPAlternativeAddressOfRecommendedNodeIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.gtpie.GTPPrivateExtensionIE;
import cmg.protocols.gtpp.gtpie.GTPRedirectionCauseTVIE;

/**
 * Body of a redirection request: the Cause IE, then up to two Address of Recommended Node IEs, the second being the alternative.
 */
public class GTPRedirectPacket extends GTPPacketBase {

	@Override
	protected void init() {
		// Insertion order is wire order.
		informationElementContainer.put(new GTPPIEKey(1, false), new GTPRedirectionCauseTVIE());
		informationElementContainer.put(new GTPPIEKey(254, false), new GTPPAddressOfRecommendedNodeIE());
		informationElementContainer.put(new GTPPIEKey(254, true), new GTPPAlternativeAddressOfRecommendedNodeIE());
		informationElementContainer.put(new GTPPIEKey(255, false), new GTPPrivateExtensionIE());
	}
}
