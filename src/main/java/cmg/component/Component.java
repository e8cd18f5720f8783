package cmg.component;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.ConfigurationContext;

import java.util.logging.Logger;

/**
 * Interface defines common methods needed for every component working in server
 * 
 * 
 * @param <F>
 */

public interface Component<F extends ConfigurationContext> {
  /**
   * Return initialized logger for particular component class
   * 
   * @return
   */
  public Logger getLogger();

  /**
   * Method for initialization needs for particular component. Logger is already
   * initialized at this time. This method is invoked just after component
   * instance creation.
   * 
   * @throws Exception
   */
  public void initialise() throws Exception;

  /**
   * Startup component
   */
  public void startup();

  /**
   * Shutdown component
   */
  public void shutDown();

  /**
   * Is this component manageable (register component into JMX)
   * 
   * @return
   */
  public boolean isManageble();

  /**
   * Return the MBN for the component that can be used to register the component
   * with the JMX interface
   * 
   * @return
   */
  public String getComponentMBN();

  /**
   * Return fully qualified classname
   * 
   * @return
   */
  public String getFQName();

  /**
   * Reload component with the given ConfigurationContext
   * 
   * @param context
   * @throws Exception
   */
  public void reload(F context) throws Exception;
}
