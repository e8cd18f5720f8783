/*
 * Hands out two compilers, one for value-router classes and one for Java formatter classes, both
 * writing to the directory named by the cmg.path.compiled system property, and lets both be
 * recompiled together. Loading this class also registers a scheduled task that deletes old
 * compiled .class files from that same directory. compileAll only touches compilers a getter has
 * already created, so calling it before either getter does nothing.
 */
package cmg.services.compiler;

import cmg.services.compiler.java.ClassesCleanupTask;
import cmg.services.compiler.java.CompilerException;
import cmg.services.compiler.java.InvalidInstanceException;
import cmg.services.compiler.java.JavaCompiler;
import cmg.services.compiler.java.JavaCompilerImpl;
import cmg.services.compiler.java.MultipleFileCompiler;
import cmg.services.compiler.javaformatter.JavaFormatterCompiledObjectFactory;
import cmg.services.compiler.valuerouter.VRCompiledObjectFactory;
import cmg.stdapp.javaformatter.definition.JavaFormatterInterface;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface;
import cmg.util.Scheduler;

import com.ericsson.cm.common.compiler.CompilerServiceInterface;

import java.io.File;
import java.io.FileNotFoundException;

public class CompilerService implements CompilerServiceInterface {

  private MultipleFileCompiler<ValueRouterInterface> vrCompiler;

  private MultipleFileCompiler<JavaFormatterInterface> formatterCompiler;

  static {
    // 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the L
    // suffixes are needed to keep the product in long arithmetic.
    long maxTime = 30L * 24L * 3600L * 1000L; // 30 days
    Scheduler.add(new ClassesCleanupTask(new File(System.getProperty(
        "cmg.path.compiled")), maxTime));
  }

  public void compileAll() throws CompilerException,
      InvalidInstanceException {
    if (vrCompiler != null) vrCompiler.compileAll();
    if (formatterCompiler != null) formatterCompiler.compileAll();
  }

  public synchronized JavaCompiler<ValueRouterInterface> getValueRouterCompiler()
      throws FileNotFoundException {
    // Built on the first request and reused afterwards; the method is synchronized so concurrent
    // first callers end up sharing one instance.
    if (vrCompiler == null)
      vrCompiler = (MultipleFileCompiler) new JavaCompilerImpl(
          new VRCompiledObjectFactory(), System.getProperty("cmg.path.compiled"));
    return vrCompiler;
  }

  public synchronized JavaCompiler<JavaFormatterInterface> getFormatterCompiler()
      throws FileNotFoundException {
    if (formatterCompiler == null) formatterCompiler = (MultipleFileCompiler) new JavaCompilerImpl(
        new JavaFormatterCompiledObjectFactory(),
        System.getProperty("cmg.path.compiled"));
    return formatterCompiler;
  }

}
