/*
 * Holds the repeated SpecificProblem children of a SpecificProblemList element; JAXB sets the
 * field directly, and callers use the getter.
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
    "specificProblem"
})
@XmlRootElement(name = "SpecificProblemList")
public class SpecificProblemList implements Serializable{
	
	private static final long serialVersionUID = -7315364253113537197L;
	@XmlElement(name = "SpecificProblem")
    protected List<SpecificProblem> specificProblem;

    // Creates the list the first time it is asked for and returns that same live list; entries are
    // added through it, as there is no setter.
    public List<SpecificProblem> getSpecificProblem() {
        if (specificProblem == null) {
            specificProblem = new ArrayList<SpecificProblem>();
        }
        return this.specificProblem;
    }

}
