package ericsson.services.mms.common.pips.interfaces;

import ericsson.services.mms.common.pips.exceptions.PipsException;

import java.util.Map;

/**
 * This service interface provides methods to the Charging Interface
 * for Check, Charge and Refund requests. Pips charging service API
 * implementing classes must support these methods.
 *
 *
 */
public interface ChargingService {

	/**
	 * Check request to determine whether the subscriber is allowed to use the
	 * requested service at the requested location.
	 * 
	 * @param subscriberid subscriber identifier
	 * @param serviceid service identifier.
	 * @param sessionid session identifier
	 * @param location
	 * @param authorisationcode
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException if anything occurs during the check session.
	 */
	public PipsResult check(String subscriberid, String serviceid,
			String sessionid, String location, String authorisationcode)
			throws PipsException;

	/**
	 * Check request to determine whether the subscriber is allowed to use the
	 * requested service at the requested location. This method
	 * allows for an unlimited number of subscriber knowledge triplets to be
	 * passed to the PIPS module. It is up to the PIPS implementation to
	 * determine which properties to use and how they are validated.
	 * 
	 * @param subscriberid
	 *            subscriber identifier
	 * @param serviceid
	 *            service identifier
	 * @param sessionid
	 *            session identifier
	 * @param location
	 * @param authorisationcode
	 * @param pipsmodulespecificinfo
	 *            Map used for passing SubscriberKnowledgeTriplets from clients
	 *            to PIPS Modules
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException
	 *             if anything occurs during the check session.
	 */
	public PipsResult check(String subscriberid, String serviceid,
			String sessionid, String location, Map pipsmodulespecificinfo,
			String authorisationcode) throws PipsException;

	/**
	 * Usage of resources (e.g. credit units).
	 * 
	 * @param subscriberid subscriber identifier
	 * @param serviceid service identifier
	 * @param sessionid session identifier
	 * @param units unit allocated/destroyed.
	 * @param authorisationcode
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException if anything occurs during the charge session.
	 */
	public PipsResult charge(String subscriberid, String serviceid,
			String sessionid, String units, String authorisationcode)
			throws PipsException;

	/**
	 * Usage of resources (e.g. credit units). This method allows
	 * for an unlimited number of subscriber knowledge triplets to be passed to
	 * the PIPS module. It is up to the PIPS implementation to determine which
	 * properties to use and how they are validated.
	 * 
	 * @param subscriberid
	 *            subscriber identifier
	 * @param serviceid
	 *            service identifier
	 * @param sessionid
	 *            session identifier
	 * @param units
	 *            unit allocated/destroyed.
	 * @param pipsmodulespecificinfo
	 *            Map used for passing SubscriberKnowledgeTriplets from clients
	 *            to PIPS Modules
	 * @param authorisationcode
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException
	 *             if anything occurs during the charge session.
	 */
	public PipsResult charge(String subscriberid, String serviceid,
			String sessionid, String units, Map pipsmodulespecificinfo,
			String authorisationcode) throws PipsException;

	/**
	 * Increase of resources (e.g. credit units).
	 * 
	 * @param subscriberid subscriber identifier
	 * @param serviceid service identifier
	 * @param sessionid session identifier
	 * @param units unit allocated/destroyed.
	 * @param authorisationcode
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException if anything occurs during the refund session.
	 */
	public PipsResult refund(String subscriberid, String serviceid,
			String sessionid, String units, String authorisationcode)
			throws PipsException;

	/**
	 * Increase of resources (e.g. credit units). This method
	 * allows for an unlimited number of subscriber knowledge triplets to be
	 * passed to the PIPS module. It is up to the PIPS implementation to
	 * determine which properties to use and how they are validated.
	 * 
	 * @param subscriberid
	 *            subscriber identifier
	 * @param serviceid
	 *            service identifier
	 * @param sessionid
	 *            session identifier
	 * @param units
	 *            unit allocated/destroyed.
	 * @param pipsmodulespecificinfo
	 *            Map used for passing SubscriberKnowledgeTriplets from clients
	 *            to PIPS Modules
	 * @param authorisationcode
	 * @return PipsResult containing the status and a description of the status
	 * @throws PipsException
	 *             if anything occurs during the refund session.
	 */
	public PipsResult refund(String subscriberid, String serviceid,
			String sessionid, String units, Map pipsmodulespecificinfo,
			String authorisationcode) throws PipsException;

}
