package cmg.stdapp.radius.model;

import java.util.Map;

/**
 * A RADIUS attribute defined in the protocol definition: a vendor specific attribute (VSA) or an
 * extended base attribute (AVP), with its type, data type (0 grouped, 1 int, 2 long, 3 string,
 * 4 address32), name, vendor id, mandatory flag and, for a group, its sub-attributes keyed by type.
 */
public interface VendorAttribute {

    int getType();

    void setType(int theType);

    int getDataType();

    void setDataType(int theDataType);

    String getName();

    void setName(String theName);

    VendorAttribute getAttributeByType(int attributeType);

    VendorAttribute getAttributeByName(String attrName);

    Map<String, VendorAttribute> getAttributes();

    void addAttribute(VendorAttribute vendorAttribute);

    void setVendorId(int vendorId);

    int getVendorId();

    void setMandatory(boolean b);

    boolean isMandatory();
}
