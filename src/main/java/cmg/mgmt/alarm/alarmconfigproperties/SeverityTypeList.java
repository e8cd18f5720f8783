/*
 * Holds the repeated Severity children of a SeverityTypeList element, which JAXB fills through the
 * field.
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
    "severity"
})
@XmlRootElement(name = "SeverityTypeList")
public class SeverityTypeList implements Serializable{
	
	private static final long serialVersionUID = 6758474956841410547L;
	@XmlElement(name = "Severity")
    protected List<Severity> severity;

    // Builds the list on first access and returns the live instance; adding to it changes this
    // object, since there is no setter.
    public List<Severity> getSeverity() {
        if (severity == null) {
            severity = new ArrayList<Severity>();
        }
        return this.severity;
    }

}
