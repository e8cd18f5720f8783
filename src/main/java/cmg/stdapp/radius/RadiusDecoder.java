/*
 * Turns a received RADIUS Accounting-Request or Access-Request into a MapEvent of named
 * parameters, and prepares the matching response packet on the same RRPair. decodePacket chooses
 * the message rules and response code, then checks the request authenticator through
 * validateHeader. decodeAttributes then walks the packet attributes, and handleVendorAttribute
 * recurses into vendor and grouped attributes. The event being built lives in a field that
 * decodePacket sets before the attribute walk, so the steps share it and must run in that order.
 * Repeated attributes become name, name.1, name.2 and so on, plus a name_count parameter, which
 * the encoder reads back the same way.
 */
package cmg.stdapp.radius;

import cmg.protocols.radius.InvalidPacketException;
import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.protocols.radius.RadiusProtocol;
import cmg.protocols.radius.messages.AccessRequest;
import cmg.protocols.radius.messages.AccountingRequest;
import cmg.protocols.radius.messages.RadiusCodeRules;
import cmg.stdapp.radius.model.VendorAttribute;
import cmg.util.StringProcessing;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decodes a Radius request packet into a MapEvent, and
 * validates the request authenticator of the header.
 * Standard, extended and vendor specific attributes are added as event parameters.
 */
public class RadiusDecoder {
    /**
     * Switches authenticator checking; it defaults to true and is replaced by the constructor
     * argument in the full constructor. Access-Request packets are never checked, whatever this
     * holds.
     */
    private boolean raValidation = true;
    /**
     * Event for the packet being decoded. decodePacket creates a new one after the header check,
     * and decodeAttributes and handleVendorAttribute write into it, so it is replaced on every
     * packet.
     */
    private MapEvent event;
    /**
     * Digest handed to each response packet built here and to the request authenticator check in
     * validateHeader.
     */
    private MessageDigest md;
    /**
     * Vendor attribute definitions keyed as vendorId_type, for example vendor 42 type 7 gives the
     * key "42_7".
     */
    private Map<String, VendorAttribute> vendorDefinedAttributes;
    /**
     * Definitions for vendor-id-0 attribute types that have no entry in
     * RadiusProtocol.standardAttributes, keyed by the type number as a string.
     */
    private Map<String, VendorAttribute> standardDefinedAttributes;
    private RadiusCodeRules accountingRequest = new AccountingRequest();
    private RadiusCodeRules accessRequest = new AccessRequest();
    /**
     * True when no vendor definitions were given; decodeAttributes then skips every vendor
     * attribute without any lookup.
     */
    private boolean noVendorAttributes;
    private EventFactory eventFactory;
    private Logger myLogger;

    /**
     * Sets only the logger; every other field keeps its Java default, so the digest, event factory
     * and definition maps are null.
     */
    public RadiusDecoder(Logger logger) {
        myLogger = logger;
    }

    public RadiusDecoder(boolean raValidation, MessageDigest md, List<VendorAttribute> definedVSAs,
                         List<VendorAttribute> definedAVPs,
                         EventFactory theEventFactory, Logger logger) {
        myLogger = logger;
        noVendorAttributes = true;
        this.raValidation = raValidation;
        this.md = md;
        eventFactory = theEventFactory;

        vendorDefinedAttributes = new HashMap<>();
        for (int i = 0; i < definedVSAs.size(); i++) {
            VendorAttribute vendorAttribute = definedVSAs.get(i);
            // A later definition with the same vendor id and type replaces the earlier one in the
            // map.
            vendorDefinedAttributes.put(String.valueOf(vendorAttribute.getVendorId() + "_" + vendorAttribute.getType()),
                    vendorAttribute);
            // A single vendor definition is enough to turn on vendor attribute decoding.
            noVendorAttributes = false;
        }
        standardDefinedAttributes = new HashMap<>();
        for (int i = 0; i < definedAVPs.size(); i++) {
            VendorAttribute standardAttribute = definedAVPs.get(i);
            // Keyed by type alone because these definitions are only looked up for attributes with
            // vendor id 0.
            standardDefinedAttributes.put(String.valueOf(standardAttribute.getType()), standardAttribute);
        }
    }

