package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ProxyInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class encapsulates the {@link DiameterMessage} class and provides a way
 * of reading and setting the attributes inside this message. This class also
 * provides a base to be used through inheritance from which common attributes
 * between the sub classes in the SCAP package can be used.
 */
public class SCAPCommand {

    // Diameter Message encapsulated by this class
    protected final DiameterMessage msg;

    // ///////////////////////////////////////
    // Various Avp objects. Cached to be able to
    // modify existing avps instead of adding new
    // ones to a message
    // ///////////////////////////////////////
    private Avp acctInterimIntervalAvp = null;

    private Avp acctMultiSessionIdAvp = null;

    private Avp acctRadiusSessionIdAvp = null;

    private Avp acctRecordNumberAvp = null;

    private Avp acctRecordTypeAvp = null;

    private Avp acctSubSessionIdAvp = null;

    private Avp originHostIdAvp = null;

    private Avp originRealmAvp = null;

    private Avp originStateIdAvp = null;

    private Avp sessionIdAvp = null;

    private Avp subscriptionIdAvp = null;

    private Avp userNameAvp = null;

    private Avp vendSpecApplIdAvp = null;

    // ////////////////////////////////////////
    // Error fields
    // ////////////////////////////////////////

    protected int verifyResultCodeM = 2001;

    /**
     * Filled with Failed-AVP (code 279) entries by the check methods below. verifyCommon replaces
     * this list with a new one, so a reference taken before a verification no longer sees later
     * entries.
     */
    protected LinkedList<Avp> failedAvpsM = new LinkedList<Avp>();

    /**
     * Constructor. Initializes the class with the diameter message passed in as
     * argument.
     */
    protected SCAPCommand(DiameterMessage msg) {
        // No copy is made. Every setter changes this message object directly.
        this.msg = msg;
    }

    /**
     * Returns the value of the Accounting-Interim-Interval AVP. If the
     * Accounting-Interim-Interval AVP is not found a -1 value is returned.
     * 
     * @return The Accounting-Interim-Interval AVP as an int
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public int getAccountingInterimInterval() throws AvpDataException {
        try {
            // A missing AVP gives -1 rather than an exception. Any failure while decoding the
            // value is rethrown as AvpDataException carrying the original exception text. The
            // getters below follow the same pattern, with null as the sentinel for string values.
            Avp avp = this.msg.getAvp(482);
            return avp == null ? -1 : avp.getAsInt();
        } catch (NullPointerException e) {
            throw new AvpDataException(
                    "No Accounting-Interim-Interval AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Accounting-MultiSession-Id AVP. If no
     * Accounting-MultiSession-Id AVP was found a null value is returned.
     * 
     * @return The Accounting-MultiSession-Id AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getAccountingMultiSessionId() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(50);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Accounting-MultiSession-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Accounting-RADIUS-Session-Id AVP. If no
     * Accounting-RADIUS-Session-Id AVP was found a null value is returned.
     * 
     * @return The Accounting-RADIUS-Session-Id AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getAccountingRADIUSSessionId() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(44);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Accounting-RADIUS-Session-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Accounting-Record-Number AVP as an int. If no
     * Accounting-Record-Number AVP was found a -1 value is returned.
     * 
     * @return The Accounting-Record-Number AVP as an int
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public int getAccountingRecordNumber() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(485);
            return avp == null ? -1 : avp.getAsInt();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Accounting-Record-Number AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Accounting-Record-Type AVP as an int. If no
     * Accounting-Record-Type AVP was found a -1 value is returned.
     * 
     * @return The Accounting-Record-Type AVP as an int
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public int getAccountingRecordType() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(480);
            return avp == null ? -1 : avp.getAsInt();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Accounting-Record-Type AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Accounting-Subsession-Id AVP as an long. If no
     * Accounting-Subsession-Id AVP was found a -1 value is returned.
     * 
     * @return The Accounting-Subsession-Id AVP as a long
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public long getAccountingSubSessionId() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(287);
            return avp == null ? -1L : avp.getAsLong();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Accounting-Subsession-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the {@link DiameterMessage} class which contains all AVPs, headers
     * etc.
     * 
     * @return The {@link DiameterMessage} class encapsulated in this class
     */
    public DiameterMessage getDiameterMessage() {
        return this.msg;
    }

