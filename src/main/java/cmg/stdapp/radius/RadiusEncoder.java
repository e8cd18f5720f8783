/*
 * Fills the response packet held by an RRPair from a MapEvent in two passes. The first pass uses
 * the rule table for the response code to copy standard attributes whose parameter names match
 * RadiusProtocol.standardAttributes, reading repeats as name, name.1 and so on up to name_count.
 * The second pass runs only when some configured response has vendor or extra attributes; it picks
 * a ResponseModel by the Response-Selector parameter and appends its VSAs, including nested
 * groups, and then its AVPs. readAttributeValue converts a parameter by the configured data type
 * for both vendor paths. Conversion and packet errors are logged and that attribute is skipped
 * rather than aborting the response.
 */
package cmg.stdapp.radius;

import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.protocols.radius.RadiusProtocol;
import cmg.protocols.radius.messages.AccessAccept;
import cmg.protocols.radius.messages.AccessChallenge;
import cmg.protocols.radius.messages.AccessReject;
import cmg.protocols.radius.messages.AccountingResponse;
import cmg.protocols.radius.messages.RadiusCodeRules;
import cmg.stdapp.radius.model.ResponseModel;
import cmg.stdapp.radius.model.VendorAttribute;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RadiusEncoder {
    /**
     * Response models keyed by name; the Response-Selector parameter value, turned into a string,
     * picks one of them.
     */
    private Map<String, ResponseModel> definedResponsesMap;
    private RadiusCodeRules accountingResponse = new AccountingResponse();
    private RadiusCodeRules accessAccept = new AccessAccept();
    private RadiusCodeRules accessReject = new AccessReject();
    private RadiusCodeRules accessChallenge = new AccessChallenge();
    /**
     * True when no model defines any VSA or AVP; encode then skips the whole vendor pass,
     * including the Response-Selector check.
     */
    private boolean noVendorAttributes;
    private Logger myLogger;

    /**
     * A later model with the same name replaces an earlier one in the map.
     */
    public RadiusEncoder(List<ResponseModel> definedResponses, Logger logger) {
        myLogger = logger;
        definedResponsesMap = new HashMap<>();
        noVendorAttributes = true;
        for (int i = 0; i < definedResponses.size(); i++) {
            ResponseModel responseModel = definedResponses.get(i);
            definedResponsesMap.put(responseModel.getName(), responseModel);
            // A model counts as having vendor attributes if either of its two lists is non-empty.
            if (!(0 == responseModel.getVSAs().size() &&  0 == responseModel.getAVPs().size())) {
                noVendorAttributes = false;
            }
        }
    }


    /**
     * Maps a response code to its attribute rule table; any other code yields null, and encode
     * then skips the standard attributes.
     */
    private RadiusCodeRules getCodeRules(int code) {
        switch (code) {
            case RadiusPacket.CODE_ACCOUNTING_RESPONSE:
                return accountingResponse;
            case RadiusPacket.CODE_ACCESS_ACCEPT:
                return accessAccept;
            case RadiusPacket.CODE_ACCESS_REJECT:
                return accessReject;
            case RadiusPacket.CODE_ACCESS_CHALLENGE:
                return accessChallenge;
            default:
                return null;
        }
    }


    /**
     * Reads the code already on the response packet, so a response packet must be set on rrpair
     * before this call, as RadiusDecoder.decodePacket does.
     */
    public void encode(MapEvent event, RRPair rrpair) {
        int code = rrpair.getResponsePacket().getCode();
        RadiusCodeRules rules = getCodeRules(code);
        if (rules != null) {
            // Indexed by attribute type; for a value other than 1, 2 or 3 the type is not sent for
            // this code.
            short[] attributeRules = rules.getAttributeRules();
            // For each attribute specified (allowed) in the operation
            for (int type = 1; type < 89; type++) {
                // Is this specified in the  core specification?
                if (null != RadiusProtocol.standardAttributes[type]) {
                    // Rule 1: optional, any number; 2: zero or one; 3: exactly one (required)
                    if (attributeRules[type] == 1 ||
                            attributeRules[type] == 3 ||
                            attributeRules[type] == 2) {
                        // Event parameter names are the standard attribute names, the same names
                        // RadiusDecoder writes.
                        String name = RadiusProtocol.standardAttributes[type].getName();
                        // Ensure number of occurrences of standard parameters is at one when specified..
                        Integer theParamCount = 1;
                        if (attributeRules[type] == 1) {
                            // In this case the original parameter name 'name' is expected
                            // If alternatives instead, the additional parameter names are expected
                            try {
                                // A missing count gives null, and a non-Integer value throws
                                // ClassCastException, which is ignored and keeps the count at 1.
                                // For example, X_count 3 sends X, X.1 and X.2.
                                theParamCount = (Integer) event.getParameter(name + "_count");

                            } catch (Exception e2) {}
                            if (theParamCount == null) {
                                theParamCount = 1;
                            }
                        } else {
                            // For rules 2 and 3 only the bare name is sent; extra indexed
                            // parameters are only reported, and only when FINE logging is on.
                            if (myLogger.isLoggable(Level.FINE)) {
                                StringBuilder msg = new StringBuilder();
                                int count = 0;
                                try {
                                    // Unboxing a missing count throws; the empty catch absorbs it
                                    // and count stays 0, so nothing is listed.
                                    count = (Integer)event.getParameter(name + "_count");
                                } catch (Exception e2) {

                                }
                                if (count > 1) {
                                    msg.append("There are ").append(count).append(" parameters for attribute ").append(name)
                                            .append(" but the specification specifies ");
                                    msg.append(attributeRules[type] == 2 ?
                                            "zero or one attributes" : "exactly one attribute");
                                    msg.append("of this type.\nDropping:\n");
                                    // Lists name.1 up to name.(count-1), the parameters the
                                    // single-value send below leaves out.
                                    for (int i = 1; i < count; i++) {
                                        msg.append(name).append('.').append(i).append("=")
                                                .append(event.getParameter(name + '.' + i)).append("\n");
                                    }
                                }
                                myLogger.fine(msg.toString());
                            }
                        }
                        // Index 0 reads the bare name and higher indexes read name.N, the scheme
                        // RadiusDecoder produces.
                        for (int theParamIdx = 0; theParamIdx < theParamCount; theParamIdx++) {
                            Object value = null;
                            if (theParamIdx == 0) {
                                value = event.getParameter(name);
                            } else {
                                value = event.getParameter(name + '.' + theParamIdx);
                            }
                            if (value != null) {
                                try {
                                    // createRadiusAttribute converts the value for this type; an
                                    // IOException or NumberFormatException skips only this value
                                    // and the loop goes on.
                                    rrpair.getResponsePacket().addAttribute(
                                            RadiusProtocol.createRadiusAttribute(type, value)
                                    );
                                } catch (IOException ioe) {
                                    myLogger.severe(LogmessageBuilder.
                                            getCouldNotCreateAttributeMessage(type, name));
                                } catch (NumberFormatException nfe) {
                                    myLogger.severe(
                                            LogmessageBuilder.getCouldNotCreateAttributeMessage(type, name) +
                                                    " The parameter '" + name + "' in MapEvent is not numeric. " +
                                                    "Typecast failed. Parameter ignored.");
                                }
                            } else {
                                // Generate error since required attribute is missing
                                if (attributeRules[type] == 3) {
                                    // Only rule 3 logs a missing value; for rules 1 and 2 a
                                    // missing value is skipped without a log.
                                    myLogger.severe(LogmessageBuilder.
                                            getCouldNotCreateAttributeMessage(type, name)
                                            + " The parameter '" + name + "' in MapEvent is missing but required. ");
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Standard attributes are left out, but the vendor pass below still runs.
            myLogger.severe("The Radius operation rules definition is missing for: " + code +
                    ". None of the standard attributes will be included in the response.");
        }
        // Handle vendor attributes
        if (!noVendorAttributes) {
            // The selector is compared as a string with the model names, so a numeric parameter 2
            // matches a model named "2".
            Object responseSelector = event.getParameter("Response-Selector");
            if (responseSelector != null) {
                ResponseModel responseModel = definedResponsesMap.get(String.valueOf(responseSelector));
                if (responseModel != null) {
                    // VSAs are appended before AVPs, so they come first in the packet.
                    appendVSAsFromModel(event, rrpair, responseModel);
                    appendAVPsFromModel(event, rrpair, responseModel);
                } else {
                    // The caller has not specified a valid response
                    StringBuilder strBuf = new StringBuilder("The ");
                    strBuf.append("Response-Selector");
                    strBuf.append(" have an invalid value '");
                    strBuf.append(responseSelector);
                    strBuf.append("'. Expected value(s) :");
                    // Lists every known model name, each followed by " | ", in HashMap order.
                    for (String attribute : definedResponsesMap.keySet()) {
                        strBuf.append(attribute);
                        strBuf.append(" | ");
                    }
                    strBuf.append('.');
                    myLogger.severe(strBuf.toString());
                }
            } else {
                // The caller has not specified a response
                myLogger.severe(LogmessageBuilder.getParameterMissingMessage("Response-Selector"));
            }
        }
    }


    /**
     * Each VSA definition becomes either a grouped attribute or one attribute per repeated
     * parameter, in the iteration order of the model's VSA map.
     */
    private void appendVSAsFromModel(MapEvent event, RRPair rrpair, ResponseModel responseModel) {

        for (VendorAttribute definedAttr : responseModel.getVSAs().values()) {
            // Data type 0 is a group of sub-attributes
            if (definedAttr.getDataType() == 0) {
                // The group starts with an empty string value; appendAttributes then adds its
                // sub-attributes.
                RadiusPacketAttr radiusAttr =
                        new RadiusPacketAttr(definedAttr.getVendorId(), definedAttr.getType(), "");
                boolean atLeastOneAdded = appendAttributes(event, radiusAttr, definedAttr.getAttributes().values());
                // A group in which no sub-attribute was filled is not added, so no empty group is
                // sent.
                if (atLeastOneAdded) {
                    try {
                        rrpair.getResponsePacket().addAttribute(radiusAttr);
                    } catch (IOException ioe) {
                        myLogger.severe(LogmessageBuilder
                                .getCouldNotCreateVendorAttributeMessage(
                                        definedAttr.getType(),
                                        definedAttr.getName())

                        );
                    }
                }
            } else {

                // Repeats follow the same name, name.1 and name_count scheme as standard
                // attributes; a missing or non-Integer count means a single value.
                Integer theParamCount = 1;
                try {
                    theParamCount = (Integer) (event.getParameter(definedAttr.getName()
                            + "_count"));
                } catch (Exception e) {
                    // ignore if this is not a parameter, we are already finished..
                }
                if (theParamCount == null) {
                    theParamCount = 1;
                }
                for (int i = 0; i < theParamCount; i++) {
                    Object value = null;
                    if (i == 0) {
                        value = event.getParameter(definedAttr.getName());
                    } else {
                        value = event.getParameter(definedAttr.getName() + "." + i);
                    }
                    if (value != null) {
                        try {
                            // Converted by the configured data type; a non-numeric value for a
                            // numeric type throws NumberFormatException and only this value is
                            // skipped.
                            rrpair.getResponsePacket().addAttribute(readAttributeValue(definedAttr, value));
                        } catch (IOException ioe) {
                            myLogger.severe(LogmessageBuilder
                                    .getCouldNotCreateVendorAttributeMessage(
                                            definedAttr.getType(),
                                            definedAttr.getName()
                                    )
                            );
                        } catch (NumberFormatException nfe) {
                            myLogger.severe(
                                    LogmessageBuilder.getCouldNotCreateVendorAttributeMessage(
                                            definedAttr.getType(),
                                            definedAttr.getName()) +
                                            " The parameter '" + definedAttr.getName() + "' in MapEvent is not numeric. " +
                                            "Typecast failed. Parameter ignored.");
                        }
                    } else {
                        // Generate error since required attribute is missing
                        if (definedAttr.isMandatory()) {
                            // Logs once per missing index, so with a count of 3 and only name.2
                            // absent, one message is written.
                            myLogger.severe("The vendor specific attribute "
                                            + definedAttr.getType()
                                            + " (" + definedAttr.getName() + ") is missing in the MapEvent. " +
                                            "Selected response=" + responseModel.getName() + '.'
                            );
                        }
                    }
                }
            }
        }
    }


    /**
     * AVPs are read once by bare name; indexed repeats and groups are not handled on this path.
     */
    private void appendAVPsFromModel(MapEvent event, RRPair rrpair, ResponseModel responseModel) {

        for (VendorAttribute definedAttr : responseModel.getAVPs().values()) {
            Object value = event.getParameter(definedAttr.getName());
            if (value != null) {
                try {
                    rrpair.getResponsePacket().addAttribute(readAttributeValue(definedAttr, value));
                } catch (IOException ioe) {
                    myLogger.severe(LogmessageBuilder.getCouldNotCreateAttributeMessage(
                            definedAttr.getType(),
                            definedAttr.getName())

                    );
                } catch (NumberFormatException nfe) {
                    myLogger.severe(LogmessageBuilder.getCouldNotCreateAttributeMessage(
                            definedAttr.getType(),
                            definedAttr.getName())
                            + " The parameter '" + definedAttr.getName() + "' in MapEvent is not numeric. Typecast failed. Parameter ignored.");
                }
            } else {
                // Generate error since required attribute is missing
                if (definedAttr.isMandatory()) {
                    myLogger.severe("The vendor specific attribute "
                                    + definedAttr.getType()
                                    + " (" + definedAttr.getName() + ") is missing in the MapEvent. " +
                                    "Selected response=" + responseModel.getName() + '.'
                    );
                }
            }

        }
    }


    /**
     * Data types 1 and 2 both build an int attribute, narrowing a Number with intValue() and
     * parsing any other value with Integer.parseInt. Type 4 takes a Number as an int or a dotted
     * string as four bytes. Every other type, including 3, is sent as the string form of the
     * value.
     */
    private static RadiusPacketAttr readAttributeValue(VendorAttribute vendorAttribute, Object value) {
        RadiusPacketAttr attributeToAdd;
        switch (vendorAttribute.getDataType()) {
            case 1:
            case 2:
                if (value instanceof Number) {
                    attributeToAdd = new RadiusPacketAttr(vendorAttribute.getVendorId(), vendorAttribute.getType(),
                            ((Number) value).intValue());
                } else {
                    attributeToAdd = new RadiusPacketAttr(vendorAttribute.getVendorId(), vendorAttribute.getType(),
                            Integer.parseInt(String.valueOf(value)));
                }
                break;
            case 4:
                if (value instanceof Number) {
                    attributeToAdd = new RadiusPacketAttr(vendorAttribute.getVendorId(), vendorAttribute.getType(),
                            ((Number) value).intValue());
                } else {
                    // Convert the dotted address to bytes
                    String address = String.valueOf(value);
                    StringTokenizer tokenizer = new StringTokenizer(address, ".");
                    // Fewer than four parts leave trailing zero bytes: "10.1" gives 10,1,0,0. More
                    // than four parts throw NumberFormatException.
                    byte[] addressInBytes = new byte[4];
                    int inc = 0;
                    while (tokenizer.hasMoreTokens()) {
                        String str = tokenizer.nextToken();
                        byte ipaddress_byte = (byte) Integer.parseInt(str);
                        // A fifth part is caught here before it is written past the end of the
                        // four-byte array.
                        if (inc == addressInBytes.length) {
                            throw new NumberFormatException("Address has more than four parts: " + address);
                        }
                        addressInBytes[inc++] = ipaddress_byte;
                    }
                    attributeToAdd = new RadiusPacketAttr(vendorAttribute.getVendorId(), vendorAttribute.getType(), addressInBytes);
                }
                break;
            default:
                attributeToAdd = new RadiusPacketAttr(vendorAttribute.getVendorId(), vendorAttribute.getType(), String.valueOf(value));
                break;
        }
        return attributeToAdd;
    }

    /**
     * Returns true if at least one attribute was appended, otherwise false and the given RadiusPacketAttr should be discarded
     *
     * @param event                        MapEvent The event containing OM attributes
     * @param radiusAttr                   RadiusPacketAttr The Radius attribute to append the grouped/sub-attributes to
     * @param definedAttributesCollection  Collection
     * @return boolean
     */
    private boolean appendAttributes(MapEvent event, RadiusPacketAttr radiusAttr,
                                     Collection<VendorAttribute> definedAttributesCollection) {
        Object value;
        boolean attributeAdded = false;
        for (VendorAttribute definedAttr : definedAttributesCollection) {
            // Data type 0 is a group of sub-attributes
            if (definedAttr.getDataType() == 0) {
                // A nested group gets its own empty-string attribute and recurses, and it is
                // attached only when something inside it was filled.
                RadiusPacketAttr newRadiusAttr =
                        new RadiusPacketAttr(definedAttr.getVendorId(), definedAttr.getType(), "");
                boolean groupAdded = appendAttributes(event, newRadiusAttr, definedAttr.getAttributes().values());
                if (groupAdded) {
                    radiusAttr.addGroupedAttr(newRadiusAttr);
                    attributeAdded = true;
                }
            } else {

                // Sub-attributes are read once by bare name, with no indexed repeats.
                value = event.getParameter(definedAttr.getName());
                if (value != null) {
                    try {
                        // Only NumberFormatException is caught; a failing value is logged and the
                        // loop goes on with the next definition.
                        radiusAttr.addGroupedAttr(readAttributeValue(definedAttr, value));
                        attributeAdded = true;
                    } catch (NumberFormatException nfe) {
                        myLogger.severe(LogmessageBuilder.getCouldNotCreateAttributeMessage(
                                definedAttr.getType(),
                                definedAttr.getName())
                                + " The parameter '" + definedAttr.getName() + "' in MapEvent is not numeric. Typecast failed. Parameter ignored.");
                    }
                } else {
                    // Generate error since required attribute is missing
                    if (definedAttr.isMandatory()) {
                        // The message takes the selector from the event because the model itself
                        // is not passed to this method.
                        myLogger.severe("The vendor specific attribute "
                                        + definedAttr.getType()
                                        + " (" + definedAttr.getName() + ") is missing in the MapEvent. " +
                                        "Response selector=" + event.getParameter("Response-Selector") + '.'
                        );
                    }
                }
            }
        }
        // True if any direct value or nested group was added; callers drop the group otherwise.
        return attributeAdded;
    }

}
