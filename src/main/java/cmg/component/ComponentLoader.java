/*
 * Builds a fixed list of trigger component classes, creates each one by reflection and keeps only
 * those whose initialise() succeeds. startup() and shutDown() then walk that kept list. Each
 * manageable component is registered with the JMX Agent after it starts and unregistered before it
 * stops.
 */
package cmg.component;

import cmg.component.jmx.Agent;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and manages all the Components
 */
public class ComponentLoader {
  private static Logger myLogger = LoggerFactory.createLogger("module.Online Module.Component Loader");

  /**
   * Holds only components that were both created and initialised. Failures are logged and left
   * out, so startup and shutdown never see them.
   */
  private final List<Component> components = new ArrayList<Component>();

  public ComponentLoader() {

    List<String> componentList = new ArrayList<String>();

    // The order of this list is the order of the initialise, startup and shutdown calls.
    componentList.add("cmg.runtime.congestion.trigger.TriggerManagerImpl");

    componentList.add("cmg.runtime.congestion.trigger.cb_t.CounterTrigger");
    componentList.add("cmg.runtime.congestion.trigger.ot_t.OTTrigger");
    componentList.add("cmg.runtime.congestion.trigger.communicationBased.CommunicationTrigger");
    componentList.add("cmg.runtime.congestion.trigger.drain_t.DrainTrigger");
    // initialise the components
    for (String componentClassName : componentList) {
      // Null means creation failed, and that failure has already been logged.
      Component component = loadComponent(componentClassName);
      if (component != null) {
        try { // initialize the component
          component.initialise();
          myLogger.log(Level.INFO, "Successfully initialized component: " + componentClassName);
          components.add(component);
        }
        catch (Exception e) {
          myLogger.log(Level.INFO, "Failed to initialized component: " + componentClassName + ". " + e.getMessage(), e);
        }
      }
    }
  }

  private Component loadComponent(String componentClassName) {
    try { // create the component - but don't invoke it until the initialise phase
      // Needs a public no-arg constructor. A class that does not implement Component fails the
      // cast and falls into the generic catch.
      Component component = (Component) Class.forName(componentClassName).newInstance();
      myLogger.log(Level.INFO, "Created component: " + componentClassName);
      return component;
    }
    catch (ClassNotFoundException e) {
      myLogger.log(Level.SEVERE, "Could not find component class: " + componentClassName, e);
    }
    catch (Exception e) {
      myLogger.log(Level.SEVERE, "Could not load component: " + componentClassName + ". " + e.getMessage(), e);
    }
    return null;
  }

  public void startup() {
    for (Component component : components) {
      component.startup();
      if (component.isManageble()) {
        // Registered only after startup returns, so JMX never sees a component that has not
        // started.
        Agent.register(component.getComponentMBN(), component);
      }
    }
  }

  public void shutDown() {
    for (Component component : components) {
      // Unregistered before shutDown, the reverse of the order used in startup.
      if (component.isManageble()) {
        Agent.unregister(component.getComponentMBN());
      }
      component.shutDown();
    }
  }
}
