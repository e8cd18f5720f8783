package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The text form of a table property: rows end with ';', cells are parted by ','; a '\' before
 * '\', ',' or ';' takes it as part of the cell. "a,b;c,d;" is two rows of two cells.
 */
public final class MatrixUtil {

	private MatrixUtil() {
	}

	public static String matrixSerialize(Object[][] aMatrix) {
		StringBuilder theText = new StringBuilder();
		if (aMatrix != null) {
			for (Object[] theRow : aMatrix) {
				for (int i = 0; theRow != null && i < theRow.length; i++) {
					if (i > 0) {
						theText.append(',');
					}
					String theCell = theRow[i] == null ? "" : theRow[i].toString();
					theText.append(theCell.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;"));
				}
				theText.append(';');
			}
		}
		return theText.toString();
	}

	/**
	 * @param aColumns the number of columns that each row is padded or cut to; -1 keeps each row
	 *        as it is written
	 */
	public static Object[][] matrixDeserialize(String aText, int aColumns) {
		List<Object[]> theRows = new ArrayList<Object[]>();
		List<String> theCells = new ArrayList<String>();
		StringBuilder theCell = new StringBuilder();
		String theText = aText == null ? "" : aText.trim();
		if (theText.length() > 0 && !theText.endsWith(";")) {
			theText += ";";
		}
		for (int i = 0; i < theText.length(); i++) {
			char c = theText.charAt(i);
			if (c == '\\' && i + 1 < theText.length()) {
				theCell.append(theText.charAt(++i));
			} else if (c == ',') {
				theCells.add(theCell.toString());
				theCell.setLength(0);
			} else if (c == ';') {
				theCells.add(theCell.toString());
				theCell.setLength(0);
				int theSize = aColumns < 0 ? theCells.size() : aColumns;
				Object[] theRow = new Object[theSize];
				for (int j = 0; j < theSize; j++) {
					theRow[j] = j < theCells.size() ? theCells.get(j) : "";
				}
				theRows.add(theRow);
				theCells.clear();
			} else {
				theCell.append(c);
			}
		}
		return theRows.toArray(new Object[theRows.size()][]);
	}

	/**
	 * @return whether the row is missing or all its cells are empty
	 */
	public static boolean isEmpty(Object[] aRow) {
		if (aRow != null) {
			for (Object theCell : aRow) {
				if (theCell != null && theCell.toString().trim().length() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return whether the table is missing or all its rows are empty
	 */
	public static boolean isEmpty(Object[][] aMatrix) {
		if (aMatrix != null) {
			for (Object[] theRow : aMatrix) {
				if (!isEmpty(theRow)) {
					return false;
				}
			}
		}
		return true;
	}
}
