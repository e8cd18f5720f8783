package cmg.stdapp.formatter.xml2java;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the Java source that the parameter operations of a formatter render of themselves:
 * the lines of the processing code, indented by block, the lines of the initialisation code,
 * and the members and helper methods of the generated class, each by name so that an
 * operation used twice adds them once. Variable names are made unique by a running suffix.
 */
public class JavaFormatterRenderer {

	private static final String INDENT = "\t";

	private final StringBuilder code = new StringBuilder();
	private final StringBuilder initialize = new StringBuilder();
	private final Map<String, String> members = new LinkedHashMap<String, String>();
	private final Map<String, String> methods = new LinkedHashMap<String, String>();
	private int indentation = 0;
	private int suffix = 0;

	/**
	 * Adds a line to the processing code, at the current indentation.
	 */
	public JavaFormatterRenderer println(String line) {
		for (int i = 0; i < indentation; i++) {
			code.append(INDENT);
		}
		code.append(line).append('\n');
		return this;
	}

	/**
	 * Adds a line to the initialisation code.
	 */
	public void printlnInitialize(String line) {
		initialize.append(INDENT).append(line).append('\n');
	}

	public JavaFormatterRenderer indent() {
		indentation++;
		return this;
	}

	public JavaFormatterRenderer outdent() {
		if (indentation > 0) {
			indentation--;
		}
		return this;
	}

	/**
	 * @return a number not given before, to make a variable name unique
	 */
	public int nextSuffix() {
		return ++suffix;
	}

	/**
	 * @return the member declarations of the generated class by member name
	 */
	public Map<String, String> getMembers() {
		return members;
	}

	/**
	 * @return the helper methods of the generated class by method name
	 */
	public Map<String, String> getMethods() {
		return methods;
	}

	@Override
	public String toString() {
		final StringBuilder source = new StringBuilder();
		for (String member : members.values()) {
			source.append(member).append('\n');
		}
		for (String method : methods.values()) {
			source.append(method).append('\n');
		}
		return source.append(initialize).append(code).toString();
	}
}
