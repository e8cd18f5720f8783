/*
 * Groups the four lookup tables of an alarm configuration (severities, event types, probable
 * causes and specific problems) into one XML-bound object. JAXB fills it on unmarshal and reads it
 * on marshal. With FIELD access, JAXB reads and writes the protected fields directly, so the
 * getters and setters are used only by application code.
 */
package cmg.mgmt.alarm.alarmconfigproperties;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order in which the four list elements are written, and it must name these
 * Java fields rather than the XML element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlarmConfigurationPropertiesType", propOrder = {
    "severityTypeList",
    "eventTypeList",
    "probableCauseList",
    "specificProblemList"
})
public class AlarmConfigurationPropertiesType implements Serializable {
	
	// Changing this value stops streams serialized with the old value from deserializing.
	private static final long serialVersionUID = 1685128855789757837L;
	// required = true marks each element as mandatory in the XML mapping, yet the setters below
	// still accept null.
	@XmlElement(name = "SeverityTypeList", required = true)
    protected SeverityTypeList severityTypeList;
    @XmlElement(name = "EventTypeList", required = true)
    protected EventTypeList eventTypeList;
    @XmlElement(name = "ProbableCauseList", required = true)
    protected ProbableCauseList probableCauseList;
    @XmlElement(name = "SpecificProblemList", required = true)
    protected SpecificProblemList specificProblemList;

    public SeverityTypeList getSeverityTypeList() {
        return severityTypeList;
    }

    public void setSeverityTypeList(SeverityTypeList value) {
        this.severityTypeList = value;
    }

    public EventTypeList getEventTypeList() {
        return eventTypeList;
    }

    public void setEventTypeList(EventTypeList value) {
        this.eventTypeList = value;
    }

    public ProbableCauseList getProbableCauseList() {
        return probableCauseList;
    }

    public void setProbableCauseList(ProbableCauseList value) {
        this.probableCauseList = value;
    }

    public SpecificProblemList getSpecificProblemList() {
        return specificProblemList;
    }

    public void setSpecificProblemList(SpecificProblemList value) {
        this.specificProblemList = value;
    }

}
