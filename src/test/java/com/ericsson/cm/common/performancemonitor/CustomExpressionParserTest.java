/*
 * Checks that evalInfix computes the arithmetic of numbers and returns the result as text.
 * Anything else is rejected with the same message.
 */
package com.ericsson.cm.common.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CustomExpressionParserTest {

	private static double eval(String anExpression) throws Exception {
		return Double.parseDouble(CustomExpressionParser.evalInfix(anExpression));
	}

	@Test
	public void arithmeticFollowsPrecedenceParenthesesAndSigns() throws Exception {
		assertEquals(14.0, eval("2+3*4"), 0);
		assertEquals(20.0, eval("(2+3)*4"), 0);
		// Division is expected to go left to right: (8/4)/2 = 1, not 8/(4/2) = 4.
		assertEquals(1.0, eval("8/4/2"), 0);
		// A minus that follows an operator is read as a sign, so 3.0 - (-2.0) = 5.
		assertEquals(5.0, eval("3.0--2.0"), 0);
		assertEquals(-4.0, eval("-(1+1)*2"), 0);
		assertEquals(5000000.0, eval("1.0E7/2"), 0);
	}

	@Test
	public void whatIsNotArithmeticIsAnUnknownElement() {
		// A trailing operator, two numbers with no operator, a name, an unclosed parenthesis and
		// the empty string each fail.
		for (String theExpression : new String[] { "2+", "2 3", "tps+1", "(1+2", "" }) {
			try {
				eval(theExpression);
				fail(theExpression);
			} catch (Exception e) {
				assertEquals("Unknown element found", e.getMessage());
			}
		}
	}
}
