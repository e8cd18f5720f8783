/*
 * Exercises the checks on user-written Java source. CompilableContext.comments2whitespace first
 * blanks comments. Four text inspections then each throw a typed exception for a blocked package,
 * class or method call. inspect turns the first exception into its simple class name so tests
 * compare strings, so the order of the calls decides which name shows when several would match.
 * The last test checks that ValueRouterCodeVerifier's reflective check refuses a class that lacks
 * the router superclass.
 */
package cmg.util.codevalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.java.CompilerException;
import cmg.stdapp.routers.valuerouter.util.ValueRouterCodeVerifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.ReflectException;

import org.junit.Test;

public class JavaCodeVerifierTest {

	private final JavaCodeVerifier verifier = new JavaCodeVerifier();

	/** @return the simple name of what the inspections throw for the code, or "ok" */
	private String inspect(String code) throws CompilerException {
		// Blanking comments first is why a blocked name inside a comment is not refused, as the
		// second test needs.
		String checked = CompilableContext.comments2whitespace(code);
		try {
			verifier.blockedPackagesInspection(checked);
			verifier.blockedClassInspection(checked);
			verifier.blockedMethodsInspection(checked);
			verifier.blockedSetParametersInspection(checked);
			return "ok";
		} catch (Exception e) {
			return e.getClass().getSimpleName();
		}
	}

	@Test
	public void blockedPackagesClassesAndMethodsAreRefusedWhereverTheyStand() throws Exception {
		// The spaces in "java .io. File" must not hide the java.io package from the inspection.
		assertEquals("UnsupportedPackageException", inspect("{ new java .io. File(\"x\"); }"));
		assertEquals("UnsupportedClassException", inspect("{ Runtime.getRuntime(); }"));
		assertEquals("UnsupportedMethodException", inspect("{ System.exit (1); }"));
		assertEquals("UnsupportedMethodException", inspect("{ setTransaction(null); }"));
	}

	@Test
	public void namesThatOnlyResembleBlockedOnesAndCommentsPass() throws Exception {
		// RuntimeException, myThread and exits only contain blocked names, and the "//" inside a
		// string literal must not be taken as the start of a comment.
		assertEquals("ok", inspect("{ java.util.List<String> l; int myThread = 1; new RuntimeException(\"//\"); exits(); }"
				+ "\n/* Runtime.exit( */ // java.io.File"));
	}

	@Test(expected = CompilerException.class)
	public void aCommentThatIsNotClosedIsAParseError() throws Exception {
		CompilableContext.comments2whitespace("{ /* open");
	}

	@Test
	public void commentsBecomeBlanksThatKeepTheLines() throws Exception {
		assertEquals("a    \nb       c", CompilableContext.comments2whitespace("a //x\nb /* */ c"));
	}

	@Test(expected = ReflectException.class)
	public void aClassWithoutTheRoutersSuperClassIsRefused() throws Exception {
		new ValueRouterCodeVerifier().codeReflectInspection(new NotARouter());
	}

	/**
	 * Has a public getRouteDestination but no router superclass, so the superclass check is the
	 * only thing that can refuse it.
	 */
	public static class NotARouter {
		public String getRouteDestination(Object o) {
			return null;
		}
	}
}
