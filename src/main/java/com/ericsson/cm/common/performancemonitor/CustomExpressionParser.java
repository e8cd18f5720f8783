package com.ericsson.cm.common.performancemonitor;

/**
 * Evaluates the arithmetic of a custom counter once its counters are replaced by their values:
 * numbers (such as 2, 0.5 or 1.0E7), the operators + - * / with the usual precedence, unary signs
 * and parentheses. For example "(3.0+1)*2" gives "8.0".
 */
public final class CustomExpressionParser {

	/** The message of the exception thrown for an expression that cannot be read. */
	private static final String UNKNOWN_ELEMENT = "Unknown element found";

	private final String myExpression;

	private int myPosition;

	private CustomExpressionParser(String anExpression) {
		myExpression = anExpression;
	}

	/**
	 * Returns the value of the infix expression, as the text of a double.
	 *
	 * @throws Exception "Unknown element found" if the expression holds anything else, or is
	 *             incomplete
	 */
	public static String evalInfix(String anExpression) throws Exception {
		CustomExpressionParser theParser = new CustomExpressionParser(anExpression);
		double theResult = theParser.parseSum();
		theParser.skipBlanks();
		if (theParser.myPosition != anExpression.length()) {
			throw new Exception(UNKNOWN_ELEMENT);
		}
		return String.valueOf(theResult);
	}

	private double parseSum() throws Exception {
		double theValue = parseProduct();
		while (true) {
			if (accept('+')) {
				theValue += parseProduct();
			} else if (accept('-')) {
				theValue -= parseProduct();
			} else {
				return theValue;
			}
		}
	}

	private double parseProduct() throws Exception {
		double theValue = parseFactor();
		while (true) {
			if (accept('*')) {
				theValue *= parseFactor();
			} else if (accept('/')) {
				theValue /= parseFactor();
			} else {
				return theValue;
			}
		}
	}

	private double parseFactor() throws Exception {
		if (accept('-')) {
			return -parseFactor();
		}
		if (accept('+')) {
			return parseFactor();
		}
		if (accept('(')) {
			double theValue = parseSum();
			if (!accept(')')) {
				throw new Exception(UNKNOWN_ELEMENT);
			}
			return theValue;
		}
		return parseNumber();
	}

	private double parseNumber() throws Exception {
		skipBlanks();
		int theStart = myPosition;
		while (myPosition < myExpression.length()) {
			char c = myExpression.charAt(myPosition);
			boolean isExponentSign = (c == '+' || c == '-') && myPosition > theStart
					&& Character.toUpperCase(myExpression.charAt(myPosition - 1)) == 'E';
			if (!(Character.isDigit(c) || c == '.' || c == 'E' || c == 'e' || isExponentSign)) {
				break;
			}
			myPosition++;
		}
		try {
			return Double.parseDouble(myExpression.substring(theStart, myPosition));
		} catch (NumberFormatException e) {
			throw new Exception(UNKNOWN_ELEMENT);
		}
	}

	private boolean accept(char anOperator) {
		skipBlanks();
		if (myPosition < myExpression.length() && myExpression.charAt(myPosition) == anOperator) {
			myPosition++;
			return true;
		}
		return false;
	}

	private void skipBlanks() {
		while (myPosition < myExpression.length() && Character.isWhitespace(myExpression.charAt(myPosition))) {
			myPosition++;
		}
	}
}
