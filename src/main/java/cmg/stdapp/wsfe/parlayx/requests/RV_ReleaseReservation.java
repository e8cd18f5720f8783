package cmg.stdapp.wsfe.parlayx.requests;

/**
 * For operation ReleaseReservation - unlock previously reserved volume
 * 
 * 
 */
public class RV_ReleaseReservation extends ParlayXRequest {

    /**
     * ReleaseReservation operation
     * 
     * @param reservationIdentifierIn
     */
    public RV_ReleaseReservation(String reservationIdentifierIn) {
        // Carries only the reservation id. Code 11 differs from the 3 used by RA_Release.
        super();
        super.addParameter("ParlayX_ReservationID", reservationIdentifierIn);
        super.setOperation(11);
    }
}
