/*
 * Static helpers for building connector names and reading profile matrix values.
 */
package cmg.stdapp.connector;

import java.util.Collection;
import java.util.HashSet;

public class ConnectorHelper {

	public static final String RESULT_KEY = "ResultCode";

	/**
	 * For example, ("a", "c", "x") gives "a@c/x".
	 */
	public static String createName(String activity, String config, String collection) {
		return activity + "@" + config + "/" + collection;
	}

	/**
	 * Helper to put a matrix (profile property) into a collection.
	 * 
	 * @param matrix
	 * @return
	 */

	public static Collection<String> matrix2collection(Object[][] matrix) {
		// The HashSet drops duplicates and keeps only non-empty first-column values.
		Collection<String> collection = new HashSet<>();
		for (Object[] row : matrix) {
			if (row.length > 0 && null != row[0]) {
				String value = String.valueOf(row[0]);
				if (!value.isEmpty()) {
					collection.add(value);
				}
			}
		}
		return collection;
	}
}
