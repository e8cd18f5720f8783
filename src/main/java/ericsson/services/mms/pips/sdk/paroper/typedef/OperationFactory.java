package ericsson.services.mms.pips.sdk.paroper.typedef;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DuplicateException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.PassedParameterException;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * The operations that parameter definitions may use, each by the element name that stands for
 * it, as the Typedef sections of the definitions register them. Every lookup gives a new
 * operation, named by its element.
 */
public class OperationFactory {

	private static final OperationFactory INSTANCE = new OperationFactory();

	private final Map<String, Class<? extends ParameterOperation>> operations = new HashMap<String, Class<? extends ParameterOperation>>();

	public static OperationFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Registering a name again with the same class keeps the registration, so a definition may be
	 * read more than once.
	 *
	 * @throws PassedParameterException if a name or class is missing, or the class is not an
	 *             operation that can be loaded
	 * @throws DuplicateException if the name already stands for another class
	 */
	public synchronized void registerOperation(String name, String className)
			throws DuplicateException, PassedParameterException {
		if (name == null || className == null) {
			throw new PassedParameterException("Operation name '" + name + "' or classname '" + className + "' is missing.");
		}
		Class<? extends ParameterOperation> operationClass;
		try {
			operationClass = Class.forName(className).asSubclass(ParameterOperation.class);
		} catch (ClassNotFoundException e) {
			throw new PassedParameterException("Class '" + className + "' of operation '" + name + "' is not found.");
		} catch (ClassCastException e) {
			throw new PassedParameterException("Class '" + className + "' of operation '" + name + "' is not an operation.");
		}
		Class<? extends ParameterOperation> registered = operations.get(name);
		if (registered != null && registered != operationClass) {
			throw new DuplicateException("Operation '" + name + "' is already registered as " + registered.getName() + ".");
		}
		operations.put(name, operationClass);
	}

	/**
	 * @return a new operation of that name, or null if the name is not registered
	 */
	public synchronized ParameterOperation getOperation(String name) throws InstantiationException {
		Class<? extends ParameterOperation> operationClass = operations.get(name);
		if (operationClass == null) {
			return null;
		}
		try {
			ParameterOperation operation = operationClass.getDeclaredConstructor().newInstance();
			operation.setName(name);
			return operation;
		} catch (ReflectiveOperationException e) {
			throw new InstantiationException("Operation '" + name + "' cannot be created: " + e);
		}
	}
}
