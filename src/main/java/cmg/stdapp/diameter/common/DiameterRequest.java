/*
 * Wraps an incoming Diameter request for the runtime engine: it sorts the request into a request
 * signature and a session operation type, and builds session data from its AVPs. The constructor
 * first records whether the variant is vendor specific and then resolves the signature. Signature
 * resolution picks a lookup table from the command code and the Accounting-Record-Type or
 * CC-Request-Type AVP, and as a side effect stores the session operation type that every later
 * session data holder copies. Session and sub-session holders are built lazily and cached.
 * Sub-session IDs come from walking nested AVPs along definitions set from outside.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.processing.SubSessionEnabledRequest;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationException;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.stdapp.diameter.frontend.DiameterActivity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.DiameterRequestSignatures;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DiameterRequest extends AbstractRequest implements SubSessionEnabledRequest {

  private final ServiceInitiator ownerInitator;
  private final String mInitiatorActivityName;
  private final com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest myRequest;
  /**
   * Set only as a side effect of signature resolution, so it stays null until one of the table
   * lookups or the custom branch assigns it; session data holders copy whatever value it has when
   * they are built.
   */
  private SessionOperationType sessionOperationType = null;
  /**
   * Cached result of getSignatureMetaData; a null result is not cached, so resolution is tried
   * again on the next call.
   */
  private SignatureMetaData signature;
  private SessionDataHolder sessionDataHolder;
  /**
   * Cached sub-session holders, filled on the first call to getSubSessionData that finds at least
   * one sub-session ID.
   */
  private SessionDataHolder[] subSessionDataHolders;
  private final DiameterActivity.MessageHandler handler;
  private final DiameterVariant diameterVariant;
  /**
   * Levels of AVP codes and data types to walk for sub-session IDs; stays null until
   * setSubSessionDefinitions is called, and then no sub-sessions are reported.
   */
  private DiameterActivity.SubsessionDefinition[] subsessionDefinition;

  public final static int STR_COMMAND_CODE = 275;
  public final static int AAR_COMMAND_CODE = 265;
  public final static int CIR_COMMAND_CODE = 16777214;
  public final static int ACR_COMMAND_CODE = 271;
  public final static int CCR_COMMAND_CODE = 272;
  public final static int RAR_COMMAND_CODE = 258;
  public final static int ASR_COMMAND_CODE = 274;

  private final String EMPTY_STRING = "";

  public final static int ANY_COMMAND_CODE = 0;

  public final static int ORIGIN_HOST = 264;
  public final static int ORIGIN_REALM = 296;

  /**
   * Keyed by the Accounting-Record-Type value: 1 is event, 2 start, 3 interim and 4 stop, each
   * paired with the session operation type of the same key in the next map.
   */
  public static final Map<Integer, SignatureMetaData> signatureMetaDataForAcr = new HashMap<Integer, SignatureMetaData>();
  public static final Map<Integer, SessionOperationType> sessionOperationTypeForAcr;

  static {
    signatureMetaDataForAcr.put(new Integer(1), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_EVENT);
    signatureMetaDataForAcr.put(new Integer(2), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_START);
    signatureMetaDataForAcr.put(new Integer(3), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_INTERIM);
    signatureMetaDataForAcr.put(new Integer(4), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_STOP);

    sessionOperationTypeForAcr = new HashMap<Integer, SessionOperationType>();
    sessionOperationTypeForAcr.put(new Integer(1), SessionOperationType.EVENT);
    sessionOperationTypeForAcr.put(new Integer(2), SessionOperationType.BEGIN);
    sessionOperationTypeForAcr.put(new Integer(3), SessionOperationType.CONTINUE);
    sessionOperationTypeForAcr.put(new Integer(4), SessionOperationType.END);
  }

  /**
   * Keyed by the CC-Request-Type value, which numbers differently from the accounting table: 4 is
   * event and 1 to 3 are start, interim and stop, so a CCR with value 1 resolves to the start
   * signature and BEGIN.
   */
  public static final Map<Integer, SignatureMetaData> signatureMetaDataForCcrAndCir = new HashMap<Integer, SignatureMetaData>();
  public static final Map<Integer, SessionOperationType> sessionOperationTypeForCcrAndCir;

  static {
    signatureMetaDataForCcrAndCir.put(new Integer(4), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_EVENT);
    signatureMetaDataForCcrAndCir.put(new Integer(1), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_START);
    signatureMetaDataForCcrAndCir.put(new Integer(2), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_INTERIM);
    signatureMetaDataForCcrAndCir.put(new Integer(3), DiameterRequestSignatures.REQ_SIGNATURE_DIAM_STOP);

    sessionOperationTypeForCcrAndCir = new HashMap<Integer, SessionOperationType>();
    sessionOperationTypeForCcrAndCir.put(new Integer(4), SessionOperationType.EVENT);
    sessionOperationTypeForCcrAndCir.put(new Integer(1), SessionOperationType.BEGIN);
    sessionOperationTypeForCcrAndCir.put(new Integer(2), SessionOperationType.CONTINUE);
    sessionOperationTypeForCcrAndCir.put(new Integer(3), SessionOperationType.END);
  }

  /**
   * Keyed by command code; the entry for ANY_COMMAND_CODE matches only a request whose command
   * code is 0, and codes missing from this table fall through to the variant checks in
   * getOtherRequestSignature.
   */
  public static final Map<Integer, SignatureMetaData> signatureMetaDataForOtherRequests = new HashMap<Integer, SignatureMetaData>();
  public static final Map<Integer, SessionOperationType> sessionOperationTypeForOtherRequest;

  static {
    signatureMetaDataForOtherRequests.put(new Integer(STR_COMMAND_CODE), DiameterRequestSignatures.REQ_SIGNATURE_STR);
    signatureMetaDataForOtherRequests.put(new Integer(AAR_COMMAND_CODE), DiameterRequestSignatures.REQ_SIGNATURE_AAR);
    signatureMetaDataForOtherRequests.put(new Integer(RAR_COMMAND_CODE), DiameterRequestSignatures.REQ_SIGNATURE_RAR);
    signatureMetaDataForOtherRequests.put(new Integer(ASR_COMMAND_CODE), DiameterRequestSignatures.REQ_SIGNATURE_ASR);
    signatureMetaDataForOtherRequests.put(new Integer(ANY_COMMAND_CODE), DiameterRequestSignatures.REQ_SIGNATURE_ANY);

    sessionOperationTypeForOtherRequest = new HashMap<Integer, SessionOperationType>();
    sessionOperationTypeForOtherRequest.put(new Integer(STR_COMMAND_CODE), SessionOperationType.END);
    sessionOperationTypeForOtherRequest.put(new Integer(AAR_COMMAND_CODE), SessionOperationType.BEGIN_OR_CONTINUE);
    sessionOperationTypeForOtherRequest.put(new Integer(RAR_COMMAND_CODE), SessionOperationType.EVENT);
    sessionOperationTypeForOtherRequest.put(new Integer(ASR_COMMAND_CODE), SessionOperationType.EVENT);
    sessionOperationTypeForOtherRequest.put(new Integer(ANY_COMMAND_CODE), SessionOperationType.EVENT);
  }

  public DiameterRequest(com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request, ServiceInitiator initiator, String initiatorActivityName,
                         DiameterVariant variant) {
    // Leaves the handler null, so getHandler returns null for requests built this way.
    this(request, initiator, initiatorActivityName, null, variant);

  }

  public DiameterRequest(com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request, ServiceInitiator initiator, String initiatorActivityName,
                         DiameterActivity.MessageHandler handler) {
    // The variant is read from the handler, so handler must not be null here.
    this(request, initiator, initiatorActivityName, handler, handler.variant);
  }

  private DiameterRequest(com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request, ServiceInitiator initiator, String initiatorActivityName,
                          DiameterActivity.MessageHandler handler, DiameterVariant variant) {
    this.handler = handler;
    this.ownerInitator = initiator;
    this.myRequest = request;
    this.diameterVariant = variant;
    // Must run before the signature is resolved, because getSignatureMetaData branches on
    // isVendorSpecificVariant.
    checkVendorSpecificVariant();
    // Resolving here also sets sessionOperationType before any session data holder can be built
    // from it.
    this.signature = getSignatureMetaData();
    this.mInitiatorActivityName = initiatorActivityName;
    try {
      Avp originHostAvp = myRequest.getAvp(ORIGIN_HOST);
      // Without an Origin-Host AVP the constructor stops here and neInfo keeps its empty initial
      // value.
      if (originHostAvp == null)
        return;
      String originHostName = originHostAvp.getAsUTF8String().toString();

      // Takes the string form of the first peer address and drops its first character; neInfo
      // becomes "<address>#<origin host>".
      String ipAddress = myRequest.getDiameterMessage().getPeerInfo().getIpAddresses()[0].toString().substring(1);
      neInfo = ipAddress + '#' + originHostName;
    } catch (AvpDataException e) {
      e.printStackTrace();
    }
  }

  public DiameterActivity.MessageHandler getHandler() {
    return handler;
  }

  public Integer getIdentifier() {
    SignatureMetaData signatureMetaData = getSignatureMetaData();
    if (null != signatureMetaData) {
      return signatureMetaData.getIdentifier();
    } else {
      return Integer.valueOf(-1);
    }
  }

  public ServiceInitiator getInitiator() {
    return ownerInitator;
  }

  public Object getData() {
    return myRequest;
  }

  public SignatureMetaData getSignatureMetaData() {
    // For a non-vendor-specific variant the first branch is taken for every command code. The CCR
    // and CIR branches are therefore reached only for vendor-specific variants with those codes,
    // and anything else goes to the command code table.
    if (null == signature) {
      int commandCode = myRequest.getCommandCode();
      // AVP 480 is Accounting-Record-Type, AVP 416 is CC-Request-Type
      if (commandCode == DiameterRequest.ACR_COMMAND_CODE || isVendorSpecificVariant == false) {
        try {
          Avp avp = myRequest.getAvp(480);
          if (avp != null) {
            int accountingType = avp.getAsInt();
            signature = getACRRequestSignatureMetaData(accountingType);
          } else {
            // If neither AVP is present, getAvp returns null here, the call below throws, and the
            // catch falls back to the command code lookup.
            Avp acctRecordCode = myRequest.getAvp(416);
            int accountingType = acctRecordCode.getAsInt();
            signature = getCCRRequestSignatureMetaData(accountingType);
          }
        } catch (Exception e) {
          // Any failure while reading the record type falls back to classifying by command code.
          signature = getOtherRequestSignature(commandCode);
        }
      } else if (commandCode == DiameterRequest.CCR_COMMAND_CODE || isVendorSpecificVariant == false) {
        try {
          Avp avp = myRequest.getAvp(416);
          if (avp != null) {
            int accountingType = avp.getAsInt();
            signature = getCCRRequestSignatureMetaData(accountingType);
          } else {
            Avp acctApplId = myRequest.getAvp(480);
            int accountingType = acctApplId.getAsInt();
            signature = getACRRequestSignatureMetaData(accountingType);
          }
        } catch (Exception e) {
          // As in the ACR branch, a missing or unreadable AVP falls back to the command code
          // lookup.
          signature = getOtherRequestSignature(commandCode);
        }
      } else if (commandCode == DiameterRequest.CIR_COMMAND_CODE) {
        try {
          Avp avp = myRequest.getAvp(416);
          int accountingType = avp.getAsInt();
          signature = getCIRRequestSignatureMetaData(accountingType);
        } catch (Exception e) {
          // A CIR without a readable CC-Request-Type gets no signature, which makes getIdentifier
          // return -1 and leaves sessionOperationType unchanged.
          signature = null;
        }
      } else {
        signature = getOtherRequestSignature(commandCode);
      }
    }
    return signature;
  }

  private SignatureMetaData getCustomSignature(int commandCode) {
    SignatureMetaData signatureMetaData = null;
    // The record type AVP code and the start, interim, event and stop values all come from the
    // variant. The first value that matches wins, and null is returned when the AVP is absent or
    // matches none of them.
    Avp avp = myRequest.getAvp(diameterVariant.getDefaultRecordTypeAvp());
    if (avp == null)
      return signatureMetaData;
    try {
      int avpValueasInt = avp.getAsInt();
      if (avpValueasInt == diameterVariant.getStartRecordTypeValue()) {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_OTHER_INITIAL;
        sessionOperationType = SessionOperationType.BEGIN;
      } else if (avp.getAsInt() == diameterVariant.getInterimRecordTypeValue()) {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_OTHER_UPDATE;
        // An interim record may open a session as well as continue one, unlike the start record,
        // which maps to BEGIN.
        sessionOperationType = SessionOperationType.BEGIN_OR_CONTINUE;
      } else if (avp.getAsInt() == diameterVariant.getEventRecordTypeValue()) {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_OTHER_EVENT;
        sessionOperationType = SessionOperationType.EVENT;
      } else if (avp.getAsInt() == diameterVariant.getStopRecordTypeValue()) {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_OTHER_TERMINATE;
        sessionOperationType = SessionOperationType.END;
      }
    } catch (AvpDataException e) {
      e.printStackTrace();
    }
    return signatureMetaData;
  }

  private SignatureMetaData getOtherRequestSignature(int commandCode) {
    // A command code missing from the table gives a null operation type here. The later branches
    // replace it, except the custom branch, which may leave it null.
    sessionOperationType = sessionOperationTypeForOtherRequest.get(Integer.valueOf(commandCode));
    SignatureMetaData signatureMetaData = signatureMetaDataForOtherRequests.get(Integer.valueOf(commandCode));
    if (null == signatureMetaData) {
      // For a vendor-specific variant, the variant's own command code is classified by its record
      // type AVP, and any other unknown code becomes the ANY signature; a non-vendor variant gets
      // the generic other-event signature.
      if (commandCode == diameterVariant.getCommandCodeValue() && isVendorSpecificVariant == true) {
        signatureMetaData = getCustomSignature(commandCode);
      } else if (commandCode != diameterVariant.getCommandCodeValue() && isVendorSpecificVariant == true) {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_ANY;
        sessionOperationType = SessionOperationType.EVENT;
      } else {
        signatureMetaData = DiameterRequestSignatures.REQ_SIGNATURE_OTHER_EVENT;
        sessionOperationType = SessionOperationType.EVENT;
      }
    }
    return signatureMetaData;
  }

  private SignatureMetaData getACRRequestSignatureMetaData(int accountingType) {
    // An accounting type outside 1 to 4 yields null for both the operation type and the signature.
    sessionOperationType = sessionOperationTypeForAcr.get(Integer.valueOf(accountingType));
    return signatureMetaDataForAcr.get(Integer.valueOf(accountingType));
  }

  private SignatureMetaData getCCRRequestSignatureMetaData(int accountingType) {
    sessionOperationType = sessionOperationTypeForCcrAndCir.get(Integer.valueOf(accountingType));
    return signatureMetaDataForCcrAndCir.get(Integer.valueOf(accountingType));
  }

  private SignatureMetaData getCIRRequestSignatureMetaData(int accountingType) {
    // Uses the same tables as CCR, so CIR request types share the CCR numbering.
    sessionOperationType = sessionOperationTypeForCcrAndCir.get(Integer.valueOf(accountingType));
    return signatureMetaDataForCcrAndCir.get(Integer.valueOf(accountingType));
  }

  private String getRequestSessionID() {
    // AVP 263 is Session-Id
    Avp avp = myRequest.getAvp(263);
    if (null != avp) {
      // Reads the Session-Id as UTF-8; a missing or undecodable AVP yields a null session ID
      // instead of an exception.
      UTF8String sessionAVP = new UTF8String(avp);
      try {
        return sessionAVP.getValue();
      } catch (AvpDataException e) {
        return null;
      }
    }
    return null;
  }

  public SessionDataHolder getSessionData() {
    if (null == sessionDataHolder) {
      // The main holder is created once; later calls return it even if sessionOperationType has
      // changed since.
      sessionDataHolder = createSessionDataHolder(getRequestSessionID());
    }
    return sessionDataHolder;
  }

  private SessionDataHolder createSessionDataHolder(String sessionID) {
    int recordNumber;
    try {
      int avpCode = diameterVariant.getRecordNumberCode();
      // A missing record number AVP makes getAvp return null, and the resulting exception is
      // caught like a decoding error, giving -1.
      recordNumber = myRequest.getAvp(avpCode).getAsInt();
    } catch (Exception e1) {
      recordNumber = -1;
    }

    // Main and sub-session holders all copy the same operation type, command code and end-to-end
    // ID from this request.
    SessionDataHolder sessionDataHolder = new SessionDataHolder(sessionID, sessionOperationType, recordNumber);
    sessionDataHolder.setCommand(myRequest.getCommandCode());
    sessionDataHolder.setEndToEndId(myRequest.getDiameterMessage().getEndId());
    try {
      sessionDataHolder.setOriginHost(myRequest.getAvp(ORIGIN_HOST).getAsUTF8String());
    } catch (Exception e) {
      // Falls back to an empty origin host when the AVP is missing or unreadable.
      sessionDataHolder.setOriginHost(EMPTY_STRING);
    }
    return sessionDataHolder;
  }

  public SessionDataHolder[] getSubSessionData() throws SessionOperationException {
    if (subsessionDefinition == null)
      return new SessionDataHolder[0];

    if (subSessionDataHolders == null) {
      Vector<String> subSessionIds = new Vector<String>();
      // Extraction starts at level 0 with the request's top-level AVPs; an empty definitions array
      // would fail on the index read before the try in extractSubSessionIDs.
      extractSubSessionIDs(myRequest.getAvps(), subsessionDefinition, subSessionIds, 0);
      if (subSessionIds.size() == 0)
        return new SessionDataHolder[0];

      subSessionDataHolders = new SessionDataHolder[subSessionIds.size()];

      for (int i = 0; i < subSessionIds.size(); i++) {
        SessionDataHolder sessionDataHolder = createSessionDataHolder(subSessionIds.get(i));
        subSessionDataHolders[i] = sessionDataHolder;
      }
    }
    return subSessionDataHolders;
  }

  private void extractSubSessionIDs(List<Avp> avps, DiameterActivity.SubsessionDefinition[] subsessionAvpDefinitions, Vector<String> subSessionIds, int level)
      throws SessionOperationException {

    // Each level contributes one AVP code and data type. Every matching AVP at the current level
    // is processed in order, so two grouped AVPs that each hold one leaf AVP produce two IDs.
    Integer avpCode = subsessionAvpDefinitions[level].getSubSessionAVP();
    int avpType = subsessionAvpDefinitions[level].getSubSessionAVPDataType();
    try {
      for (Avp avp : avps) {
        if (avp.getAvpCode() == avpCode.intValue()) {
          if (level < subsessionAvpDefinitions.length - 1) {
            // data type 7 denotes a grouped AVP
            if (subsessionAvpDefinitions[level].getSubSessionAVPDataType() == 7) {
              extractSubSessionIDs(avp.getDataAsGroup(), subsessionAvpDefinitions, subSessionIds, level + 1);
            }
          } else {
            // At the last level the value is converted by the configured data type: type 3 is read
            // as an unsigned int, type 4 as an unsigned long, and types 0 and 10 as UTF-8 strings.
            switch (avpType) {
              case 3:
                subSessionIds.add(Long.toString(avp.getAsUint()));
                break;

              case 4:
                subSessionIds.add(avp.getAsUlong().toString());
                break;

              case 0:
                subSessionIds.add(avp.getAsUTF8String());
                break;

              case 10:
                subSessionIds.add(avp.getAsUTF8String());
                break;

              default:
                throw new SessionOperationException("Unsupported sub session-id data type: " + avpType);
            }
          }
        }
      }
    } catch (Exception e) {
      // Every failure, including the unsupported type thrown above, is rewrapped here with a
      // message that names the AVP code as not grouped, plus the original message.
      throw new SessionOperationException("Failed to extract sub-session ids.\nAvp with code '" + avpCode + "' is not grouped.\n" + e.getMessage());
    }
  }

  public void setSubSessionDefinitions(DiameterActivity.SubsessionDefinition[] subsessionDefinition) {
    // Holders already cached by getSubSessionData are not rebuilt after the definitions change.
    this.subsessionDefinition = subsessionDefinition;
  }

  private char separator = '-';

  public char getSeparatorChar() {
    return separator;
  }

  public void setSeparatorChar(char sep) {
    separator = sep;
  }

  public String getInitiatorActivityName() {
    return mInitiatorActivityName;
  }

  @Override
  public StringBuilder addProtocolSpecificInfo(StringBuilder bob) {
    // A null message is passed to the tracing helper when there is no wrapped request, before the
    // base class adds its own information.
    DiameterMessage msg = (myRequest != null) ? myRequest.getDiameterMessage() : null;
    TracingUtil.addDiameterInfo(bob, msg);
    return super.addProtocolSpecificInfo(bob);
  }

  private boolean isVendorSpecificVariant = false;

  private void checkVendorSpecificVariant() {
    if (diameterVariant instanceof VendorSpecificVariant) {
      isVendorSpecificVariant = true;
    } else {
      isVendorSpecificVariant = false;
    }
  }

  private String neInfo = "";

  /**
   * Returns the peer address and origin host of the request, or empty
   * information when the initiator is an asynchronous activity.
   */
  @Override
  public NetworkElementInfo getNetworkElementInfo() {
    // The check uses the runtime class, so subclasses of the asynchronous activity also get empty
    // information; ownerInitator must be non-null here.
    if (AbstractAsynchronousActivity.class.isAssignableFrom(ownerInitator.getClass()))
      return new NetworkElementInfoImpl(EMPTY_STRING);
    return new NetworkElementInfoImpl(neInfo);
  }

}
