/*
 * Holds the one-byte message type field, encoded from decimal text in a map and checked against
 * the message types listed in GTPConstants.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPHeaderMessageType extends GTPBaseAttribute {
	public static final String ATTRIBUTE_NAME = "GTPHeaderMessageType";

	public GTPHeaderMessageType() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPHeaderMessageType_Length);
	}

	@Override
	public void validate() throws GTPValidationException {
		if(value.length > getMaxLength() ) {
			throw new GTPValidationException(getName() + "greater than expected length", GTPConstants.DISCARD_MESSAGE);
		}
		//TODO: revisit this code
		int messageType = getIntValue();
		// The empty branch is the pass case, and only the nine listed types get through.
		// getIntValue reads the byte unsigned, so 240 and 241 match even though they are negative
		// as Java bytes; anything else, such as 8, raises DISCARD_MESSAGE.
		if (messageType == GTPConstants.GTPHeaderMessageType_EchoRequest 
			|| messageType == GTPConstants.GTPHeaderMessageType_EchoResponse
			||messageType == GTPConstants.GTPHeaderMessageType_VersionNotSupported
			|| messageType == GTPConstants.GTPHeaderMessageType_NodeAliveRequest
			|| messageType == GTPConstants.GTPHeaderMessageType_NodeAliveResponse
			|| messageType == GTPConstants.GTPHeaderMessageType_RedirectionRequest
			|| messageType == GTPConstants.GTPHeaderMessageType_RedirectionResponse
			|| messageType == GTPConstants.GTPHeaderMessageType_DataTransferRequest
			|| messageType == GTPConstants.GTPHeaderMessageType_DataTransferResponse) {
			
		} else {
			throw new GTPValidationException(getName() + "Version value different than expected", GTPConstants.DISCARD_MESSAGE);
		}
	}
	
	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		if(input.containsKey(getName())) {
			// Decimal text such as "241" becomes the single byte 0xF1; larger numbers keep only
			// their low byte, e.g. "257" gives {1}.
			int messageType = Integer.valueOf((String) input.get(getName()));
			value = GTPUtil.convertIntToByteArray(messageType, getMaxLength());
			return value.length;
		} else {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
	}

}
