/*
 * Registers a JAXB factory for every class of the alarm configuration model, plus a declaration
 * for the AlarmConfigurationProperties root element. Each create method returns a new, empty
 * instance. The last method wraps a given value instead.
 */
package cmg.mgmt.alarm.alarmconfigproperties;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    /**
     * The element name in the empty namespace, used by both the declaration and the wrapper below.
     */
    private final static QName _AlarmConfigurationProperties_QNAME = new QName("", "AlarmConfigurationProperties");
    public ObjectFactory() {
    }
    public ProbableCauseList createProbableCauseList() {
        return new ProbableCauseList();
    }
    public EventTypeList createEventTypeList() {
        return new EventTypeList();
    }
    public SpecificProblem createSpecificProblem() {
        return new SpecificProblem();
    }
    public ProbableCause createProbableCause() {
        return new ProbableCause();
    }
    public Severity createSeverity() {
        return new Severity();
    }
    public EventType createEventType() {
        return new EventType();
    }
    public AlarmConfigurationPropertiesType createAlarmConfigurationPropertiesType() {
        return new AlarmConfigurationPropertiesType();
    }
    public SpecificProblemList createSpecificProblemList() {
        return new SpecificProblemList();
    }
    public SeverityTypeList createSeverityTypeList() {
        return new SeverityTypeList();
    }
    /**
     * AlarmConfigurationPropertiesType has no root-element annotation, so a marshaller needs it
     * wrapped in this JAXBElement to write it as a document root; the null scope makes the
     * declaration global rather than local to another type.
     */
    @XmlElementDecl(namespace = "", name = "AlarmConfigurationProperties")
    public JAXBElement<AlarmConfigurationPropertiesType> createAlarmConfigurationProperties(AlarmConfigurationPropertiesType value) {
        return new JAXBElement<AlarmConfigurationPropertiesType>(_AlarmConfigurationProperties_QNAME, AlarmConfigurationPropertiesType.class, null, value);
    }

}