    /**
     * Gets the value of the Origin-Host AVP. If no Origin-Host AVP was found a
     * null value is returned.
     * 
     * @return The Origin-Host AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getOriginHostId() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(264);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Origin-Host-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Origin-Realm AVP. If no Origin-Realm AVP was found a
     * null value is returned.
     * 
     * @return The Origin-Realm AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getOriginRealm() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(296);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Origin-Realm AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Returns the value of the Origin-State-Id as an int. If the
     * Origin-State-Id AVP is not found an AvpDataException is thrown.
     * 
     * @exception AvpDataException
     *                If no Origin-State-Id AVP was found or if some other
     *                problems deriving from the {@link Avp} class occured
     */
    public int getOriginStateId() throws AvpDataException {
        try {
            // Unlike the other getters this one has no sentinel value. A missing AVP makes getAvp
            // return null, and the resulting NullPointerException is rethrown as AvpDataException.
            return msg.getAvp(278).getAsInt();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Origin-State-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Proxy-Info AVP. If no Proxy-Info AVPs are found a
     * null value is returned.
     * 
     * @return A list of {@link ProxyInfo} objects consisting of the values of
     *         the Proxy-Info AVPs
     * @exception AvpDataException
     *                If no Proxy-Info AVPs were found or if some other problems
     *                deriving from the {@link Avp} class occured
     */
    public List<Avp> getProxyInfoList() throws AvpDataException {
        Avp[] pxyInfoAvps;

        try {
            pxyInfoAvps = this.msg.getAvps(284);
        } catch (NullPointerException e) {
            throw new AvpDataException("No Proxy-Info Avps found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }

        // Null is returned only when getAvps gives null. An empty array yields an empty list.
        if (pxyInfoAvps == null)
            return null;

        // Although the list is declared as List<Avp>, its elements are ProxyInfo objects. Callers
        // must cast them, as setProxyInfoList does, and the list can be passed straight back to
        // that method.
        LinkedList<Avp> pxyInfoList = new LinkedList<Avp>();

        for (int i = 0; i < pxyInfoAvps.length; i++) {
            Iterator<Avp> subIter = pxyInfoAvps[i].getDataAsGroup().iterator();
            // These defaults are kept when a Proxy-Info lacks a Proxy-Host or Proxy-State sub AVP.
            // If a sub AVP repeats, the last one wins.
            String pxyHost = "";
            byte[] pxyState = null;

            while (subIter.hasNext()) {
                Avp avp = subIter.next();
                switch (avp.getAvpCode()) {
                case 33:
                    pxyState = avp.getData();
                    break;
                case 280:
                    pxyHost = avp.getAsUTF8String();
                    break;
                default:
                    break;
                }
            }

            ProxyInfo pxyInfoItem = new ProxyInfo(pxyHost, pxyState);
            // The list holds ProxyInfo items despite its declared element type
            ((LinkedList) pxyInfoList).add(pxyInfoItem);
        }

        return pxyInfoList;
    }

    /**
     * Gets the Session-Id AVP. If there was no Session-Id AVP a null value will
     * be returned.
     * 
     * @return The Session-Id AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getSessionId() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(263);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Session-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }

    }

    /**
     * Gets the value of the Subscription-Id AVP.
     * 
     * @return A SubscriptionId object with values constructed from the Subscr-
     *         Data and Subscr-Type AVP:s
     * @exception AvpDataException
     *                If no Subscription-Id AVP was found, if one of its sub
     *                AVPs is missing or if some other problems deriving from
     *                the {@link Avp} class occured
     */
    public SubscriptionId getSubscriptionId() throws AvpDataException {
        Object[] subAvps;

        try {
            // Retrieve all the embedded AVPs
            subAvps = this.msg.getAvp(553).getDataAsGroup().toArray();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Subscription-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }

        // In order to distinct the Subscr-Data AVP from Subscr-Type AVP
        // a switch-statement is used. There must always be a Subscr-Type AVP
        // and a Subscr-Data AVP.
        if (subAvps.length < 2)
            throw new AvpDataException("A Sub AVP in the Subscription-Id AVP is missing");

        String subscrData = "";
        int subscType = -1;

        // Only the first two embedded AVPs are examined, in either order, and any third one is
        // ignored. An unknown code leaves that value at its default ("" or -1). Two of the same
        // code leave the other one at its default: two Subscr-Data AVPs give type -1 and the
        // second one's data.
        switch (((Avp) subAvps[0]).getAvpCode()) {
        case 554:
            subscrData = ((Avp) subAvps[0]).getAsUTF8String();
            break;
        case 555:
            subscType = ((Avp) subAvps[0]).getAsInt();
            break;
        }

        switch (((Avp) subAvps[1]).getAvpCode()) {
        case 554:
            subscrData = ((Avp) subAvps[1]).getAsUTF8String();
            break;
        case 555:
            subscType = ((Avp) subAvps[1]).getAsInt();
            break;
        }

        return new SubscriptionId(subscrData, subscType);
    }

    /**
     * Gets the value of the User-Name AVP. If no User-Name AVP was found a null
     * value is returned.
     * 
     * @return The User-Name AVP as UTF-8 String
     * @exception AvpDataException
     *                If some problems deriving from the {@link Avp} class
     *                occured
     */
    public String getUserName() throws AvpDataException {
        try {
            Avp avp = this.msg.getAvp(1);
            return avp == null ? null : avp.getAsUTF8String();
        } catch (NullPointerException e) {
            throw new AvpDataException("No User-Name AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
    }

    /**
     * Gets the value of the Vendor-Specific-Application-Id AVP. This is a grouped AVP
     * so the values are read from the embedded sub AVPs.
     * 
     * @return A ApplicationId object with values constructed from the
     *         embedded sub AVPs
     * @exception AvpDataException
     *                If no Vendor-Specific-Application-Id AVPs was found or if
     *                some other problems deriving from the {@link Avp} class
     *                occured
     */
    public ApplicationId getVendorSpecificApplicationId()
            throws AvpDataException {
        List<Avp> vsaIdList;

        try {
            // First retrieve the Vendor-Specific-Application-Id
            vsaIdList = this.msg.getAvp(260).getDataAsGroup();
        } catch (NullPointerException e) {
            throw new AvpDataException("No Vendor-Specific-Application-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }

        // Default values
        int vendorID = 0x00000000;
        int authID = 0x00000000;
        int acctID = 0x00000000;

        // A repeated sub AVP overwrites the earlier value, and an absent one stays 0.
        for (Avp tmpAvp : vsaIdList) {
            switch (tmpAvp.getAvpCode()) {
            case 258:
                authID = tmpAvp.getAsInt();
                break;
            case 259:
                acctID = tmpAvp.getAsInt();
                break;
            case 266:
                vendorID = tmpAvp.getAsInt();
                break;
            default:
                break;
            }
        }

        // ApplicationId takes vendor, acct and auth in that order, which differs from the order
        // the codes are matched above.
        return new ApplicationId(vendorID, acctID, authID);
    }

    /**
     * Returns default value. To be overridden by together with
     * {@link verifyCommon()} by each sub-class.
     * 
     */
    protected int getVerifyResultCode() {
        // Returns the fixed 2001 regardless of what verifyResultCodeM or failedAvpsM hold.
        return 2001;
    }


    // ////////////////////////////////////////////
    // The actual set-methods follow now
    // ////////////////////////////////////////////

    /**
     * Removes the Accounting-Interim-Interval AVP
     */
    public void removeAccountingInterimInterval() {
        this.msg.removeAll(482, 0);
        this.acctInterimIntervalAvp = null;
    }

    /**
     * Sets the Accounting-Interim-Interval AVP.
     * 
     * @param acctInterimInterval
     *            The new Accounting-Interim-Interval to be used
     */
    public void setAccountingInterimInterval(int acctInterimInterval) {
        // The AVP is looked up or created only on the first call, and later calls write into the
        // cached object. Removal must therefore go through removeAccountingInterimInterval, which
        // clears the cache; otherwise a later set would change an AVP that is no longer in the
        // message. The same rule holds for every cached setter below.
        if (acctInterimIntervalAvp == null) {
            // First try to get an Accounting-Interim-Interval AVP
            Avp tmpAvp = this.msg.getAvp(482);
            if (tmpAvp != null) {
                // The avp was found
                this.acctInterimIntervalAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctInterimIntervalAvp = new Avp(482);
                this.msg.add(acctInterimIntervalAvp);
            }
        }

        // Set interim interval to use and recompute message length
        this.acctInterimIntervalAvp.setData(acctInterimInterval);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Accounting-MultiSession-Id AVP
     */
    public void removeAccountingMultiSessionId() {
        this.msg.removeAll(50, 0);
        this.acctMultiSessionIdAvp = null;
    }

    /**
     * Sets the Accounting-MultiSession-Id AVP.
     * 
     * @param acctMultiSessionId
     *            The new Accounting-MultiSession-Id to be used
     */
    public void setAccountingMultiSessionId(String acctMultiSessionId) {
        if (acctMultiSessionIdAvp == null) {
            // First try to get an Accounting-MultiSession-Id AVP
            Avp tmpAvp = this.msg.getAvp(50);
            if (tmpAvp != null) {
                // The avp was found
                this.acctMultiSessionIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctMultiSessionIdAvp = new Avp(50);
                this.msg.add(acctMultiSessionIdAvp);
            }
        }

        // Set multi session id to use and recompute message length
        this.acctMultiSessionIdAvp.setData(acctMultiSessionId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Accounting-RADIUS-Session-Id AVP
     */
    public void removeAccountingRADIUSSessionId() {
        this.msg.removeAll(44, 0);
        this.acctRadiusSessionIdAvp = null;
    }

    /**
     * Sets the Accounting-RADIUS-Session-Id AVP.
     * 
     * @param radiusSessionId
     *            The new Accounting-RADIUS-Session-Id to be used
     */
    public void setAccountingRADIUSSessionId(String radiusSessionId) {
        if (acctRadiusSessionIdAvp == null) {
            // First try to get an Accounting-RADIUS-Session-Id AVP
            Avp tmpAvp = this.msg.getAvp(44);
            if (tmpAvp != null) {
                // The avp was found
                this.acctRadiusSessionIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctRadiusSessionIdAvp = new Avp(44);
                this.msg.add(acctRadiusSessionIdAvp);
            }
        }

        // Set session id to use and recompute message length
        this.acctRadiusSessionIdAvp.setData(radiusSessionId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Accounting-Record-Number AVP
     */
    public void removeAccountingRecordNumber() {
        this.msg.removeAll(485, 0);
        this.acctRecordNumberAvp = null;
    }

    /**
     * Sets the Accounting-Record-Number AVP.
     * 
     * @param acctRecNum
     *            The new Accounting-Record-Number to be used
     */
    public void setAccountingRecordNumber(int acctRecNum) {
        if (acctRecordNumberAvp == null) {
            // First try to get an Accounting-Record-Number AVP
            Avp tmpAvp = this.msg.getAvp(485);
            if (tmpAvp != null) {
                // The avp was found
                this.acctRecordNumberAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctRecordNumberAvp = new Avp(485);
                this.msg.add(acctRecordNumberAvp);
            }
        }

        // Set record number to use and recompute message length
        this.acctRecordNumberAvp.setData(acctRecNum);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Accounting-Record-Type AVP
     */
    public void removeAccountingRecordType() {
        this.msg.removeAll(480, 0);
        this.acctRecordTypeAvp = null;
    }

    /**
     * Sets the Accounting-Record-Type AVP.
     * 
     * @param acctRecType
     *            The new Accounting-Record-Type to be used
     */
    public void setAccountingRecordType(int acctRecType) {
        if (acctRecordTypeAvp == null) {
            // First try to get an Accounting-Record-Type AVP
            Avp tmpAvp = this.msg.getAvp(480);
            if (tmpAvp != null) {
                // The avp was found
                this.acctRecordTypeAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctRecordTypeAvp = new Avp(480);
                this.msg.add(acctRecordTypeAvp);
            }
        }

        // Set record type to use and recompute message length
        this.acctRecordTypeAvp.setData(acctRecType);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Accounting-Subsession-Id AVP
     */
    public void removeAccountingSubSessionId() {
        this.msg.removeAll(287, 0);
        this.acctSubSessionIdAvp = null;
    }

    /**
     * Sets the Accounting-Subsession-Id AVP.
     * 
     * @param subSessId
     *            The new Accounting-Subsession-Id to be used
     */
    public void setAccountingSubSessionId(long subSessId) {
        if (acctSubSessionIdAvp == null) {
            // First try to get an Accounting-SubSession-Id AVP
            Avp tmpAvp = this.msg.getAvp(287);
            if (tmpAvp != null) {
                // The avp was found
                this.acctSubSessionIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.acctSubSessionIdAvp = new Avp(287);
                this.msg.add(acctSubSessionIdAvp);
            }
        }

        // Set sub session id to use and recompute message length
        this.acctSubSessionIdAvp.setData(subSessId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Origin-Host-Id AVP
     */
    public void removeOriginHostId() {
        this.msg.removeAll(264, 0);
        this.originHostIdAvp = null;
    }

    /**
     * Sets the Origin-Host AVP.
     * 
     * @param originHostId
     *            The new Origin-Host-Id to be used
     */
    public void setOriginHostId(String originHostId) {
        // Only the two Origin string setters turn null into an empty string. The other string
        // setters pass the value to setData unchanged.
        if (originHostId == null)
            originHostId = new String("");

        if (originHostIdAvp == null) {
            // First try to get an Origin-Host AVP
            Avp tmpAvp = this.msg.getAvp(264);
            if (tmpAvp != null) {
                // The avp was found
                this.originHostIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.originHostIdAvp = new Avp(264);
                this.msg.add(originHostIdAvp);
            }
        }

        // Set host id to use and recompute message length
        this.originHostIdAvp.setData(originHostId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Origin-Realm AVP
     */
    public void removeOriginRealm() {
        this.msg.removeAll(296, 0);
        this.originRealmAvp = null;
    }

    /**
     * Sets the Origin-Realm AVP.
     * 
     * @param originRealm
     *            The new Origin-Realm to be used
     */
    public void setOriginRealm(String originRealm) {
        if (originRealm == null)
            originRealm = new String("");

        if (originRealmAvp == null) {
            // First try to get an Origin-Realm AVP
            Avp tmpAvp = this.msg.getAvp(296);
            if (tmpAvp != null) {
                // The avp was found
                this.originRealmAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.originRealmAvp = new Avp(296);
                this.msg.add(originRealmAvp);
            }
        }

        // Set realm to use and recompute message length
        this.originRealmAvp.setData(originRealm);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Origin-StateId AVP
     */
    public void removeOriginStateId() {
        this.msg.removeAll(278, 0);
        this.originStateIdAvp = null;
    }

    /**
     * Sets the Origin-State-Id AVP.
     * 
     * @param originStateId
     *            The new Origin-State-Id to be used. When the parameter cannot
     *            be parsed as an integer no value change is done.
     */
    public void setOriginStateId(String originStateId) {
        // Silently drop wrong originStateId value
        try {
            // Integer.parseInt throws NumberFormatException for null as well. Null, blank and
            // out-of-range text such as "12a" or "2147483648" all leave the AVP unchanged.
            setOriginStateId(Integer.parseInt(originStateId));
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Sets the Origin-State-Id AVP.
     * 
     * @param originStateId
     *            The new Origin-State-Id to be used
     */
    public void setOriginStateId(int originStateId) {
        if (originStateIdAvp == null) {
            // First try to get an Origin-State-Id AVP
            Avp tmpAvp = this.msg.getAvp(278);
            if (tmpAvp != null) {
                // The avp was found
                this.originStateIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.originStateIdAvp = new Avp(278);
                this.msg.add(originStateIdAvp);
            }
        }

        // Set state id to use and recompute message length
        this.originStateIdAvp.setData(originStateId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes all Proxy-Info AVPs
     */
    public void removeProxyInfo() {
        this.msg.removeAll(284, 0);
    }

    /**
     * Adds a Proxy-Info AVP.
     * 
     * @param pxyInfo
     *            The new Proxy-Info that should be added to the current AVP
     *            list
     */
    public void addProxyInfo(ProxyInfo pxyInfo) {
        // The host id
        Avp pxyHostAvp = new Avp(280);
        pxyHostAvp.setData(pxyInfo.getHostId());

        // The state
        Avp pxyStateAvp = new Avp(33);
        pxyStateAvp.setData(pxyInfo.getStateAsBytes());

        // The Proxy-Info AVP
        Avp pxyInfoAvp = new Avp(284);
        // The host sub AVP is placed before the state sub AVP. getProxyInfoList matches sub AVPs
        // by code, so it reads them in either order.
        LinkedList<Avp> subAvps = new LinkedList<Avp>();
        subAvps.add(pxyHostAvp);
        subAvps.add(pxyStateAvp);

        pxyInfoAvp.setData(subAvps);
        this.msg.add(pxyInfoAvp);
    }

    /**
     * Sets the Proxy-Info AVP. Note that all any Proxy-Info AVPs set with
     * {@link addProxyInfo} will be removed prior to setting the new ones.
     * 
     * @param pxyInfo
     *            The list with new Proxy-Info instances to be used
     */
    public void setProxyInfoList(List<Avp> pxyInfo) {
        // First remove all exisiting AVPs
        this.msg.removeAll(284, 0);

        // Now add the new ones
        Iterator<Avp> iter = pxyInfo.iterator();
        while (iter.hasNext()) {
            // Every element must be a ProxyInfo. A real Avp element throws ClassCastException, and
            // a null list throws NullPointerException. In both cases this happens after the
            // existing Proxy-Info AVPs have already been removed.
            ProxyInfo pxyInfoItem = (ProxyInfo) iter.next();
            // The host id
            Avp pxyHostAvp = new Avp(280);
            pxyHostAvp.setData(pxyInfoItem.getHostId());

            // The state
            Avp pxyStateAvp = new Avp(33);
            pxyStateAvp.setData(pxyInfoItem.getState());

            // The Proxy-Info AVP
            Avp pxyInfoAvp = new Avp(284);
            LinkedList<Avp> subAvps = new LinkedList<Avp>();
            subAvps.add(pxyHostAvp);
            subAvps.add(pxyStateAvp);

            pxyInfoAvp.setData(subAvps);
            this.msg.add(pxyInfoAvp);
        }
    }

    /**
     * Removes the Session-Id AVP
     */
    public void removeSessionId() {
        this.msg.removeAll(263, 0);
        this.sessionIdAvp = null;
    }

    /**
     * Sets the Session-Id AVP.
     * 
     * @param sessionId
     *            The new Session-Id to be used
     */
    public void setSessionId(String sessionId) {
        // Looked up with vendor id 0, so only a base Session-Id matches. A newly created one is
        // inserted ahead of every other AVP, while an existing one keeps its position.
        if (sessionIdAvp == null) {
            // First try to get a Session-Id AVP
            Avp tmpAvp = this.msg.getAvp(263, 0);
            if (tmpAvp != null) {
                // The avp was found
                this.sessionIdAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.sessionIdAvp = new Avp(263);
                // the Session-Id AVP must be at first position
                this.msg.add(0, sessionIdAvp);
            }
        }

        // Set session id to use and recompute message length
        this.sessionIdAvp.setData(sessionId);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Subscription-Id AVP
     */
    public void removeSubscriptionId() {
        // Uses the same 0xc1 vendor id as the lookup in setSubscriptionId.
        this.msg.removeAll(553, 0xc1);
        this.subscriptionIdAvp = null;
    }

    /**
     * Sets the Subscription-Id AVP.
     * 
     * @param subscrId
     *            The new Subscription-Id to be used
     */
    public void setSubscriptionId(SubscriptionId subscrId) {
        // Get the subscription-id if present to later be able to modify it
        // instead of creating a new one
        if (subscriptionIdAvp == null) {
            // The second getAvp argument is the vendor id, as checkForMandatoryAvp shows. A
            // Subscription-Id with any vendor id other than 0xc1 (193) is not reused, and a new
            // one is added next to it.
            Avp tmpAvp = this.msg.getAvp(553, 0xc1);
            if (tmpAvp != null) {
                // the avp was found
                this.subscriptionIdAvp = tmpAvp;
            } else {
                this.subscriptionIdAvp = new Avp(553, 0xc1);
                this.msg.add(subscriptionIdAvp);
            }
        }

        // Add the embedded Sub-Scr-Data AVP
        Avp subscrIdData = new Avp(554, 0xc1);
        subscrIdData.setData(subscrId.getData());

        // Add the embedded Sub-Scr-Type AVP
        Avp subscrIdType = new Avp(555, 0xc1);
        subscrIdType.setData(subscrId.getType());

        // Construct the sub avp list
        LinkedList<Avp> tmpList = new LinkedList<Avp>();
        // Type is written before Data. getSubscriptionId accepts either order.
        tmpList.add(subscrIdType);
        tmpList.add(subscrIdData);

        // The group's content is set from a freshly built list on every call, so the sub AVPs are
        // not appended to any existing ones.
        this.subscriptionIdAvp.setData(tmpList);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the User-Name AVP
     */
    public void removeUserName() {
        this.msg.removeAll(1, 0);
        this.userNameAvp = null;
    }

    /**
     * Sets the User-Name AVP.
     * 
     * @param usrName
     *            The new User-Name to be used
     */
    public void setUserName(String usrName) {
        if (userNameAvp == null) {
            // First try to get a User-Name AVP
            Avp tmpAvp = this.msg.getAvp(1);
            if (tmpAvp != null) {
                // The avp was found
                this.userNameAvp = tmpAvp;
            } else {
                // Not found, create a new one
                this.userNameAvp = new Avp(1);
                this.msg.add(userNameAvp);
            }
        }

        // Set user name to use and recompute message length
        this.userNameAvp.setData(usrName);
        this.msg.recomputeMessageLength();
    }

    /**
     * Removes the Vendor-Specific-Application-Id AVP
     */
    public void removeVendorSpecificApplicationId() {
        this.msg.removeAll(260, 0);
        this.vendSpecApplIdAvp = null;
    }

    /**
     * Sets the Vendor-Specific-Application-Id AVP.
     * 
     * @param vsaId
     *            The new Vendor-Specific-Application-Id to be used
     */
    public void setVendorSpecificApplicationId(ApplicationId vsaId) {
        // Get the Vendor-Specific-Application-Id if present to later be able
        // to modify it instead of creating a new one
        if (vendSpecApplIdAvp == null) {
            Avp tmpAvp = this.msg.getAvp(260);
            if (tmpAvp != null) {
                // the avp was found
                this.vendSpecApplIdAvp = tmpAvp;
            } else {
                this.vendSpecApplIdAvp = new Avp(260);
                this.msg.add(vendSpecApplIdAvp);
            }
        }

        LinkedList<Avp> subAvps = new LinkedList<Avp>();

        // Add the embedded Vendor-Id AVP
        Avp vendId = new Avp(266);
        // Vendor-Id is always written, even when it is 0.
        vendId.setData(vsaId.getVendorId());
        subAvps.add(vendId);

        // Add the embedded Auth-Application-Id AVP. Only if it was given though
        if (vsaId.getAuthApplId() > 0) {
            // A zero or negative id counts as not given, and no sub AVP is written for it. Reading
            // it back then yields 0 from the default in getVendorSpecificApplicationId.
            Avp authApplicationId = new Avp(258);
            authApplicationId.setData(vsaId.getAuthApplId());
            subAvps.add(authApplicationId);
        }

        // Add the embedded Acct-Application-Id AVP. Only if it was given though
        if (vsaId.getAcctApplId() > 0) {
            Avp acctApplicationId = new Avp(259);
            acctApplicationId.setData(vsaId.getAcctApplId());
            subAvps.add(acctApplicationId);
        }

        this.vendSpecApplIdAvp.setData(subAvps);
        this.msg.recomputeMessageLength();
    }

    @Override
    public String toString() {
        Iterator<Avp> iter = this.msg.iterator();
        String str = new String("");

        // Convert the header fields first
        str += "Command Code    =" + this.msg.getCommandCode() + "\n";
        str += "End-To-End-Id   =" + Integer.toString(this.msg.getEndId()) + "\n";
        // This line shows the Vendor-Id AVP value from getVendorId, not a header field.
        str += "Vendor-Id       =" + Integer.toString(getVendorId()) + "\n";
        str += "Hop-Byte-Hop-Id =" + Integer.toString(this.msg.getHopId()) + "\n";
        str += "Length          =" + Integer.toString(this.msg.getMessageLength()) + "\n";

        // Now convert each AVP
        str += "\nAvps:\n";
        while (iter.hasNext()) {
            Avp avp = iter.next();
            // Append the avp with just a newline
            str += avp.toString() + "\n";
        }

        return str;
    }

    /**
     * Returns the Vendor-Id AVP
     * 
     * @return The Vendor-Id AVP as an integer
     */
    public int getVendorId() {
        Avp vid = this.msg.getAvp(266);

        try {
            // Reads a top-level Vendor-Id AVP, not the one embedded in
            // Vendor-Specific-Application-Id. The result is 0 when the AVP is missing or
            // unreadable.
            return vid == null ? 0 : vid.getAsInt();
        } catch (AvpDataException e) {
            return 0;
        }
    }

    //
    // METHODS BELOW FOR DERIVING CLASSES TO USE
    //

    protected void verifyCommon() {
        // Both error fields are reset on every call, so verifying the same command twice keeps no
        // Failed-AVP entries or failure code from the earlier run.
        this.verifyResultCodeM = 2001;
        this.failedAvpsM = new LinkedList<Avp>();

        // Check the mandatory AVPs for existence and that they have the
        // mandatory bit set.

        // Accounting-Record-Number
        checkForMandatoryAvp(485, 0);

        // Accounting-Record-Type
        checkForMandatoryAvp(480, 0);

        // Origin-Host
        checkForMandatoryAvp(264, 0);

        // Origin-Realm
        checkForMandatoryAvp(296, 0);

        // Session-Id
        checkForMandatoryAvp(263, 0);

        // Now go through the rest that isn't mandatory but which could be set
        // so that the rules of SCAP says that they shouldn't.
        Avp anAvp = null;
        Iterator<Avp> iter = this.msg.iterator();
        while (iter.hasNext()) {
            anAvp = iter.next();

            switch (anAvp.getAvpCode()) {
            // Accounting-Sub-Session-Id
            case 287:
                // Any top-level Accounting-Sub-Session-Id sets 5013 whatever its value, and no
                // Failed-AVP entry is recorded for it.
                this.verifyResultCodeM = 5013;
                break;
            // Accounting-Interim-Interval
            case 482:
                // The value must fit in 4 bytes, the size of a 32-bit integer. A longer payload
                // sets 5004 and adds the whole AVP, wrapped in a Failed-AVP.
                if (anAvp.getDataLength() > 4) {
                    this.failedAvpsM.add(createFailedAvp(anAvp));
                    this.verifyResultCodeM = 5004;
                }
                break;
            default:
                break;
            }
        }
    }

    protected void checkForMandatoryAvp(int avpCode, int vendorId) {
        // Each failing check overwrites verifyResultCodeM, so only the last failure is reported.
        // For example, Origin-Host without the M-bit gives 5017, but a missing Session-Id checked
        // afterwards turns it into 5005.
        Avp anAvp = this.msg.getAvp(avpCode, vendorId);
        if (anAvp == null) {
            this.verifyResultCodeM = 5005;
        } else {
            // If the AVP exists, it must have the M-Bit set.
            if (anAvp.getMBit() != true) {
                this.verifyResultCodeM = 5017;
                Avp failAvp = new Avp(279);
                failAvp.setData(anAvp);
                this.failedAvpsM.add(failAvp);
            }
        }
    }

    protected void checkSCAPAvp(Avp anAvp) {
        boolean isErrouneous = false;

        // 193 is 0xc1, the vendor id used for Subscription-Id and its sub AVPs. A different vendor
        // id or a cleared M-bit, or both, gives one Failed-AVP entry.
        if (anAvp.getVendorId() != 193) {
            isErrouneous = true;
        }
        if (anAvp.getMBit() != true) {
            isErrouneous = true;
        }

        // Only a Failed-AVP entry is appended and verifyResultCodeM is left as it is, so the
        // caller sets any matching result code itself.
        if (isErrouneous) {
            Avp fAvp;
            fAvp = new Avp(279);
            fAvp.setData(anAvp);
            failedAvpsM.add(fAvp);
        }
    }

    /**
     * Creates a Failed-AVP AVP wrapping the given erroneous AVP.
     */
    private Avp createFailedAvp(Avp errouneousAvp) {
        Avp failedAvp;

        failedAvp = new Avp(279);
        // A null argument still yields a Failed-AVP, just with no data set.
        if (errouneousAvp != null) {
            failedAvp.setData(errouneousAvp.getCompleteAvp());
        }

        return failedAvp;
    }

}
