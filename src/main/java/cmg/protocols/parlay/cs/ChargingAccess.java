/*
 * Decides which Parlay charging operations a client may call, based on the service properties it
 * was given. The constructor looks for a P_OPERATION_SET property and marks each listed name that
 * matches an entry of FrameworkConstants.ACCESSIBLE_OPERATIONS. check then throws
 * TpCommonExceptions for any operation that was not marked. A null property array allows every
 * operation.
 */
package cmg.protocols.parlay.cs;

import cmg.protocols.parlay.FrameworkConstants;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.TpCommonExceptions;
import org.telvivex.fw.TpServiceProperty;

public class ChargingAccess {

	/**
	 * Each constant is an index into both operationsArray and
	 * FrameworkConstants.ACCESSIBLE_OPERATIONS, so that array's order must line up with these
	 * values. 17 is the last of the 18 slots.
	 */
	public static final int CREATE_CHARGING_SESSION = 0;
	public static final int CREATE_SPLIT_CHARGING_SESSION = 17;
	public static final int CREDIT_AMOUNT_REQ = 1;
	public static final int CREDIT_UNIT_REQ = 2;
	public static final int DEBIT_AMOUNT_REQ = 3;
	public static final int DEBIT_UNIT_REQ = 4;
	public static final int DIRECT_CREDIT_AMOUNT_REQ = 5;
	public static final int DIRECT_CREDIT_UNIT_REQ = 6;
	public static final int DIRECT_DEBIT_AMOUNT_REQ = 7;
	public static final int DIRECT_DEBIT_UNIT_REQ = 8;
	public static final int EXTEND_LIFETIME_REQ = 9;
	public static final int GET_AMOUNT_LEFT = 10;
	public static final int GET_LIFETIME_LEFT = 11;
	public static final int GET_UNIT_LEFT = 12;
	public static final int RATE_REQ = 13;
	public static final int RELEASE = 14;
	public static final int RESERVE_AMOUNT_REQ = 15;
	public static final int RESERVE_UNIT_REQ = 16;

	private boolean[] operationsArray = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
			false, false };

	private boolean allowAll = false;

	private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
	private Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

	/**
	 * Sets up checking of accessible operations
	 * 
	 * @param serviceProperties
	 */
	public ChargingAccess(TpServiceProperty[] serviceProperties) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Setting up charging access. ServiceProperties: " + Arrays.toString(serviceProperties));
		}
		// Null properties mean no restriction. An array that has no P_OPERATION_SET instead leaves
		// every operation denied.
		if (serviceProperties == null) {
			allowAll = true;
			return;
		}

		String[] operations = findAccessibleOperations(serviceProperties);
		if (operations != null) {
			setAccess(operations);
		}
	}

	/**
	 * Returns the value list of the first P_OPERATION_SET property, or null if there is none.
	 */
	private String[] findAccessibleOperations(TpServiceProperty[] serviceProperties) {
		String[] returnValue = null;
		for (int i = 0; i < serviceProperties.length; i++) {
			if (serviceProperties[i].ServicePropertyName.equals("P_OPERATION_SET")) {
				returnValue = serviceProperties[i].ServicePropertyValueList;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Names not found in ACCESSIBLE_OPERATIONS are ignored. A list holding only the name stored at
	 * index 3 of that array enables just DEBIT_AMOUNT_REQ.
	 */
	private void setAccess(String[] operations) {
		String[] methods = FrameworkConstants.ACCESSIBLE_OPERATIONS;
		for (int i = 0; i < operations.length; i++) {
			for (int j = 0; j < methods.length; j++) {
				if (operations[i].equals(methods[j])) {
					operationsArray[j] = true;
				}
			}
		}
	}

	/**
	 * Checks if an operation is accessible. If not, then an exception will be
	 * thrown
	 * 
	 * @param method
	 * @throws TpCommonExceptions
	 */
	public void check(int method) throws TpCommonExceptions {
		if (allowAll) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("All methods allowed");
			}
			return;
		}
		// method must be within 0 to 17. When allowAll is false, any other value fails with
		// ArrayIndexOutOfBoundsException rather than TpCommonExceptions.
		if (!operationsArray[method]) {
			throw new TpCommonExceptions("Method " + FrameworkConstants.ACCESSIBLE_OPERATIONS[method] + " is not allowed.",
					22, "Method " + FrameworkConstants.ACCESSIBLE_OPERATIONS[method]
							+ " is not allowed. Check your service level agreement!");
		}
	}

	/**
	 * Prints which operations that are granted to this service provider
	 */
	public void printAccessRules() {
		// Prints to standard output rather than to the logger, one line per ACCESSIBLE_OPERATIONS
		// entry with its grant flag.
		String[] methods = FrameworkConstants.ACCESSIBLE_OPERATIONS;
		for (int i = 0; i < methods.length; i++) {
			System.out.println("Operation access rule " + i + ": " + methods[i] + " " + operationsArray[i]);
		}
	}
}
