/*
 * Compiles formatter and router source the way the activities do. The Java source gets the
 * activity's class header and a unique class name, CompilerService compiles it, and the returned
 * compiled object runs it. Reporter receives compile errors and, for each instance, runs the
 * verifier's reflection check and fails with InvalidInstanceException when the check fails. Data
 * is a data object backed by a plain map, so results can be read directly. The tests cover a sum,
 * recompiling under one name, compile errors, an extra public method and a router that throws on a
 * missing field.
 */
package cmg.services.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.services.compiler.java.CompilerException;
import cmg.services.compiler.java.InvalidInstanceException;
import cmg.services.compiler.java.JavaCompiler;
import cmg.services.compiler.javaformatter.JavaFormatterCompiledObject;
import cmg.services.compiler.valuerouter.ValueRouterCompiledObject;
import cmg.stdapp.javaformatter.JavaFormatter;
import cmg.stdapp.javaformatter.JavaFormatterDataObjectImpl;
import cmg.stdapp.javaformatter.definition.JavaFormatterBase;
import cmg.stdapp.javaformatter.definition.JavaFormatterInterface;
import cmg.stdapp.routers.valuerouter.KeyNotFoundException;
import cmg.stdapp.routers.valuerouter.ValueRouter;
import cmg.stdapp.routers.valuerouter.ValueRouterDataObjectImpl;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface;
import cmg.stdapp.routers.valuerouter.util.ValueRouterCodeVerifier;
import cmg.util.codevalidation.JavaCodeVerifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compiles formatter and router code as the Java Formatter and the value router do: their class
 * headers, the compiler service and the reflection check of the instance.
 */
public class CompilerServiceTest {

	@BeforeClass
	public static void compiledFolder() {
		// Compiled classes go under the absolute path target/compiled.
		System.setProperty("cmg.path.compiled", new File("target", "compiled").getAbsolutePath());
	}

	/** Hands the instance on as the activities do, and records an error. */
	static class Reporter<T> implements CompilerReporter<T> {
		final JavaCodeVerifier verifier;
		/**
		 * Holds the last compile error delivered, so a test can compare it with the exception that
		 * was thrown.
		 */
		CompilerException error;

		Reporter(JavaCodeVerifier verifier) {
			this.verifier = verifier;
		}

		public void deliverError(CompilerException exception) {
			error = exception;
		}

		public void deliverInstance(T instance) throws InvalidInstanceException {
			try {
				verifier.codeReflectInspection(instance);
			} catch (Exception e) {
				// Keeps the verifier's message, which names the offending member.
				throw new InvalidInstanceException(e.getMessage(), e);
			}
			((JavaActivityBase) instance).setImplementationClass(new JavaActivityBaseImpl());
		}

		/**
		 * Does nothing on a loading error.
		 */
		public void loadingInstanceError() {
		}
	}

	/** A data object over a plain map, as a map event that extends it would be. */
	static class Data extends JavaFormatterDataObjectImpl {
		final Map<String, Object> map = new HashMap<String, Object>();

		Data() {
			// No map event stands behind this object. The two overrides below read and write the
			// map instead.
			super(null);
		}

		public Object getParameter(String key) {
			return map.get(key);
		}

		public boolean addParameter(String key, Object value) {
			map.put(key, value);
			return true;
		}
	}

	private static JavaFormatterCompiledObject formatter(String code, Reporter<JavaFormatterInterface> reporter) throws Exception {
		// Replaces everything before the first '{' with the formatter's header. For example
		// "public class X { ..." becomes header + "{ ...".
		String source = JavaFormatter.getDynamicClassHeader() + code.substring(code.indexOf('{'));
		CompilerService service = new CompilerService();
		JavaCompiler<JavaFormatterInterface> compiler = service.getFormatterCompiler();
		JavaFormatterCompiledObject formatter = (JavaFormatterCompiledObject) compiler.addToBeCompiled(
				source.replaceAll("JavaFormatterTempClass", "JFGeneratedTest" + Math.abs(code.hashCode())), reporter);
		// Compiles everything queued on this service. A compile error therefore reaches the caller
		// of this helper.
		service.compileAll();
		return formatter;
	}

