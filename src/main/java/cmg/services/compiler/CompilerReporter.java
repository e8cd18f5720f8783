package cmg.services.compiler;

import cmg.services.compiler.java.CompilerException;
import cmg.services.compiler.java.InvalidInstanceException;

/**
 * Receives the outcome of compiling a source queued on a {@link cmg.services.compiler.java.JavaCompiler}.
 *
 * @param <T> the type that the compiled class implements
 */
public interface CompilerReporter<T> {

  /**
   * The source did not compile.
   */
  public void deliverError(CompilerException exception);

  /**
   * The source compiled and this is its instance; throw to refuse it.
   */
  public void deliverInstance(T instance) throws InvalidInstanceException;

  /**
   * The source compiled but no instance of it could be made.
   */
  public void loadingInstanceError();
}
