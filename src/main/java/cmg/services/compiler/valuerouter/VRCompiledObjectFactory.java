/*
 * JavaCompilerImpl calls this factory for each queued value router source; the
 * ValueRouterCompiledObject it makes derives the class name and later forwards calls to the
 * instance.
 */
package cmg.services.compiler.valuerouter;

import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.java.JavaCompilerImpl;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface;

public class VRCompiledObjectFactory implements JavaCompilerImpl.CompiledObjectFactory<ValueRouterInterface> {

  public CompilableContext<ValueRouterInterface> create(String source, CompilerReporter<ValueRouterInterface> reporter) {
    return new ValueRouterCompiledObject(source, reporter);
  }
}
