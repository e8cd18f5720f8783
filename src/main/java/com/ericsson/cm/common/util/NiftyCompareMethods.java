package com.ericsson.cm.common.util;

/**
 * Null-safe comparisons for the comparators of configurations: null sorts before any value, and
 * two nulls are equal.
 */
public class NiftyCompareMethods {

	public static int compare(String a, String b) {
		if (a == null || b == null) {
			return compareObjects(a, b);
		}
		return a.compareTo(b);
	}

	public static int compare(long a, long b) {
		return Long.compare(a, b);
	}

	public static int compareStrings(String a, String b) {
		return compare(a, b);
	}

	/**
	 * Compares what only the nullness and the class of two objects tell: 0 if both are null or
	 * both are of one class, so the caller goes on to compare their contents.
	 */
	public static int compareObjects(Object a, Object b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.getClass().getName().compareTo(b.getClass().getName());
	}
}
