/*
 * Compiles Java source held in strings into in-memory classes, using the platform's system
 * compiler and the in-memory file manager. Each compilation replaces the manager and its loader,
 * so load only sees classes from the most recent compilation. When compilation fails, every
 * diagnostic is copied into a CompilerException. getPackage builds a package name from a
 * configuration revision.
 */
package cmg.services.compiler.java;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.util.Arrays;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

public class JavaMemoryCompiler {

  private javax.tools.JavaCompiler compiler;

  private DiagnosticCollector<JavaFileObject> collector;

  private JavaFileManager manager;

  /**
   * The single-unit compileToClass runs this lazily, but the iterable form uses compiler directly,
   * so init must already have run before that form is called on its own.
   */
  public void init() {
    compiler = ToolProvider.getSystemJavaCompiler();
    collector = new DiagnosticCollector<JavaFileObject>();
    manager = new DynamicClassFileManager(compiler.getStandardFileManager(null, null, null));
  }

  public Class<?> compileToClass(String fullName, String javaCode) throws ClassNotFoundException, CompilerException {
    if (compiler == null) {
      init(); // lazy start
    }
    Class<?> clazz = null;
    StringJavaFileObject strFile = new StringJavaFileObject(fullName, javaCode);
    Iterable<? extends JavaFileObject> units = Arrays.asList(strFile);
    compileToClass(units);

    // Loads through the manager built by the compile just above, so fullName must match the
    // qualified name the compiler gave the class, such as a.b.C for class C in package a.b.
    clazz = manager.getClassLoader(null).loadClass(fullName);
    return clazz;
  }

  public void compileToClass(Iterable<? extends JavaFileObject> units) throws CompilerException {
    collector = new DiagnosticCollector<JavaFileObject>();
    // Each compilation gets a loader of its own, so a class compiled again under the same name
    // loads from its new bytes and not as the class defined before.
    manager = new DynamicClassFileManager(compiler.getStandardFileManager(null, null, null));
    javax.tools.JavaCompiler.CompilationTask task = compiler.getTask(null, manager, collector, null, null, units);
    boolean status = task.call();
    if (!status) {
      CompilerException x = new CompilerException("Compilation failed\n");
      for (Diagnostic<?> d : collector.getDiagnostics()) {
        x.addError((int)(d.getLineNumber() == -1 ? 0: d.getLineNumber()),d.getMessage(Locale.ENGLISH));
      }
      throw x;
    }
  }

  public Class<?> load(String name) throws ClassNotFoundException {
    return manager.getClassLoader(null).loadClass(name);
  }

  public static String getPackage(ConfigRevId revId) {
    String name = "pkg_" + revId.getConfigName() + "_rev_"
        + (revId.isCheckOut() ? revId.getRevision() + "-co" : revId.getRevision());
    // Every character other than a letter, digit, underscore or dollar becomes an underscore;
    // config "my-cfg" at checked-out revision 3 gives pkg_my-cfg_rev_3-co and then
    // pkg_my_cfg_rev_3_co.
    return name.replaceAll("[^A-Za-z0-9_\\$]", "_");
  }
}
