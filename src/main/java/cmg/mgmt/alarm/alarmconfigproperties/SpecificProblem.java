/*
 * Models one specific problem entry: the element text is the problem name, and required attributes
 * give an id and two mapped codes. Equality compares the name without regard to case and ignores
 * the other fields. Unlike the sibling entry types, the hash walks code points rather than chars.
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
@XmlRootElement(name = "SpecificProblem")
public class SpecificProblem implements Serializable {
	
	private static final long serialVersionUID = 1816107000335303026L;
	// Holds the element's text content.
	@XmlValue
    protected String value;
    // Defaults to 0 on a new instance, as does id.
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
    	if (!(obj instanceof SpecificProblem)) {
    		return false;
    	}
    	SpecificProblem pb = (SpecificProblem) obj;
    	if (pb.getValue().equalsIgnoreCase(value)) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    public int hashCode() {
    	// Starts at 0, and that is also the result when the name is null, because the loop is
    	// skipped.
    	int h = 0;
    	if (value != null) {
    		// i moves by code point: charCount is 2 for a supplementary character, so its
    		// surrogate pair counts as one step and is case-folded as a whole.
    		for (int i = 0; i < value.length(); ) {
    			int cp = value.codePointAt(i);
    			// For text without supplementary characters this matches a per-char fold; "Ab"
    			// gives 31*97+98 = 3105, the same as "ab".
    			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
    			i += Character.charCount(cp);
    		}
    	}
    	return h;
    }

}
