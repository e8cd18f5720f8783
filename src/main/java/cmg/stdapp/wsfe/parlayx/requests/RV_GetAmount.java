/*
 * Builds a request that carries an end-user identifier and a volume under operation code 7. The
 * URI form also copies the recognised rating properties into the parameter map. Neither
 * constructor sets billing text, so it keeps the base class default of an empty string.
 */
package cmg.stdapp.wsfe.parlayx.requests;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;
import org.telvivex.www.schema.parlayx.payment.v2_0.Property;

/**
 * For GetAmount operation (EndUserIdentifier and URI)
 * 
 *
 */
public class RV_GetAmount extends ParlayXRequest {

	/**
	 * GetAmount operation (EndUserIdentifier)
	 * 
	 * @param endUserIdentifierIn
	 * @param volumeIn
	 */
	public RV_GetAmount(EndUserIdentifier endUserIdentifierIn, long volumeIn) {
		super();
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Volume", volumeIn);
		super.setOperation(7);

	}

	/**
	 * GetAmount operation (URI)
	 * 
	 * @param endUserIdentifierIn
	 * @param volumeIn
	 * @param parameterIn
	 */
	public RV_GetAmount(URI endUserIdentifierIn, long volumeIn,
			Property[] parameterIn) {
		super();
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Volume", volumeIn);
		// With a null array, only the volume parameter is stored.
		if (null != parameterIn) {
			for (int i = 0; i < parameterIn.length; i++) {
				// Names are matched exactly, including case, and other names are ignored. A
				// repeated name overwrites the earlier value because the map keeps one value per
				// key, so unit=a followed by unit=b leaves b.
				if ("unit".equals(parameterIn[i].getName())) {
					super
							.addParameter(
									"ParlayX_Rating_Unit",
									parameterIn[i].getValue());
				}
				if ("operation".equals(parameterIn[i].getName())) {
					super
							.addParameter(
									"ParlayX_Rating_Operation",
									parameterIn[i].getValue());
				}
				if ("service".equals(parameterIn[i].getName())) {
					super
							.addParameter(
									"ParlayX_Rating_Service",
									parameterIn[i].getValue());
				}
				if ("contract".equals(parameterIn[i].getName())) {
					super
							.addParameter(
									"ParlayX_Rating_Contract",
									parameterIn[i].getValue());
				}
			}
		}
		super.setOperation(7);
	}

}
