/*
 * Defines a mandatory element of two attributes, a type then a restart counter, with no length
 * attribute or dependent link; populateValues and encode handle them in that order.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPEchoIE;
import cmg.protocols.gtpp.gtpattributes.GTPEchoRestartCounter;

/**
 * This class represents GTPRecovery Information element. <br>
 * This comprises of GTPRecoveryIE & GTPRestartCounter.
 *
 */
public class GTPRecoveryIE extends AbstractGTPInformationElement{
	public static final int IE_Value = 14;
	public static final String IE_NAME = "GTPRecoveryIE";
	@Override
	protected void init() {
		attributeMap.put("GTPRecoveryIE", new GTPEchoIE());
		GTPEchoRestartCounter gtpEchoRestartCounter = new GTPEchoRestartCounter();
		attributeMap.put("GTPRestartCounter",gtpEchoRestartCounter);
	}

	@Override
	public boolean isMandatory() {
		return true;
	}

}
