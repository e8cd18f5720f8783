package cmg.services.compiler.java;

import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;

/**
 * Takes Java sources to compile; the compiled instance of each is handed to its reporter.
 *
 * @param <T> the type that the compiled classes implement
 */
public interface JavaCompiler<T> {

  /**
   * Queues a source. The returned context holds the compiled instance once it has been compiled.
   */
  public CompilableContext<T> addToBeCompiled(String source, CompilerReporter<T> reporter);
}
