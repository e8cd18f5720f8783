/*
 * Holds the repeated EventType children of an EventTypeList element; JAXB sets the field directly,
 * and callers reach it through the single getter.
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
    "eventType"
})
@XmlRootElement(name = "EventTypeList")
public class EventTypeList implements Serializable {
	
	private static final long serialVersionUID = 3512330288345886103L;
	@XmlElement(name = "EventType")
    protected List<EventType> eventType;

    // Creates the list on first call and returns the live list, so adding to it changes this
    // object; there is no setter.
    public List<EventType> getEventType() {
        if (eventType == null) {
            eventType = new ArrayList<EventType>();
        }
        return this.eventType;
    }

}
