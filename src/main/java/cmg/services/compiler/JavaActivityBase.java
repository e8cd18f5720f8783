/*
 * Every method is final and passes its arguments unchanged to impl, so a compiled subclass cannot
 * override any of them, and its calls reach whatever implementation was set last. Until
 * setImplementationClass has run, impl is null and each forwarding call throws
 * NullPointerException.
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

import java.util.logging.Logger;

/**
 * Super class of the classes compiled at run time. Each call goes to the implementation that the
 * activity sets with {@link #setImplementationClass(JavaActivityBaseInterface)} before it uses the
 * instance.
 */
public abstract class JavaActivityBase implements JavaActivityBaseInterface {

  /**
   * Null until setImplementationClass runs; setting it again sends every later call to the new
   * implementation.
   */
  private JavaActivityBaseInterface impl;

  /**
   * Not part of JavaActivityBaseInterface, so the implementation never receives it. Passing this
   * instance would make every call forward to itself until the stack overflows.
   */
  public final void setImplementationClass(JavaActivityBaseInterface impl) {
    this.impl = impl;
  }

  public final void setTransaction(Transaction transaction) {
    impl.setTransaction(transaction);
  }

  /**
   * The two initInternals overloads reach the implementation's matching overloads, so the caller's
   * choice decides whether a container profile property arrives.
   */
  public final void initInternals(Logger logger, NameSpaceBroker broker, ConfigRevId configRevId, ContainerManager container) {
    impl.initInternals(logger, broker, configRevId, container);
  }

  public final void initInternals(Logger logger, NameSpaceBroker broker, ConfigRevId configRevId, ContainerManager container,
      ContainerProfileProperty containerProfileProperty) {
    impl.initInternals(logger, broker, configRevId, container, containerProfileProperty);
  }

  /**
   * The varargs array is handed on as the same array, so the implementation sees the message parts
   * themselves, not one nested array.
   */
  public final void warning(Object ... message) {
    impl.warning(message);
  }

  /**
   * The no-argument level methods return exactly what the implementation returns; severe has no
   * such query.
   */
  public final boolean warning() {
    return impl.warning();
  }

  public final void info(Object ... message) {
    impl.info(message);
  }

  public final boolean info() {
    return impl.info();
  }

  public final void severe(Object ... message) {
    impl.severe(message);
  }

  public final void error(Object ... message) {
    impl.error(message);
  }

  public final boolean error() {
    return impl.error();
  }

  public final void debug(Object ... message) {
    impl.debug(message);
  }

  public final boolean debug() {
    return impl.debug();
  }

  public final void notify(int theId, String theMessage) {
    impl.notify(theId, theMessage);
  }

  /**
   * EntityException and ParameterDirectoryException from the implementation pass through
   * unchanged.
   */
  public final Entity getEntity(String key) throws EntityException {
    return impl.getEntity(key);
  }

  public final Object getValueFromParameterDirectory(String nameSpace, String parameter) throws ParameterDirectoryException {
    return impl.getValueFromParameterDirectory(nameSpace, parameter);
  }

  public final Object getValueFromParameterDirectory(String key) throws ParameterDirectoryException {
    return impl.getValueFromParameterDirectory(key);
  }

  public final boolean hasLicense(String licenseKey) {
    return impl.hasLicense(licenseKey);
  }

  public final String getFileContent() {
    return impl.getFileContent();
  }

  public final boolean isEnable() {
    return impl.isEnable();
  }

  public final String getFilePath() {
    return impl.getFilePath();
  }

  public final ContainerManager getContainerManager() {
    return impl.getContainerManager();
  }
}
