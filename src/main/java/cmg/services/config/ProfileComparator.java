/*
 * Orders profiles first by class name and then, for the same class, field by field over the public
 * Property fields found by reflection. The two properties of each field are compared with
 * compareObjects and then by their serialized text. The first non-zero result wins, and 0 means
 * every such field matched.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.util.NiftyCompareMethods;

import java.lang.reflect.Field;
import java.util.Comparator;

public class ProfileComparator extends NiftyCompareMethods implements
	Comparator<Profile> {
    public int compare(Profile o1, Profile o2) {
	int cmp = 0;
	if ((cmp = o1.getClass().getName()
		.compareTo(o2.getClass().getName())) == 0) {
	    // getFields returns public fields, inherited ones included, in no fixed order, so it can
	    // vary which differing field decides the result.
	    Field[] theFields = o1.getClass().getFields();
	    for (Field theField : theFields) {
		if (Property.class.isAssignableFrom(theField.getType())) {
		    Property p1 = null, p2 = null;
		    try {
			p1 = (Property) theField.get(o1);
		    }
		    catch (Exception e) {

		    }
		    try {
			p2 = (Property) theField.get(o2);
		    }
		    catch (Exception e) {

		    }
		    try {
			if (((cmp = compareObjects(p1, p2)) != 0)
				|| ((cmp = compare(p1.serialize(), p2
					.serialize())) != 0)) {
			    return cmp;
			}
		    }
		    catch (SetPropertyValueException e) {

		    }
		}
	    }
	}
	return cmp;
    }
}
