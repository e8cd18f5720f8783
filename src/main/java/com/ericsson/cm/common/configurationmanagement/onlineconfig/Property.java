package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * One setting of a profile, declared as a public field of it. Its value is held as text; a
 * property is of one kind: text (mandatory or not), a flag, a whole number with a unit and
 * bounds, or a table of text cells. In the INI form a table is written by MatrixUtil. A value
 * that breaks the property's rules is refused with a SetPropertyValueException and the former
 * value stays.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	protected enum Kind {
		TEXT, BOOLEAN, INTEGER, MATRIX
	}

	private final Profile myProfile;

	private final Kind myKind;

	private final boolean myMandatory;

	private final Validator[] myValidators;

	private String myValue;

	private String myUnit = "";

	private int myMin = Integer.MIN_VALUE;

	private int myMax = Integer.MAX_VALUE;

	private int myRows;

	private int myColumns;

	private String[] myColumnNames;

	private int[] myColumnWidths;

	private Object[][] myMatrix;

	private boolean myHidden;

	/**
	 * A text property.
	 */
	public Property(Profile aProfile, String aValue, boolean aMandatory) {
		this(aProfile, aValue, aMandatory, new Validator[] {});
	}

	public Property(Profile aProfile, String aValue, boolean aMandatory, Validator[] theValidators) {
		this(aProfile, Kind.TEXT, aMandatory, theValidators);
		myValue = aValue == null ? "" : aValue;
	}

	/**
	 * A flag.
	 */
	public Property(Profile aProfile, boolean aValue) {
		this(aProfile, Kind.BOOLEAN, true, new Validator[] {});
		myValue = String.valueOf(aValue);
	}

	/**
	 * A whole number from aMin to aMax, counted in aUnit.
	 */
	public Property(Profile aProfile, int aValue, String aUnit, int aMin, int aMax) {
		this(aProfile, aValue, aUnit, aMin, aMax, new Validator[] {});
	}

	public Property(Profile aProfile, int aValue, String aUnit, int aMin, int aMax, Validator[] theValidators) {
		this(aProfile, Kind.INTEGER, true, theValidators);
		myValue = String.valueOf(aValue);
		myUnit = aUnit;
		myMin = aMin;
		myMax = aMax;
	}

	/**
	 * A table of aColumns columns, empty at first. An empty table holds aRows rows of nulls, the
	 * rows shown at first, so that a reader finds null in its first cell.
	 */
	public Property(Profile aProfile, int aRows, int aColumns, String[] theColumnNames, int[] theColumnWidths,
			Validator[] theValidators) {
		this(aProfile, Kind.MATRIX, false, theValidators);
		myRows = aRows;
		myColumns = aColumns;
		myColumnNames = theColumnNames;
		myColumnWidths = theColumnWidths;
		myMatrix = new Object[aRows][aColumns];
		myValue = "";
	}

	protected Property(Profile aProfile, Kind aKind, boolean aMandatory, Validator[] theValidators) {
		myProfile = aProfile;
		myKind = aKind;
		myMandatory = aMandatory;
		myValidators = theValidators == null ? new Validator[] {} : theValidators;
	}

	public Profile getProfile() {
		return myProfile;
	}

	/**
	 * @return the name of the profile's public field that holds this property, or null
	 */
	public String getFieldName() {
		if (myProfile != null) {
			for (Field theField : myProfile.getClass().getFields()) {
				try {
					if (theField.get(myProfile) == this) {
						return theField.getName();
					}
				} catch (IllegalAccessException e) {
					// not a field of ours
				}
			}
		}
		return null;
	}

	/**
	 * @return the field name, which names the property in the INI form
	 */
	public String getName() {
		return getFieldName();
	}

	public boolean isHidden() {
		return myHidden;
	}

	/**
	 * Hides the property from the editor; it is still loaded and saved.
	 */
	public void setHidden(boolean aHidden) {
		myHidden = aHidden;
	}

	public boolean isMandatory() {
		return myMandatory;
	}

	public String getUnit() {
		return myUnit;
	}

	public int getMin() {
		return myMin;
	}

	public int getMax() {
		return myMax;
	}

	public String[] getColumnNames() {
		return myColumnNames;
	}

	public int[] getColumnWidths() {
		return myColumnWidths;
	}

	public String getValueAsString() {
		if (myKind == Kind.MATRIX) {
			return MatrixUtil.isEmpty(myMatrix) ? "" : MatrixUtil.matrixSerialize(myMatrix);
		}
		return myValue;
	}

	/**
	 * @return the value as a file path, made absolute against the working folder
	 */
	public String getAbsolutPath() {
		return new File(getValueAsString().trim()).getAbsolutePath();
	}

	/**
	 * @return the value, or the character of its ASCII code where it is written as \nnn (\044 is ",")
	 */
	public String getAsciiAsString() {
		String theValue = getValueAsString();
		return theValue.matches("\\\\\\d{1,3}") ? String.valueOf((char) Integer.parseInt(theValue.substring(1))) : theValue;
	}

	public String getValueAsText() {
		return getValueAsString();
	}

	public String getValueAsDisplayString() {
		return myUnit.length() == 0 ? getValueAsString() : getValueAsString() + " " + myUnit;
	}

	public Object getValue() {
		switch (myKind) {
		case BOOLEAN:
			return Boolean.valueOf(getBooleanValue());
		case INTEGER:
			return Integer.valueOf(getIntValue());
		case MATRIX:
			return getMatrixValue();
		default:
			return myValue;
		}
	}

	public Integer getIntValue() {
		return Integer.valueOf(myValue.trim());
	}

	public float getFloatValue() {
		return Float.parseFloat(myValue.trim());
	}

	public boolean getBooleanValue() {
		return Boolean.parseBoolean(myValue.trim());
	}

	public Object[][] getMatrixValue() {
		return myMatrix;
	}

	/**
	 * Sets the value from its text, after checking it against the property's rules.
	 */
	public void setValueAsString(String aValue) throws SetPropertyValueException {
		String theValue = aValue == null ? "" : aValue;
		if (myKind == Kind.MATRIX) {
			Object[][] theMatrix = MatrixUtil.matrixDeserialize(theValue, myColumns);
			for (Object[] theRow : theMatrix) {
				for (Object theCell : theRow) {
					check(theCell == null ? "" : theCell.toString());
				}
			}
			myMatrix = theMatrix.length == 0 ? new Object[myRows][myColumns] : theMatrix;
			myValue = theValue;
			return;
		}
		if (myKind != Kind.TEXT) {
			theValue = theValue.trim();
		}
		if (myKind == Kind.BOOLEAN && !"true".equalsIgnoreCase(theValue) && !"false".equalsIgnoreCase(theValue)) {
			throw new SetPropertyValueException(name() + ": '" + aValue + "' is not true or false.");
		}
		if (myKind == Kind.INTEGER) {
			int theInt;
			try {
				theInt = Integer.parseInt(theValue);
			} catch (NumberFormatException e) {
				throw new SetPropertyValueException(name() + ": '" + aValue + "' is not a whole number.");
			}
			if (theInt < myMin || theInt > myMax) {
				throw new SetPropertyValueException(name() + ": " + theInt + " is not from " + myMin + " to " + myMax + ".");
			}
		}
		if (myKind == Kind.TEXT && myMandatory && theValue.trim().length() == 0) {
			throw new SetPropertyValueException(name() + " must have a value.");
		}
		check(theValue);
		myValue = myKind == Kind.BOOLEAN ? theValue.toLowerCase() : theValue;
	}

	private void check(String aValue) throws SetPropertyValueException {
		for (Validator theValidator : myValidators) {
			String theError = theValidator.validate(aValue);
			if (theError != null) {
				throw new SetPropertyValueException(name() + ": " + theError);
			}
		}
	}

	private String name() {
		String theName = getFieldName();
		return theName == null ? "The value" : theName;
	}

	public void setValue(Object aValue) throws SetPropertyValueException {
		if (aValue instanceof Object[][]) {
			setMatrixValue((Object[][]) aValue);
		} else {
			setValueAsString(aValue == null ? null : String.valueOf(aValue));
		}
	}

	public void setIntValue(int aValue) {
		try {
			setValueAsString(String.valueOf(aValue));
		} catch (SetPropertyValueException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public void setBooleanValue(boolean aValue) {
		try {
			setValueAsString(String.valueOf(aValue));
		} catch (SetPropertyValueException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public void setMatrixValue(Object[][] aMatrix) throws SetPropertyValueException {
		setValueAsString(MatrixUtil.matrixSerialize(aMatrix));
	}

	/**
	 * Checks the value that the property holds against its rules, as a value that is set is
	 * checked: a default value may break them, such as an empty mandatory text.
	 */
	public void check() throws SetPropertyValueException {
		setValueAsString(getValueAsString());
	}

	/**
	 * @return the text that the INI form keeps
	 */
	public String serialize() throws SetPropertyValueException {
		return getValueAsString();
	}

	/**
	 * Sets the value from the text of the INI form.
	 */
	public void deserialize(String aText) throws SetPropertyValueException {
		setValueAsString(aText);
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
