package cmg.services.compiler.java;

/**
 * A compiler that compiles all the sources queued since its last run in one go.
 */
public interface MultipleFileCompiler<T> extends JavaCompiler<T> {

  public void compileAll() throws CompilerException, InvalidInstanceException;
}
