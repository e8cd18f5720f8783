/*
 * JavaCompilerImpl calls this factory for each queued formatter source; the
 * JavaFormatterCompiledObject it makes derives the class name and later forwards calls to the
 * compiled instance.
 */
package cmg.services.compiler.javaformatter;

import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.java.JavaCompilerImpl;
import cmg.stdapp.javaformatter.definition.JavaFormatterInterface;

public class JavaFormatterCompiledObjectFactory implements JavaCompilerImpl.CompiledObjectFactory<JavaFormatterInterface> {

  public CompilableContext<JavaFormatterInterface> create(String source, CompilerReporter<JavaFormatterInterface> reporter) {
    return new JavaFormatterCompiledObject(source, reporter);
  }
}
