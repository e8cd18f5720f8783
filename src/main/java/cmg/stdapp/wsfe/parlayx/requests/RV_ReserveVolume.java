package cmg.stdapp.wsfe.parlayx.requests;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For ReserveVolume operation - lock volume
 * 
 * 
 */
public class RV_ReserveVolume extends ParlayXRequest {

    /**
     * ReserveVolume operation (EndUserIdentifier)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     */
    public RV_ReserveVolume(EndUserIdentifier endUserIdentifierIn, long volumeIn, String billingTextIn) {
        // No reference code is added for a reservation, and the volume is boxed to a Long.
        super();
        super.setBillingText(billingTextIn);
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setOperation(8);

    }

    /**
     * ReserveVolume operation (URI)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     */
    public RV_ReserveVolume(URI endUserIdentifierIn, long volumeIn, String billingTextIn) {
        super();
        super.setBillingText(billingTextIn);
        // The URI overload sets end_user_id only; user_id stays null.
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setOperation(8);

    }
}
