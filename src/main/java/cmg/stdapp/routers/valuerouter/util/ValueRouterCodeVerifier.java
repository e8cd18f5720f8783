/*
 * Checks a compiled value-router class by reflection, passing the expected interface and
 * base-class names to JavaCodeVerifier. codeReflectInspection runs the method, constructor,
 * superclass and interface checks in turn, and any of them can throw ReflectException. The method
 * check requires getRouteDestination and initialize to be public, initialize to take no
 * parameters, and every other declared method to be private.
 */
package cmg.stdapp.routers.valuerouter.util;

import cmg.util.codevalidation.JavaCodeVerifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.ReflectException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection tool to verify that user code within methods initialize() and
 * getRouteDestination() haven't been altered.
 */
public class ValueRouterCodeVerifier extends JavaCodeVerifier {

	/**
	 * Default constructor
	 */
	public ValueRouterCodeVerifier() {
		super("cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface",
				"cmg.services.compiler.JavaActivityBase");
	}

	@Override
	public void codeReflectInspection(Object theClass)
			throws ReflectException, NoClassDefFoundError {

		// getDeclaredMethods covers only the methods declared in the class itself, not inherited
		// ones.
		reflectMethods(theClass.getClass().getDeclaredMethods());
		reflectConstructor(theClass.getClass().getDeclaredConstructors());
		reflectSuperClass(theClass.getClass().getSuperclass());
		reflectInterfaces(theClass.getClass().getInterfaces());

	}

	/**
	 * Tool for searching for tampered methods.
	 * 
	 * 
	 * @param methods
	 *            methods
	 * @throws ReflectException
	 *             Class has been altered
	 */
	protected void reflectMethods(Method[] methods) throws ReflectException {
		for (Method method : methods) {
			// The modifiers are compared for equality with PUBLIC, so extra modifiers also fail
			// the check; "public final" is rejected, for example.
			if ((method.getName()
					.equals("getRouteDestination") || method
					.getName().equals(
							"initialize"))
					&& (method.getModifiers() != Modifier.PUBLIC)) {
				throw new ReflectException("Modifier for method "
						+ method.getName() + " altered, must be public.");
			}

			// initialize is exempt from the private rule below, but getRouteDestination has no
			// parameter check.
			if (method.getName().equals(
					"initialize")) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length > 0) {
					throw new ReflectException("Method initialize() altered, "
							+ "no parameters allowed");
				}
			} else if (!Modifier.isPrivate(method.getModifiers())
					&& !method
							.getName()
							.equals("getRouteDestination")) {
				throw new ReflectException(
						"Error for method "
								+ method.getName()
								+ ", modifier for all methods besides "
								+ " initialize() must be private.");
			}
		}
	}

}
