/*
 * Mutable attribute description with a type, data type, name, vendor id and mandatory flag. It
 * also holds nested child attributes in a map keyed by each child's type as a decimal string.
 * Children can be looked up by type through the map or by name through a scan of all children.
 */
package cmg.stdapp.radius.model;

import java.util.HashMap;
import java.util.Map;

public class VendorAttributeImpl implements VendorAttribute {
    private int type;
    /**
     * The no-argument constructor leaves name empty, data type 1, type 0, vendor id 0 and
     * mandatory false.
     */
    private String name = "";
    private int dataType = 1;
    private Map<String, VendorAttribute> attributes;
    private int vendorId;
    private boolean isMandatory;



    public VendorAttributeImpl(int type, int dataType, String name) {
        attributes = new HashMap<String, VendorAttribute>();
        this.type = type;
        this.dataType = dataType;
        this.name = name;
    }

    public VendorAttributeImpl() {
        attributes = new HashMap<String, VendorAttribute>();
    }

    public int getType() {
        return type;
    }

    public void setType(int theType) {
        type = theType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int theDataType) {
        dataType = theDataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String theName) {
        name = theName;
    }

    /**
     * Converts the int to the same string key that addAttribute uses, so looking up 5 finds a
     * child stored under "5".
     */
    public VendorAttribute getAttributeByType(int attributeType) {
        return attributes.get(String.valueOf(attributeType));
    }

    public VendorAttribute getAttributeByName(String attrName) {

        // This is a linear scan in HashMap order. If several children share a name, which one is
        // returned is unspecified, and null is returned when none match.
        for (VendorAttribute vendorAttr : attributes.values()) {
            if (vendorAttr.getName().equals(attrName)) {
                return vendorAttr;
            }
        }
        return null;
    }

    public Map<String, VendorAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(VendorAttribute vendorAttribute) {
        // A child with the same type as an existing one replaces it.
        attributes.put(String.valueOf(vendorAttribute.getType()), vendorAttribute);
    }


    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getVendorId(){
        return vendorId;
    }

    public void setMandatory(boolean b) {
        isMandatory = b;
    }

    public boolean isMandatory() {
        return isMandatory;
    }
}
