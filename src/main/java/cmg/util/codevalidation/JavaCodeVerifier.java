package cmg.util.codevalidation;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.ReflectException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedClassException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedMethodException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedPackageException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the user code that an activity compiles at run time: before compiling, that its text
 * names no blocked package, class or method and calls none of the methods that set the internals
 * of its base class; after compiling, that its class keeps the methods, constructor, super class
 * and interface that the activity gives it. The text is checked with its comments blanked.
 */
public class JavaCodeVerifier {

	private static final String[] BLOCKED_PACKAGES = { "java.io", "java.nio", "java.net", "java.lang.reflect",
			"java.lang.invoke", "java.rmi", "java.security", "java.sql", "javax", "sun", "com.sun", "jdk", "cmg",
			"com.ericsson" };

	private static final String[] BLOCKED_CLASSES = { "Runtime", "ProcessBuilder", "Process", "ClassLoader", "Thread",
			"ThreadGroup", "SecurityManager", "Unsafe" };

	private static final String[] BLOCKED_METHODS = { "exit", "halt", "exec", "forName", "getClassLoader",
			"setAccessible", "load", "loadLibrary", "setSecurityManager", "setProperty", "clearProperty", "newInstance",
			"getDeclaredMethod", "getDeclaredMethods", "getDeclaredField", "getDeclaredFields", "getDeclaredConstructor",
			"getDeclaredConstructors", "getMethod", "getMethods", "getField", "getFields", "invoke" };

	private static final String[] BLOCKED_SET_PARAMETERS = { "setImplementationClass", "setTransaction", "initInternals",
			"setCompiledObject" };

	private static final Pattern PACKAGES = Pattern.compile("(?<![\\w$.])(" + alternatives(BLOCKED_PACKAGES, true)
			+ ")\\s*\\.");

	private static final Pattern CLASSES = Pattern.compile("(?<![\\w$])(" + alternatives(BLOCKED_CLASSES, false)
			+ ")(?![\\w$])");

	private static final Pattern METHODS = Pattern.compile("(?<![\\w$])(" + alternatives(BLOCKED_METHODS, false)
			+ ")\\s*\\(");

	private static final Pattern SET_PARAMETERS = Pattern.compile("(?<![\\w$])("
			+ alternatives(BLOCKED_SET_PARAMETERS, false) + ")\\s*\\(");

	private final String interfaceName;

	private final String superClassName;

	private final String mainMethodName;

	/**
	 * The verifier of a Java Formatter's code.
	 */
	public JavaCodeVerifier() {
		this("cmg.stdapp.javaformatter.definition.JavaFormatterInterface",
				"cmg.stdapp.javaformatter.definition.JavaFormatterBase");
	}

	/**
	 * @param interfaceName the one interface that the compiled class may implement itself
	 * @param superClassName the super class that the compiled class must have
	 */
	protected JavaCodeVerifier(String interfaceName, String superClassName) {
		this.interfaceName = interfaceName;
		this.superClassName = superClassName;
		this.mainMethodName = "format";
	}

	private static String alternatives(String[] names, boolean dotted) {
		StringBuilder regex = new StringBuilder();
		for (String name : names) {
			if (regex.length() > 0) regex.append('|');
			regex.append(dotted ? name.replace(".", "\\s*\\.\\s*") : name);
		}
		return regex.toString();
	}

	private static String find(Pattern pattern, String code) {
		Matcher m = pattern.matcher(code);
		return m.find() ? m.group(1).replaceAll("\\s", "") : null;
	}

	public void blockedPackagesInspection(String code) throws UnsupportedPackageException {
		String found = find(PACKAGES, code);
		if (found != null) throw new UnsupportedPackageException("The package " + found + " is not allowed in the code.");
	}

	public void blockedClassInspection(String code) throws UnsupportedClassException {
		String found = find(CLASSES, code);
		if (found != null) throw new UnsupportedClassException("The class " + found + " is not allowed in the code.");
	}

	public void blockedMethodsInspection(String code) throws UnsupportedMethodException {
		String found = find(METHODS, code);
		if (found != null) throw new UnsupportedMethodException("The method " + found + "() is not allowed in the code.");
	}

	public void blockedSetParametersInspection(String code) throws UnsupportedMethodException {
		String found = find(SET_PARAMETERS, code);
		if (found != null) {
			throw new UnsupportedMethodException("The method " + found + "() is set by the activity and may not be called in the code.");
		}
	}

	/**
	 * Checks the methods, constructors, super class and interfaces of the instance's class in that
	 * order; the first failing check throws.
	 */
	public void codeReflectInspection(Object theClass) throws ReflectException, NoClassDefFoundError {
		reflectMethods(theClass.getClass().getDeclaredMethods());
		reflectConstructor(theClass.getClass().getDeclaredConstructors());
		reflectSuperClass(theClass.getClass().getSuperclass());
		reflectInterfaces(theClass.getClass().getInterfaces());
	}

	/**
	 * The main method and initialize() must be plain public, initialize() without parameters, and
	 * every other method private.
	 */
	protected void reflectMethods(Method[] methods) throws ReflectException {
		for (Method method : methods) {
			String name = method.getName();
			if ((name.equals(mainMethodName) || name.equals("initialize")) && method.getModifiers() != Modifier.PUBLIC) {
				throw new ReflectException("Modifier for method " + name + " altered, must be public.");
			}
			if (name.equals("initialize")) {
				if (method.getParameterTypes().length > 0) {
					throw new ReflectException("Method initialize() altered, no parameters allowed");
				}
			} else if (!Modifier.isPrivate(method.getModifiers()) && !name.equals(mainMethodName)) {
				throw new ReflectException("Error for method " + name + ", modifier for all methods besides " + mainMethodName
						+ "() and initialize() must be private.");
			}
		}
	}

	/**
	 * Each constructor must be public and take no parameters, so that the activity can make the
	 * instance.
	 */
	protected void reflectConstructor(Constructor<?>[] constructors) throws ReflectException {
		for (Constructor<?> constructor : constructors) {
			if (!Modifier.isPublic(constructor.getModifiers()) || constructor.getParameterTypes().length > 0) {
				throw new ReflectException("Constructor altered, only a public constructor without parameters is allowed.");
			}
		}
	}

	protected void reflectSuperClass(Class<?> superClass) throws ReflectException {
		if (superClass == null || !superClass.getName().equals(superClassName)) {
			throw new ReflectException("Super class altered, must be " + superClassName + ".");
		}
	}

	protected void reflectInterfaces(Class<?>[] interfaces) throws ReflectException {
		for (Class<?> anInterface : interfaces) {
			if (!anInterface.getName().equals(interfaceName)) {
				throw new ReflectException("Interface " + anInterface.getName() + " not allowed, only " + interfaceName + ".");
			}
		}
	}
}
