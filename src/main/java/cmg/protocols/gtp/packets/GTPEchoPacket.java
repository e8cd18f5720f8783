/*
 * Describes the echo packet. Its request model is empty, and its response model holds the recovery
 * IE followed by the restart counter, both fetched once from GTPElementRepository in the static
 * initializer.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPElementRepository;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;

import java.util.ArrayList;
import java.util.List;

public class GTPEchoPacket  extends GTPPacketBase {

	
		private static List<GTPAttribute> requestModel;
		private static List<GTPAttribute> responseModel;
		
		static
		{
			init();
		}

		@Override
		public GTPPacketBase getInstance(byte[] input)
				throws GTPValidationException {
			prepareInstance(input);
			return this;
		}

		public GTPEchoPacket() {
			super();
		}

		protected GTPEchoPacket(byte[] input) throws GTPValidationException {
			super(input);
		}

		protected static void init() {

			// With an empty request model, parsing input yields no elements and validateIncoming
			// has nothing to check, whatever the input bytes are.
			requestModel = new ArrayList<GTPAttribute>();
			responseModel = new ArrayList<GTPAttribute>();
			// The recovery IE comes first, so its bytes come before the restart counter when the
			// reply is split and rebuilt.
			responseModel.add(GTPElementRepository.getAttribute("GTPRecoveryIE")); 
			responseModel.add(GTPElementRepository.getAttribute("GTPRestartCounter")); 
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
