package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;

/**
 * Restart counter of the Recovery IE; any value is accepted.
 */
public class GTPEchoRestartCounter extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPRestartCounter";

	public GTPEchoRestartCounter() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPEchoRestartCounter_Length);
	}

	public void validate() throws GTPValidationException {
	}
}
