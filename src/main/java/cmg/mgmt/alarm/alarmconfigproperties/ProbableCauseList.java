/*
 * Holds the repeated ProbableCause children of a ProbableCauseList element; JAXB writes the field
 * directly on unmarshal.
 */
package cmg.mgmt.alarm.alarmconfigproperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "probableCause"
})
@XmlRootElement(name = "ProbableCauseList")
public class ProbableCauseList implements Serializable {
	
	private static final long serialVersionUID = 4489220460966153054L;
	@XmlElement(name = "ProbableCause")
    protected List<ProbableCause> probableCause;

    // Lazily creates the backing list and hands out that same list, not a copy; callers add
    // entries through it because no setter exists.
    public List<ProbableCause> getProbableCause() {
        if (probableCause == null) {
            probableCause = new ArrayList<ProbableCause>();
        }
        return this.probableCause;
    }

}
