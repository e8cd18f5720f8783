/*
 * Builds a request that carries an end-user identifier and a volume under operation code 5. The
 * URI form also maps the unit, operation, service and contract properties to rating parameters.
 * Neither constructor sets billing text, so it stays empty.
 */
package cmg.stdapp.wsfe.parlayx.requests;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;
import org.telvivex.www.schema.parlayx.payment.v2_0.Property;

/**
 * 
 * For GetAmount operation (EndUserIdentifier and URI)
 * 
 */
public class VC_GetAmount extends ParlayXRequest {

    /**
     * GetAmount operation (EndUserIdentifier)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     */
    public VC_GetAmount(EndUserIdentifier endUserIdentifierIn, long volumeIn) {
        super();
        super.setEndUserIdentifier(endUserIdentifierIn);
        // The long volume is autoboxed to a Long before it goes into the map.
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setOperation(5);

    }

    /**
     * GetAmount operation (URI)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param parameterIn
     */
    public VC_GetAmount(URI endUserIdentifierIn, long volumeIn, Property[] parameterIn) {
        super();
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        // With a null array, only the volume parameter is stored.
        if (null != parameterIn) {
            for (int i = 0; i < parameterIn.length; i++) {

                // Each check is separate and matches the name exactly. Unknown names are dropped,
                // and a repeated name replaces the earlier value in the map.
                if ("unit".equals(parameterIn[i].getName())) {
                    super.addParameter("ParlayX_Rating_Unit", parameterIn[i].getValue());
                }

                if ("operation".equals(parameterIn[i].getName())) {
                    super.addParameter("ParlayX_Rating_Operation", parameterIn[i].getValue());
                }

                if ("service".equals(parameterIn[i].getName())) {
                    super.addParameter("ParlayX_Rating_Service", parameterIn[i].getValue());
                }

                if ("contract".equals(parameterIn[i].getName())) {
                    super.addParameter("ParlayX_Rating_Contract", parameterIn[i].getValue());
                }
            }
        }
        super.setOperation(5);
    }
}
