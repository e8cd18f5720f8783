package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.util.IniFile;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of settings of a system, a configuration or a node: its properties are its public
 * Property fields. In the INI form a profile is a subject whose variables are the field names
 * and whose values are the properties' serialized text. A passive profile belongs to a blocked
 * activity, which is neither checked nor run.
 */
public abstract class Profile implements Serializable {

	private static final long serialVersionUID = 1L;

	private BaseSystem mySystem;

	private boolean myPassive;

	public Profile(BaseSystem esys) {
		mySystem = esys;
	}

	public BaseSystem getSystem() {
		return mySystem;
	}

	public void setSystem(BaseSystem aSystem) {
		mySystem = aSystem;
	}

	/**
	 * @return the class name without its package, the name of the profile in the INI form
	 */
	public String getClassShortName() {
		return getClass().getSimpleName();
	}

	public String getName() {
		return getClassShortName();
	}

	public boolean isPassive() {
		return myPassive;
	}

	public void setPassive(boolean aPassive) {
		myPassive = aPassive;
	}

	/**
	 * @return the properties of the public fields, in the order of the class
	 */
	public Property[] getProperties() {
		return getProperties(true);
	}

	/**
	 * @param aWithHidden whether the properties hidden from the editor are given too
	 */
	public Property[] getProperties(boolean aWithHidden) {
		List<Property> theProperties = new ArrayList<Property>();
		for (Field theField : getClass().getFields()) {
			if (Property.class.isAssignableFrom(theField.getType())) {
				try {
					Property theProperty = (Property) theField.get(this);
					if (theProperty != null && (aWithHidden || !theProperty.isHidden())) {
						theProperties.add(theProperty);
					}
				} catch (IllegalAccessException e) {
					// only public fields are read
				}
			}
		}
		return theProperties.toArray(new Property[theProperties.size()]);
	}

	/**
	 * Checks every property's value against its rules.
	 *
	 * @throws SetPropertyValueException naming the first property that fails
	 */
	public void check() throws SetPropertyValueException {
		for (Property theProperty : getProperties()) {
			theProperty.check();
		}
	}

	/**
	 * Sets the properties from the variables of a subject; a variable that is missing leaves its
	 * property's default, one that names no property is ignored.
	 */
	public void load(IniFile anIniFile, String aSubject) throws SetPropertyValueException {
		for (Property theProperty : getProperties()) {
			String theValue = anIniFile.getValue(aSubject, theProperty.getFieldName());
			if (theValue != null) {
				try {
					theProperty.deserialize(theValue);
				} catch (SetPropertyValueException e) {
					throw new SetPropertyValueException(aSubject + "." + e.getMessage(), e);
				}
			}
		}
		if (this instanceof PassiveAble) {
			setPassive(Boolean.parseBoolean(anIniFile.getValue(aSubject, PASSIVE)));
		}
	}

	/**
	 * Writes every property under the subject.
	 */
	public void save(IniFile anIniFile, String aSubject) throws SetPropertyValueException {
		for (Property theProperty : getProperties()) {
			anIniFile.setValue(aSubject, theProperty.getFieldName(), theProperty.serialize());
		}
		if (this instanceof PassiveAble) {
			anIniFile.setValue(aSubject, PASSIVE, String.valueOf(isPassive()));
		}
	}

	/** The variable that marks a passive profile in the INI form. */
	public static final String PASSIVE = "passive";

	/**
	 * Marks the profiles that may be set passive, which blocks their activity.
	 */
	public interface PassiveAble {
	}
}
