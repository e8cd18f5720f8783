package com.ericsson.cm.common.util;

/**
 * Resolves the folder variables that a path in the settings may begin with: $ETC, $VAR and
 * $COMPILED stand for the folders that the system properties cmg.path.etc, cmg.path.var and
 * cmg.path.compiled name. Other paths are returned as they are.
 */
public final class FilePathResolver {

	private static final String[][] VARIABLES = {
			{ "$ETC", "cmg.path.etc" }, { "$VAR", "cmg.path.var" }, { "$COMPILED", "cmg.path.compiled" } };

	private FilePathResolver() {
	}

	public static String getPath(String aPath) {
		if (aPath == null) {
			return null;
		}
		for (String[] theVariable : VARIABLES) {
			if (aPath.startsWith(theVariable[0])) {
				String theFolder = System.getProperty(theVariable[1]);
				if (theFolder != null) {
					return theFolder.trim() + aPath.substring(theVariable[0].length());
				}
			}
		}
		return aPath;
	}
}
