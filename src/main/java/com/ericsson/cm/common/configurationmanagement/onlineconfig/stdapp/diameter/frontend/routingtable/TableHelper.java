package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

import java.util.Arrays;

/**
 * Compares the rows of the Diameter front end tables.
 */
public final class TableHelper {

	private TableHelper() {
	}

	/**
	 * @return True when the matrix holds a row with the same cells.
	 */
	public static boolean isRowContainedInMatrix(Object[] row, Object[][] matrix) {
		for (int i = 0; matrix != null && i < matrix.length; i++) {
			if (Arrays.equals(row, matrix[i])) {
				return true;
			}
		}
		return false;
	}
}
