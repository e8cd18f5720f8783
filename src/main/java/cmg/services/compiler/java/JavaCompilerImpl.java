package cmg.services.compiler.java;

import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaFileObject;

/**
 * Compiles the queued sources in memory with the JDK's compiler, on the class path that the server
 * runs with, and hands each compiled instance to its reporter.
 */
public class JavaCompilerImpl<T> implements MultipleFileCompiler<T> {

  /**
   * Makes the context that a source is compiled in, and later holds its instance.
   */
  public interface CompiledObjectFactory<T> {
    public CompilableContext<T> create(String source, CompilerReporter<T> reporter);
  }

  private final CompiledObjectFactory<T> factory;

  private final JavaMemoryCompiler compiler = new JavaMemoryCompiler();

  private final List<CompilableContext<T>> toBeCompiled = new ArrayList<CompilableContext<T>>();

  /**
   * @param path the folder of the compiled classes; it is made when missing
   * @throws FileNotFoundException when the folder is not there and cannot be made
   */
  public JavaCompilerImpl(CompiledObjectFactory<T> factory, String path) throws FileNotFoundException {
    File folder = new File(path);
    if (!folder.isDirectory() && !folder.mkdirs()) {
      throw new FileNotFoundException("The folder of compiled classes " + path + " cannot be made.");
    }
    this.factory = factory;
    compiler.init();
  }

  public synchronized CompilableContext<T> addToBeCompiled(String source, CompilerReporter<T> reporter) {
    CompilableContext<T> context = factory.create(source, reporter);
    toBeCompiled.add(context);
    return context;
  }

  /**
   * A compilation error goes to every reporter and is thrown; an instance that cannot be made
   * goes to its reporter and is thrown as InvalidInstanceException, as is one that a reporter
   * refuses.
   */
  @SuppressWarnings("unchecked")
  public synchronized void compileAll() throws CompilerException, InvalidInstanceException {
    List<CompilableContext<T>> contexts = new ArrayList<CompilableContext<T>>(toBeCompiled);
    toBeCompiled.clear();
    if (contexts.isEmpty()) return;
    List<JavaFileObject> units = new ArrayList<JavaFileObject>();
    for (CompilableContext<T> context : contexts) {
      units.add(new StringJavaFileObject(context.getClassName(), context.getSource()));
    }
    try {
      compiler.compileToClass(units);
    } catch (CompilerException e) {
      for (CompilableContext<T> context : contexts) {
        context.getReporter().deliverError(e);
      }
      throw e;
    }
    for (CompilableContext<T> context : contexts) {
      T instance;
      try {
        instance = (T) compiler.load(context.getClassName()).getDeclaredConstructor().newInstance();
      } catch (Exception | LinkageError e) {
        context.getReporter().loadingInstanceError();
        throw new InvalidInstanceException("Failed to load the compiled class " + context.getClassName() + ": " + e, e);
      }
      context.setCompiledObject(instance);
      context.getReporter().deliverInstance(instance);
    }
  }
}
