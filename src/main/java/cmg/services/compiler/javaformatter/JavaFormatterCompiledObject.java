package cmg.services.compiler.javaformatter;

import cmg.runtime.engine.transaction.Transaction;
import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.JavaActivityBase;
import cmg.stdapp.javaformatter.DataObject;
import cmg.stdapp.javaformatter.definition.JavaFormatterInterface;

/**
 * The source of a Java Formatter and, once compiled, its instance, which each call goes to.
 */
public class JavaFormatterCompiledObject extends CompilableContext<JavaFormatterInterface> implements JavaFormatterInterface {

  public JavaFormatterCompiledObject(String source, CompilerReporter<JavaFormatterInterface> reporter) {
    super(source, reporter);
  }

  public void initialize() {
    getCompiledObject().initialize();
  }

  public void format(DataObject data) throws Exception {
    getCompiledObject().format(data);
  }

  /**
   * Sets the transaction that the instance logs for, when it has a {@link JavaActivityBase}.
   */
  public void setTransaction(Transaction transaction) {
    if (getCompiledObject() instanceof JavaActivityBase) {
      ((JavaActivityBase) getCompiledObject()).setTransaction(transaction);
    }
  }
}
