/*
 * Builds a request that adds volume to an existing reservation, putting the reservation id and the
 * volume, boxed as a Long, into the parameter map with operation code 9.
 */
package cmg.stdapp.wsfe.parlayx.requests;

/**
 * For ReserveAdditionalVolume operation
 * 
 * 
 */
public class RV_ReserveAdditionalVolume extends ParlayXRequest {

    /**
     * ReserveAdditionalVolume operation
     * 
     * @param reservationIDIn
     * @param volumeIn
     * @param billingTextIn
     */
    public RV_ReserveAdditionalVolume(String reservationIDIn, long volumeIn, String billingTextIn) {
        super();
        super.setBillingText(billingTextIn);
        super.addParameter("ParlayX_ReservationID", reservationIDIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setOperation(9);
    }

}
