/*
 * Serves both as the compilation context of a value router source and as the controller that calls
 * the compiled code. JavaCompilerImpl.compileAll sets the instance through setCompiledObject; from
 * then on each method forwards to it. Before that getCompiledObject returns null, so every call
 * throws NullPointerException.
 */
package cmg.services.compiler.valuerouter;

import cmg.runtime.engine.transaction.Transaction;
import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.JavaActivityBase;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.routers.valuerouter.DataObject;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterControllerInterface;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

import java.util.logging.Logger;

/**
 * The routing code of a value router and, once compiled, its instance, which each call goes to.
 * The instance extends {@link JavaActivityBase}, as the value router's class header makes it.
 */
public class ValueRouterCompiledObject extends CompilableContext<ValueRouterInterface> implements ValueRouterControllerInterface {

  /**
   * The superclass constructor takes the class name from the source's package declaration and its
   * first class declaration.
   */
  public ValueRouterCompiledObject(String source, CompilerReporter<ValueRouterInterface> reporter) {
    super(source, reporter);
  }

  public void initialize() {
    getCompiledObject().initialize();
  }

  public String getRouteDestination(DataObject data) throws Exception {
    return getCompiledObject().getRouteDestination(data);
  }

  /**
   * Uses the four-argument initInternals. The cast requires the instance to extend
   * JavaActivityBase; any other instance throws ClassCastException here, whereas
   * JavaFormatterCompiledObject tests with instanceof first.
   */
  public void initInternals(Logger superLogger, NameSpaceBroker nameSpaceBroker, ConfigRevId configRevId,
      ContainerManager containerManager) {
    ((JavaActivityBase) getCompiledObject()).initInternals(superLogger, nameSpaceBroker, configRevId, containerManager);
  }

  /**
   * Relies on the same cast to JavaActivityBase as initInternals.
   */
  public void setTransaction(Transaction transaction) {
    ((JavaActivityBase) getCompiledObject()).setTransaction(transaction);
  }
}
