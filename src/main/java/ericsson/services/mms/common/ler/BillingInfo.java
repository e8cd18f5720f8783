package ericsson.services.mms.common.ler;

/**
 * This class represents the information collected from logging a billing entry.
 * It holds the following information for a billing:
 * <ul>
 * <li>LER Client ID</li>
 * <li>Message Type</li>
 * <li>Message Size</li>
 * <li>MSISDN</li>
 * <li>Message Status</li>
 * <li>Billing ID Code</li>
 * <li>Extended Text Message</li>
 * </ul>
 */
public class BillingInfo extends LogInfo {
    /**
     * Version number in element form
     */
    private String VERSION = "<emxver>" + "<ln>LER Business Package</ln>"
            + "<vl>__EMX_EMBEDDED_VERSION_LABEL__</vl>"
            + "<iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv>"
            + "</emxver>";

    /**
     * These placeholders are used only by the default constructor. Setters may later store any
     * value, null included.
     */
    private static final String INVALID_MESSAGE_TYPE = "No_Message";

    private static final int INVALID_MESSAGE_SIZE = 0;

    private static final String INVALID_MSISDN = "0990990999";

    private static final String INVALID_MESSAGE_STATUS = "No_Message_Status";

    private static final String INVALID_BILLING_ID = "No_Billing_ID";

    /**
     * Not the name printed by toString. That comes from LogInfo.name, which stays null until
     * setName is called.
     */
    String myName = "BILLINGINFO";

    static final long serialVersionUID = -8533933554430889967L;

    // The message type (e.g., text, voicemail, etc.)
    private String msgType;

    // The message size in bytes
    private int msgSize;

    // The MSISDN of the subscriber that initiated the event
    private String phoneNum;

    // The message status (complete, incomplete, etc.)
    private String msgStatus;

    // The billing ID code associated with an event/service
    private String billingID;

    /**
     * The default constructor sets the values for BillingInfo to their default
     * values.
     */
    public BillingInfo() {
        // The literal "WARN" is the same string as AlarmInfo.ALARM_WARN.
        this("WARN", INVALID_MESSAGE_TYPE, INVALID_MESSAGE_SIZE,
                INVALID_MSISDN, INVALID_MESSAGE_STATUS,
                INVALID_BILLING_ID, "");
    }

    /**
     * This constructor creates a BillingInfo with the given values.
     *
     * @param billingPriority
     *            A String whose value represents the priority of the logged
     *            billing.
     * @param messageType
     *            A String whose value represents a description of the type of
     *            message that was sent.
     * @param messageSize
     *            An int value representing the size of the message.
     * @param MSISDN
     *            A String whose value represents the MSISDN of the subscriber
     *            that initiated the event.
     * @param messageStatus
     *            A String whose value represents the status of the message.
     * @param billingID
     *            A String whose value represents the Billing ID. The
     *            interpretation of this value depends on the LER Client.
     * @param message
     *            A message associated with the billing.
     */
    public BillingInfo(final String billingPriority, final String messageType,
            final int messageSize, final String MSISDN,
            final String messageStatus, final String billingID, final String message) {
        // Also stamps the creation time.
        super(billingPriority, message);

        // Stored as given. No argument is checked for null, even where the docs ask for non-null;
        // a null prints as "null" in toString.
        msgType = messageType;
        msgSize = messageSize;
        phoneNum = MSISDN;
        msgStatus = messageStatus;
        this.billingID = billingID;

    }


    /**
     * From LogInfo.java get the version for the class
     *
     * @return VERSION
     */
    String getVersion() {
        return VERSION;
    }

    /**
     * The setMessageType method sets the type of message (e.g. voicemail).
     * Should not contain a null value.
     *
     * @param type
     *            A String whose value represents a description of the type of
     *            message that was sent.
     */
    public void setMessageType(final String type) {
        msgType = type;
    }

    /**
     * The getMessageType method returns the message type.
     *
     * @return A String whose value represents a description of the type of
     *         message that was sent.
     */
    public String getMessageType() {
        return msgType;
    }

    /**
     * The setMessageSize method sets the size of the message.
     *
     * @param size
     *            An int value representing the size of the message.
     */
    public void setMessageSize(final int size) {
        // Any int is accepted, including negative values. The default is 0.
        msgSize = size;
    }

    /**
     * The getMessageSize method returns the size of the message.
     *
     * @return An int value representing the size of the message.
     */
    public int getMessageSize() {
        return msgSize;
    }

    /**
     * The setMSISDN method sets the MSISDN for the subscriber that initiated
     * the event.
     *
     * @param number
     *            A String whose value represents the MSISDN of the subscriber
     *            that initiated the event. The must be treated as opaque data.
     *            The format is dependent upon the production environment.
     *            It should not contain a null value
     */
    public void setMSISDN(final String number) {
        phoneNum = number;
    }

    /**
     * The getMSISDN method returns the MSISDN for the subscriber that initiated
     * the event.
     *
     * @return A String whose value represents the MSISDN of the subscriber that
     *         initiated the event. The must be treated as opaque data. The
     *         format is dependent upon the production environment.
     */
    public String getMSISDN() {
        return phoneNum;
    }

    /**
     * The setMessageStatus method sets the message status (completed,
     * incomplete, etc.)
     *
     * @param status
     *            A String whose value represents the status of the message.
     *            The must be treated as opaque data. The format is dependent upon
     *            the production environment. It should not contain a null
     *            value.
     */
    public void setMessageStatus(final String status) {
        msgStatus = status;
    }

    /**
     * The getMessageStatus method returns the message status (completed,
     * incomplete, etc.)
     *
     * @return A String whose value represents the status of the message. The
     *         must be treated as opaque data. The format is dependent upon the
     *         production environment.
     */
    public String getMessageStatus() {
        return msgStatus;
    }

    /**
     * The setBillingID method sets the Billing ID for the event.
     *
     * @param id
     *            A String whose value represents the Billing ID The
     *            interpretation of this value depends on the LER Client. The
     *            must be treated as opaque data. The format is dependent upon
     *            the production environment. It should not contain a null
     *            value.
     */
    public void setBillingID(final String id) {
        billingID = id;
    }

    /**
     * The getBillingID method returns the Billing ID for the event.
     *
     * @return A String whose value represents the Billing ID The interpretation
     *         of this value depends on the LER Client. The must be treated as
     *         opaque data. The format is dependent upon the production
     *         environment.
     */
    public String getBillingID() {
        return billingID;
    }
    
    /**
     * Appends five fields in constructor order, each ending in '~'. A default instance gives
     * null#WARN##<time>~No_Message~0~0990990999~No_Message_Status~No_Billing_ID~. A value
     * containing '~' or '#' shifts the fields for anyone splitting the record.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder(super.toString());
        
        buffer.append(msgType);
        buffer.append("~");
        buffer.append(msgSize);
        buffer.append("~");
        buffer.append(phoneNum);
        buffer.append("~");
        buffer.append(msgStatus);
        buffer.append("~");
        buffer.append(billingID);
        buffer.append("~");
        
        return buffer.toString();        
        
    }
}
