package org.telvivex.www.wsdl.parlayx.payment.reserve_volume_charging.v2_0._interface;

/**
 * Remote interface for volume-based charging. reserveVolume returns the reservationIdentifier that
 * reserveAdditionalVolume, chargeReservation and releaseReservation then take. getAmount only
 * prices a volume and reserves nothing. Volumes are long values, and the implementation rejects
 * zero or negative ones. Every method can fail with RemoteException, PolicyException or
 * ServiceException. Callers must treat a ServiceException carrying a backend error code as a
 * normal outcome of any call.
 */
public interface ReserveVolumeCharging extends java.rmi.Remote {

    /**
     * This method retrieves the charged amount, as a converted value
     * of the potential <code>volume</code> of data if it was to be
     * available, as indicated by this Services Capability feature capability.
     */
    public java.math.BigDecimal getAmount(org.apache.axis.types.URI endUserIdentifier, long volume, org.telvivex.www.schema.parlayx.payment.v2_0.Property[] parameters) throws java.rmi.RemoteException, org.telvivex.www.schema.parlayx.common.v2_0.PolicyException, org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;

    /**
     * The service makes a volume based reservation of an amount of
     * a charge corresponding to the indicated /volume/ of
     * a future Chargeable Transaction (generally data volume) planned
     * between the indicated /provider/ and /subscriber/. The service
     * returns an opaque /reservationIdentifier/ that can later be
     * used to either confirm or release the identified /reservation/.
     */
    public java.lang.String reserveVolume(org.apache.axis.types.URI endUserIdentifier, long volume, java.lang.String billingText) throws java.rmi.RemoteException, org.telvivex.www.schema.parlayx.common.v2_0.PolicyException, org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;

    /**
     * The service adds a volume based reservation of an amount to
     * an existing reservation of an amount of a charge corresponding
     * to the indicated /volume/ of a future Chargeable Transaction
     * (generally data volume). The added reservation remains associated
     * with the identified /reservationIdentifier/ previosuly created
     * in the /reserveVolume/ operation.
     */
    public void reserveAdditionalVolume(java.lang.String reservationIdentifier, long volume, java.lang.String billingText) throws java.rmi.RemoteException, org.telvivex.www.schema.parlayx.common.v2_0.PolicyException, org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;

    /**
     * The service asks for the final reported amount to be charged
     * to the identified subscriber against the previously /reserveVolume/
     * indicated /reservationIdentifier/ and releasing any remaining
     * volume from the reservation. When the first charge for amount
     * is indicated to the service, this part of the charge is final
     * and cannot be reverted.
     */
    public void chargeReservation(java.lang.String reservationIdentifier, long volume, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.schema.parlayx.common.v2_0.PolicyException, org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;

    /**
     * The service is asked for confirmation on the release of any
     * remaining volume with the indicated /reservationIdentifier/
     * from the reservation of future amount of charge previously
     * reported by an invocation of reserveVolume using aReservedEvent.
     * This operation has no impact on the subscriber and is a lost
     * opportunity for the contributor/provider.
     */
    public void releaseReservation(java.lang.String reservationIdentifier) throws java.rmi.RemoteException, org.telvivex.www.schema.parlayx.common.v2_0.PolicyException, org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;
}