	@Test
	public void aFormatterSetsAFieldFromTwoOthers() throws Exception {
		JavaFormatterCompiledObject formatter = formatter("public class JavaFormatterTempClass {\n"
				+ "public void initialize() {}\n"
				+ "public void format(DataObject data) throws Exception {\n"
				+ "  data.setValue(\"sum\", data.getValueAsInt(\"a\") + data.getValueAsInt(\"b\"));\n}\n}",
				new Reporter<JavaFormatterInterface>(new JavaCodeVerifier()));
		assertTrue(formatter.getCompiledObject() instanceof JavaFormatterBase);
		Data data = new Data();
		data.map.put("a", "2");
		// a is the string "2" and b the integer 3. getValueAsInt reads both, so sum becomes the
		// integer 5.
		data.map.put("b", Integer.valueOf(3));
		formatter.format(data);
		assertEquals(5, data.map.get("sum"));
	}

	@Test
	public void codeCompiledAgainUnderTheSameNameRunsAsChanged() throws Exception {
		CompilerService service = new CompilerService();
		// Compiles the class JFGeneratedAgain twice on one service, setting sum to 1 and then 2.
		// The second run returning 2 shows the new code is the one that runs.
		for (int sum = 1; sum <= 2; sum++) {
			JavaFormatterCompiledObject formatter = (JavaFormatterCompiledObject) service.getFormatterCompiler().addToBeCompiled(
					JavaFormatter.getDynamicClassHeader().replaceAll("JavaFormatterTempClass", "JFGeneratedAgain")
							+ "{\npublic void initialize() {}\npublic void format(DataObject data) throws Exception {\n"
							+ "  data.setValue(\"sum\", " + sum + ");\n}\n}",
					new Reporter<JavaFormatterInterface>(new JavaCodeVerifier()));
			service.compileAll();
			Data data = new Data();
			formatter.format(data);
			assertEquals(sum, data.map.get("sum"));
		}
	}

	@Test
	public void codeThatDoesNotCompileIsReportedWithTheCompilersMessage() throws Exception {
		Reporter<JavaFormatterInterface> reporter = new Reporter<JavaFormatterInterface>(new JavaCodeVerifier());
		try {
			// int i = "s" cannot compile. The thrown exception must be the same object that was
			// handed to deliverError.
			formatter("public class X { public void initialize() {} public void format(DataObject d) { int i = \"s\"; } }", reporter);
			fail();
		} catch (CompilerException e) {
			assertSame(e, reporter.error);
			assertTrue(e.getMessage(), e.getMessage().contains("incompatible types"));
		}
	}

	@Test
	public void anInstanceWithAnotherPublicMethodIsRefused() throws Exception {
		try {
			// The compile succeeds, but the verifier refuses the public method more, and the
			// message names it.
			formatter("public class X { public void initialize() {} public void format(DataObject d) {} public void more() {} }",
					new Reporter<JavaFormatterInterface>(new JavaCodeVerifier()));
			fail();
		} catch (InvalidInstanceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("more"));
		}
	}

	@Test
	public void aRouterNamesTheLinkByAFieldsValueAndAMissingFieldThrows() throws Exception {
		CompilerService service = new CompilerService();
		JavaCompiler<ValueRouterInterface> compiler = service.getValueRouterCompiler();
		String body = "public void initialize() {}\n"
				+ "public String getRouteDestination(DataObject data) throws Exception {\n"
				+ "  return data.getValueAsInt(\"amount\") > 10 ? \"big\" : \"small\";\n}";
		ValueRouterCompiledObject router = (ValueRouterCompiledObject) compiler.addToBeCompiled(
				ValueRouter.getDynamicClassHeader().replaceAll("RouterTempClass", "VRGeneratedTest") + body + "\n}",
				new Reporter<ValueRouterInterface>(new ValueRouterCodeVerifier()));
		service.compileAll();
		Map<String, Object> event = new HashMap<String, Object>();
		// The string "12" is read as 12, which is over 10, so the result is "big". The integer 3
		// is not, so the result is "small".
		event.put("amount", "12");
		assertEquals("big", router.getRouteDestination(new ValueRouterDataObjectImpl(event)));
		event.put("amount", 3);
		assertEquals("small", router.getRouteDestination(new ValueRouterDataObjectImpl(event)));
		try {
			// An empty event has no amount, so getValueAsInt throws KeyNotFoundException naming
			// the key.
			router.getRouteDestination(new ValueRouterDataObjectImpl(new HashMap<String, Object>()));
			fail();
		} catch (KeyNotFoundException e) {
			assertTrue(e.getMessage().contains("amount"));
		}
	}
}
