/*
 * Models one severity entry: the element text is the severity name, and three required attributes
 * give its id and two mapped codes. Two Severity objects are equal when their names match
 * regardless of case. The id and the codes play no part in that test or in the hash.
 */
package cmg.mgmt.alarm.alarmconfigproperties;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "Severity")
public class Severity implements Serializable {
	
	private static final long serialVersionUID = -3273803257025433880L;
	// Maps to the text inside the Severity element.
	@XmlValue
    protected String value;
    // An int attribute, so it reads 0 until a value is set or unmarshalled.
    @XmlAttribute(required = true)
    protected int mappedITUCode;
    @XmlAttribute(required = true)
    protected long id;
    @XmlAttribute(required = true)
    protected String mappedIRPCode;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMappedITUCode() {
        return mappedITUCode;
    }

    public void setMappedITUCode(int value) {
        this.mappedITUCode = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getMappedIRPCode() {
        return mappedIRPCode;
    }

    public void setMappedIRPCode(String value) {
        this.mappedIRPCode = value;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (!(obj instanceof Severity)) {
    		return false;
    	}
    	Severity sv = (Severity) obj;
    	if (sv.getValue().equalsIgnoreCase(value)) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    public int hashCode() {
    	// Null names share hash 0.
    	if (value == null) {
    		return 0;
    	}
    	int h = 0;
    	for (int i = 0; i < value.length(); i++) {
    		// Upper- then lower-casing each char makes "OK", "Ok" and "ok" hash the same:
    		// 111*31+107 = 3548.
    		h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
    	}
    	return h;
    }

}