    /**
     * Returns the filled event, or null when the code is unsupported, the authenticator check
     * fails or the attributes cannot be read. The response packet is set on rrpair before the
     * header check, so it exists even when null comes back for a bad header.
     */
    public MapEvent decodePacket(RRPair rrpair) {
        if (myLogger.isLoggable(Level.FINER)) {
            // An error while building the log text, such as a host that cannot be read, is only
            // logged and never stops decoding.
            try {
                myLogger.finer("Decodes packet from " + rrpair.getHost().getHostAddress() + ':' + rrpair.getPort());
            } catch (Exception e) {
                myLogger.finer(e.getMessage());
            }
        }
        RadiusCodeRules messageRules;
        // 4 = Accounting-Request, answered with code 5 (Accounting-Response)
        if (rrpair.getRequestPacket().getCode() == RadiusPacket.CODE_ACCOUNTING_REQUEST) {
            // The response reuses the request id, authenticator and secret, which RADIUS needs to
            // compute the response authenticator.
            rrpair.setResponsePacket(new RadiusPacket(
                    5,
                    rrpair.getRequestPacket().getId(),
                    rrpair.getRequestPacket().getAuthenticator(),
                    rrpair.getRequestPacket().getSecret(),
                    md));
            messageRules = accountingRequest;
        // 1 = Access-Request, the response is prepared with code 3 (Access-Reject)
        } else if (rrpair.getRequestPacket().getCode() == RadiusPacket.CODE_ACCESS_REQUEST) {
            // This is only the starting code; RadiusEncoder.encode later reads whatever code the
            // response packet then carries.
            rrpair.setResponsePacket(new RadiusPacket(
                    3,
                    rrpair.getRequestPacket().getId(),
                    rrpair.getRequestPacket().getAuthenticator(),
                    rrpair.getRequestPacket().getSecret(),
                    md));
            messageRules = accessRequest;
        } else {
            // Any other code is logged and dropped, and no response packet is set on rrpair.
            myLogger.severe(LogmessageBuilder.getSenderMessage(rrpair) + "Code " + rrpair.getRequestPacket().getCode()
                    + " is not supported.");
            return null;
        }

        if (validateHeader(rrpair)) {

            // Must be created before decodeAttributes, which writes straight into this field.
            event = eventFactory.createEvent();
            if (decodeAttributes(rrpair, messageRules)) {
                // Only Access-Request events carry the request authenticator, converted to a
                // string by StringProcessing.convertBytesToString.
                if (rrpair.getRequestPacket().getCode() == RadiusPacket.CODE_ACCESS_REQUEST) {
                    event.addParameter("Request-Authenticator",
                            StringProcessing.convertBytesToString(rrpair.getRequestPacket().getAuthenticator()));
                }
                // Client address, port, code and id are added only when attribute decoding
                // succeeded.
                event.addParameter("Client-Address", rrpair.getHost().getHostAddress());
                event.addParameter("Client-Port", Integer.valueOf(rrpair.getPort()));
                event.addParameter("Header-Request-Code", Integer.valueOf(rrpair.getRequestPacket().getCode()));
                event.addParameter("Header-Request-Id", Integer.valueOf(rrpair.getRequestPacket().getId()));

                return event;
            }
        }
        return null;
    }


    /**
     * Returns false only when validation is on, the packet is not an Access-Request and
     * validateRequestAuthenticator fails with the shared digest. In every other case it returns
     * true.
     */
    public boolean validateHeader(RRPair rrpair) {
        // Access-Request packets (code 1) are not validated
        if (raValidation && (rrpair.getRequestPacket().getCode() != RadiusPacket.CODE_ACCESS_REQUEST)) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(LogmessageBuilder.getSenderMessage(rrpair) +
                        " Validating request authenticator. ");
            }

