/*
 * Base class for user-supplied Java activities, giving them logging, custom notifications,
 * container entity lookup, parameter directory reads, license checks and an optional file read.
 * initInternals must run first, since it sets the logger, broker, container and config name the
 * other methods use. The five-argument form also copies the enable flag and file path from a
 * container profile property. Each log message is prefixed with an id built from the transaction
 * bound to the calling thread through setTransaction.
 */
package cmg.services.compiler;

import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.EntityException;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.javaformatter.ContainerProfileProperty;
import cmg.stdapp.routers.valuerouter.Entity;
import cmg.stdapp.routers.valuerouter.ValueRouterEntityImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryException;
import com.ericsson.cm.common.util.FileLoader;

import java.util.Random;
import java.util.logging.Level;

public class JavaActivityBaseImpl implements JavaActivityBaseInterface {

  /**
   * Seeded from System.nanoTime, so instances created at different moments get different
   * sequences; it is left for subclasses to use.
   */
  protected final Random rand = new Random(System.nanoTime());

  protected java.util.logging.Logger myLogger;

  protected ConfigRevId configRevId;

  protected String configName;

  protected ContainerManager container;

  protected NameSpaceBroker broker;

  /**
   * A ThreadLocal lets one activity instance serve several threads, with each thread's log lines
   * tagged by its own transaction; a thread that never called setTransaction reads null here.
   */
  private ThreadLocal<Transaction> transaction = new ThreadLocal<Transaction>();

  /**
   * Package-private; only the five-argument initInternals sets this and isEnable, so after the
   * four-argument form filePath stays null and isEnable stays false.
   */
  String filePath;

  boolean isEnable;

  private String emptyString = "";

  public final void setTransaction(final Transaction transaction) {
    this.transaction.set(transaction);
  }

  public final void initInternals(
      java.util.logging.Logger logger,
      NameSpaceBroker broker,
      ConfigRevId configRevId,
      ContainerManager container) {
    this.myLogger = logger;

    this.container = container;
    this.broker = broker;
    this.configRevId = configRevId;
    // Kept because notify passes the config name on every Services.notify call.
    this.configName = configRevId.getConfigName();
  }

  public final void initInternals(
      java.util.logging.Logger logger,
      NameSpaceBroker broker,
      ConfigRevId configRevId,
      ContainerManager container,
      ContainerProfileProperty containerProfileProperty) {
    this.myLogger = logger;

    this.container = container;
    this.broker = broker;
    this.configRevId = configRevId;
    this.configName = configRevId.getConfigName();
    this.isEnable = containerProfileProperty.isEnable();
    this.filePath = containerProfileProperty.getFilePath();
  }

  public final void warning(Object ... message) {
    // Checking the level first skips building the message when WARNING is disabled or no logger is
    // set.
    if ( warning())
      myLogger.warning(assemble(message));
  }

  public final boolean warning() {
    return isLoggable(Level.WARNING);
  }

  /**
   * Build the message.
   * <P>
   * Prepend the transaction ID, then append each part in order. Null parts are
   * appended as "null", so each element still corresponds to an argument.
   *
   * @param parts the message parts
   * @return formated message.
   */
  private String assemble(Object ... parts) {
    // The id string comes first with no separator, so parts ("a", 3) yield the id followed
    // directly by "a3".
    final StringBuilder bob = new StringBuilder(TracingUtil.makeIdStr(transaction.get()));
    if ( parts != null) {
      for (Object p : parts) {
        // Java asureses that there won't be null pointer
        bob.append(p);
      }
    }
    return bob.toString();
  }

  public final void info(Object ... message) {
    if ( info())
      myLogger.info(assemble(message));
  }

  public final boolean info() {
    return isLoggable(Level.INFO);
  }

  /**
   * @deprecated We should use {@link #error(Object...)}
   */
  @Deprecated
  public final void severe(Object ... message) {
    // Handing the Object[] straight on makes it error's own varargs array rather than one nested
    // argument, so the parts are logged exactly as given.
    error(message);
  }

  public final void error(Object ... message) {
    if ( error())
      myLogger.severe (assemble(message));
  }

  public final boolean error() {
    return isLoggable(java.util.logging.Level.SEVERE);
  }

  private boolean isLoggable(Level level) {
    // The null check lets every logging method be called before initInternals; those calls then
    // log nothing.
    return myLogger != null && myLogger.isLoggable(level);
  }

  public final void debug(Object ... message) {
    if ( debug())
      myLogger.finer(assemble(message));
  }

  public final boolean debug() {
    return isLoggable(Level.FINER);
  }

  /**
   * When any of the three license items is present, every id is forwarded. Without them, only ids
   * from 90000 to 99999 inclusive are sent: 90000 is forwarded, while 100000 is logged as an
   * error. A ServiceNotAvailableException never reaches the caller.
   */
  public final void notify(int theId, String theMessage) {
    try {
      if (Services.isLicensedItem("CXC4010200/700")
          || Services.isLicensedItem("CXC4010200/651")
          || Services.isLicensedItem("CXC4010200/602")) {
        // licensed: any id may be raised
        Services.notify( configName,theId, theMessage, "");
      } else {
        // FEC Custom Notification License is not available
        if ( (theId >= 90000) && (theId <= 99999)) { // valid customer range
          Services.notify( configName,theId, theMessage, "");
        } else {
          error("Custom Notification id value : " + theId
              + " out of custom notification Range, Valid Range from 90000 to 99999)");
        }
      }
    } catch (ServiceNotAvailableException e) {
      // notification service not available; the failure is logged and not rethrown
      error("Notification id ", theId, " could not be raised: ", e);
    }
  }

  /**
   * Returns null when the container has no entity for the key and wraps a found one in
   * ValueRouterEntityImpl. Throws IllegalStateException when initInternals has not supplied a
   * container.
   */
  public Entity getEntity(String key) throws EntityException {
    ValueRouterEntityImpl entityMap = null;
    if( container != null ) {
      cmg.stdapp.container.Entity entity = container.getEntity(key);
      if( entity != null ) entityMap = new ValueRouterEntityImpl(entity);
    } else {
      throw new IllegalStateException("No container reference. Can't call getEntity(" + key + ")");
    }
    return entityMap;
  }

  /**
   * Both lookups use the broker set by initInternals, and any ParameterDirectoryException it
   * raises passes through to the caller.
   */
  public final Object getValueFromParameterDirectory(String nameSpace, String parameter) throws ParameterDirectoryException {
    return broker.get(nameSpace, parameter);
  }

  public final Object getValueFromParameterDirectory(String key) throws ParameterDirectoryException {
    return broker.get(key);
  }

  public final boolean hasLicense(String licenseKey) {
    return Services.isLicensedItemOk(licenseKey);
  }

  /**
   * Returns null both for a path that is blank after trimming and when loading fails, because
   * readFileContents logs any exception at SEVERE and returns null, so the result alone does not
   * tell the two cases apart.
   */
  public String getFileContent() {
    if(!(filePath.trim().equals(emptyString))) {
      myLogger.log(Level.FINER, "Loading the content of file : " + filePath);
      return readFileContents(filePath);
    }
    return null;
  }

  private String readFileContents(String parameterValue) {
        try {
            return FileLoader.loadFile(parameterValue);
        } catch (Exception ex) {
            myLogger.log(Level.SEVERE, "Error message :", ex);
            return null;
        }
  }

  public boolean isEnable() {
      return isEnable;
  }

  public String getFilePath() {
      return filePath;
  }

  public ContainerManager getContainerManager() {
      return this.container;
  }

}
