/*
 * JavaActivityBase is abstract and forwards each method here through a final method. A method
 * added here without a forwarder there must be implemented by each compiled subclass, or that
 * source fails to compile.
 */
package cmg.services.compiler;

import cmg.runtime.engine.transaction.Transaction;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.EntityException;
import cmg.stdapp.javaformatter.ContainerProfileProperty;
import cmg.stdapp.routers.valuerouter.Entity;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryException;

/**
 * What code compiled at run time may do through its activity: log, raise notifications, reach the
 * container, the parameter directory and the licences, and read the file that its profile names.
 */
public interface JavaActivityBaseInterface {

  public void setTransaction(Transaction transaction);

  public void initInternals(java.util.logging.Logger logger, NameSpaceBroker broker, ConfigRevId configRevId,
      ContainerManager container);

  public void initInternals(java.util.logging.Logger logger, NameSpaceBroker broker, ConfigRevId configRevId,
      ContainerManager container, ContainerProfileProperty containerProfileProperty);

  /**
   * Each level but severe pairs a varargs method, taking the message parts, with a boolean query
   * of the same name.
   */
  public void warning(Object ... message);

  public boolean warning();

  public void info(Object ... message);

  public boolean info();

  public void severe(Object ... message);

  public void error(Object ... message);

  public boolean error();

  public void debug(Object ... message);

  public boolean debug();

  public void notify(int theId, String theMessage);

  public Entity getEntity(String key) throws EntityException;

  /**
   * One overload takes a name space and a parameter, the other a single key.
   */
  public Object getValueFromParameterDirectory(String nameSpace, String parameter) throws ParameterDirectoryException;

  public Object getValueFromParameterDirectory(String key) throws ParameterDirectoryException;

  public boolean hasLicense(String licenseKey);

  public String getFileContent();

  public boolean isEnable();

  public String getFilePath();

  public ContainerManager getContainerManager();
}