            if (!(rrpair.getRequestPacket().validateRequestAuthenticator(md))) {
                myLogger.severe(LogmessageBuilder.getSenderMessage(rrpair) +
                        "The request authenticator does not match the calculated request authenticator."
                        + " Packet is discarded."
                );
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the occurrences of an attribute within one packet.
     */

    class ShortCounter {
        /**
         * Holds the suffix the next repeat will get, which equals the number of occurrences seen
         * so far; decodeAttributes and handleVendorAttribute read it directly for name_count.
         */
        private short currentSequence;

        /**
         * Constructor accepting the initial value
         *
         * @param x short
         */
        ShortCounter(short x) {
            currentSequence = x;
        }

        /**
         * @return the current value before it is incremented
         */
        public short next() {
            // Post-increment, so a counter created with 1 returns 1 and then 2, making the second
            // and third occurrences name.1 and name.2.
            return currentSequence++;
        }
    }


    /**
     * Returns false, which makes decodePacket return null, when the attribute list cannot be read
     * or an attribute comes back null. An attribute that merely fails to decode is logged and
     * skipped, and the result stays true.
     */
    private boolean decodeAttributes(RRPair rrpair, RadiusCodeRules messageRules) {
        Enumeration<RadiusPacketAttr> attributes;
        try {
            attributes = rrpair.getRequestPacket().getAttributes();
        } catch (InvalidPacketException e) {
            myLogger.severe(LogmessageBuilder.getSenderMessage(rrpair) + "Could not read the attributes from the packet.");
            return false;
        }
        // Standard and configured vendor-id-0 attributes share this counter map keyed by parameter
        // name, so both kinds with the same name are numbered as one series. Vendor attributes
        // count in their own map.
        Map<String, ShortCounter> occurrcence = new HashMap<>();
        Map<String, ShortCounter> vendorOccurrcence = new HashMap<>();
        // Decode all attributes of the packet
        while (attributes.hasMoreElements()) {
            RadiusPacketAttr attr = attributes.nextElement();
            if (attr == null) {
                return false;
            }
            int type = attr.getType();
            if (0 == attr.getVendorId()) {
                try {
                    // A type with an entry in RadiusProtocol.standardAttributes is read through
                    // that entry's readValue; only otherwise are the configured definitions tried.
                    if (null != RadiusProtocol.standardAttributes[type]) {
                        ShortCounter sequence = occurrcence.get(RadiusProtocol.standardAttributes[type].getName());
                        if (sequence == null) {
                            // The first occurrence keeps the bare name and starts the counter at
                            // 1.
                            occurrcence.put(RadiusProtocol.standardAttributes[type].getName(), new ShortCounter((short) 1));
                            event.addParameter(RadiusProtocol.standardAttributes[type].getName(),
                                    RadiusProtocol.standardAttributes[type].readValue(attr)
                            );

                        } else {

                            // Repeats get a numeric suffix: three attributes named X give X, X.1
                            // and X.2 and leave the counter at 3.
                            event.addParameter(RadiusProtocol.standardAttributes[type].getName() + '.' + sequence.next(),
                                    RadiusProtocol.standardAttributes[type].readValue(attr)
                            );

                        }
                    } else {
                        // Non standard AVPs handling
                        VendorAttribute extendedAttribute = standardDefinedAttributes.get(String.valueOf(type));
                        // A type with no entry in either table is only logged at FINER and
                        // dropped.
                        if (extendedAttribute != null) {
                            String attributeName = extendedAttribute.getName();
                            ShortCounter sequence = occurrcence.get(attributeName);
                            if (sequence == null) {
                                event.addParameter(attributeName,
                                        readValue(attr, type, extendedAttribute.getDataType())
                                );
                                occurrcence.put(attributeName, new ShortCounter((short) 1));
                            } else {

                                event.addParameter(attributeName + '.' + sequence.next(),
                                        readValue(attr, type, extendedAttribute.getDataType())
                                );

                            }
                        } else {
                            if (myLogger.isLoggable(Level.FINER)) {
                                myLogger.finer(LogmessageBuilder.getSenderMessage(rrpair) +
                                        "Radius standard attribute type=" + type
                                        + " is not supported or defined.");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Attribute not possible to decode
                    myLogger.info(
                            LogmessageBuilder.getSenderMessage(rrpair) + "The attribute type=" + type + " could not be " +
                                    "read. Attribute ignored."
                    );
                }
            } else {
                // A vendor attribute
                if (!noVendorAttributes) {
                    // Vendor attributes use vendorOccurrcence, so their numbering is separate from
                    // the standard attributes.
                    handleVendorAttribute(attr, rrpair, vendorDefinedAttributes, vendorOccurrcence);
                }
            }
        }
        // After the walk, each non-vendor attribute seen more than once gets name_count, for
        // example 3 for X, X.1 and X.2. A single occurrence gets no count parameter.
        for (Map.Entry<String, ShortCounter> entry : occurrcence.entrySet()) {
            if (entry.getValue().currentSequence > 1) {
                event.addParameter(entry.getKey()
                        + "_count",
                        Integer.valueOf(entry.getValue().currentSequence));
            }
        }


        return true;
    }

    /**
     * Data type 1 is read as int and 2 as long, as in handleVendorAttribute. 4
     * becomes an address string; every other value, including 3, becomes a string.
     */
    private static Object readValue(RadiusPacketAttr attr, int type, int dataType) {
        Object returnValue;
        switch (dataType) {
            case 1:
                returnValue = new Integer(attr.getIntValue());
                break;
            case 2:
                returnValue = new Long(attr.getLongValue());
                break;
            case 4:
                returnValue = attr.getIpAddressAsString();
                break;
            default:
                returnValue = attr.getStringValue();
                break;
        }
        return returnValue;
    }

    /**
     * This method handles vendor specific attributes,
     * including attributes where the value is derived from a defined group.
     *
     * @param attr                    RadiusPacketAttr the attribute to handle
     * @param rrpair                  RRPair the request-response pair containing radius packets
     * @param definedAttributesMap    Map containing definitions of vendor attributes
     * @param lastOccurredAttributeId Map Contains unique attributes to occurrence
     */
    private void handleVendorAttribute(RadiusPacketAttr attr, RRPair rrpair,
                                       Map<String, VendorAttribute> definedAttributesMap,
                                       Map<String, ShortCounter> lastOccurredAttributeId) {
        // Starts as the caller's map and is swapped for the group's own definitions when this
        // attribute is a group.
        Map<String, VendorAttribute> definedAttributes = definedAttributesMap;


        String type = String.valueOf(attr.getType());
        int vendorId = attr.getVendorId();
        VendorAttribute definedAttr = null;
        // The top-level call is made only for nonzero vendor ids, so a zero id here comes from a
        // sub-attribute, whose group definitions are keyed by type alone.
        if (vendorId == 0) {
            definedAttr = definedAttributes.get(type);
        } else {
            definedAttr = definedAttributes.get(vendorId + "_" + type);
        }
        if (definedAttr != null) {
            int definedDataType = definedAttr.getDataType();
            // Data type 0 is a group of sub-attributes
            if (definedDataType == 0) {
                // Each sub-attribute is matched against the group's own definitions but shares the
                // same occurrence map, so a repeated name is numbered across all groups in the
                // packet.
                definedAttributes = definedAttr.getAttributes();
                Enumeration<RadiusPacketAttr> enumeration = attr.getSubAttributeIterator();
                while (enumeration.hasMoreElements()) {
                    RadiusPacketAttr subAttr = enumeration.nextElement();
                    handleVendorAttribute(subAttr, rrpair, definedAttributes, lastOccurredAttributeId);
                }
            } else {
                Object value;
                switch (definedDataType) {
                    case 1:
                        value = new Integer(attr.getIntValue());
                        break;
                    case 2:
                        value = new Long(attr.getLongValue());
                        break;
                    case 3:
                        value = attr.getStringValue();
                        break;
                    case 4:
                        value = attr.getIpAddressAsString();
                        break;
                    default:
                        // Unknown data type in the configuration, the attribute is ignored
                        myLogger.info(
                                "Vendor attribute with type " + type + " have an unknown datatype declaration '"
                                        + definedDataType + '\''
                        );
                        // Returning drops only this attribute; the caller's loop still handles the
                        // other sub-attributes of a group.
                        return;
                }

                String attributeName = definedAttr.getName();
                // Check if the attribute has occurred before
                ShortCounter sequenceIndex = lastOccurredAttributeId.get(attributeName);
                // The first occurrence keeps the bare name and gets no count parameter.
                if (sequenceIndex == null) {
                    event.addParameter(attributeName, value);
                    // Set the last occurred sequenceIndex to 1 since this is first occurrence
                    lastOccurredAttributeId.put(attributeName, new ShortCounter((short) 1));
                } else {

                    // Unlike standard attributes, the count is written on every repeat: the second
                    // X adds X.1 and X_count 2, and the third adds X.2 and X_count 3.
                    event.addParameter(attributeName + '.' + sequenceIndex.next(), value);
                    event.addParameter(attributeName + "_count", Integer.valueOf(sequenceIndex.currentSequence));

                }
            }
        } else {
            // An undefined vendor attribute is logged at info and dropped, whether it is top-level
            // or inside a group.
            myLogger.info("Vendor attribute with type=" + type
                    + " is not expected in grouped attribute."
            );
        }
    }

}
