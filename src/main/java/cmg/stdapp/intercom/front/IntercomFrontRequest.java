/*
 * Carries an intercom event through the processing engine as a request with a fixed signature and
 * no payload. Only the initiator, the activity name and the network element vary from one instance
 * to the next. The signature and session data are static and shared by all instances, and the
 * identifier is read from the signature.
 */
package cmg.stdapp.intercom.front;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

/**
 * The Class IntercomFrontRequest.
 */
public class IntercomFrontRequest extends AbstractRequest {

  /** The Constant REQ_SIGNATURE_INTERCOM. */
  public static final SignatureMetaData REQ_SIGNATURE_INTERCOM = new BasicRequestSignature(
      "Intercom request", "Intercom request. ", 100, 1, "Request");

  /** The owner initator. */
  private final ServiceInitiator ownerInitator;

  /** The initiator activity name. */
  private final String mInitiatorActivityName;

  /** The session data. */
  private static final SessionDataHolder sessionData = new SessionDataHolder(null,
      SessionOperationType.EVENT, 0);

  /** The network element. */
  private final String networkElement;

  /**
   * Instantiates a new intercom front request.
   *
   * @param initiator - the Service initiator.
   * @param initiatorActivityName - the name of the activity.
   * @param networkElement - the network element.
   */
  public IntercomFrontRequest(final ServiceInitiator initiator, final String initiatorActivityName,
      final String networkElement) {
    ownerInitator = initiator;
    mInitiatorActivityName = initiatorActivityName;
    this.networkElement = networkElement;
  }

  @Override
  public ServiceInitiator getInitiator() {
    return ownerInitator;
  }


  @Override
  public Integer getIdentifier() {
    // Delegates to the shared signature, so every instance reports the same identifier.
    return getSignatureMetaData().getIdentifier();
  }


  @Override
  public String getData() {
    // No request body is carried, so callers always get an empty string.
    return "";
  }


  @Override
  public SignatureMetaData getSignatureMetaData() {
    return REQ_SIGNATURE_INTERCOM;
  }


  @Override
  public SessionDataHolder getSessionData() {
    // The same static holder, with the event operation type, is returned for every request.
    return sessionData;
  }


  @Override
  public String getInitiatorActivityName() {
    return mInitiatorActivityName;
  }


  @Override
  public NetworkElementInfo getNetworkElementInfo() {
    // A null network element becomes an empty string, and a new info object is built on each call.
    final String networkElementInfo = networkElement == null ? "" : networkElement;
    return new NetworkElementInfoImpl(networkElementInfo);
  }
}
