package cmg.services.event;

import cmg.services.config.GeneralManagerProfile;
import cmg.services.event.channel.EventChannel;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.monitor.EventMonitor;
import cmg.services.event.user.UserEventManager;
import cmg.services.events.UserEvent;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;

/**
 * Remote interface: every method can be called over RMI and declares RemoteException. In
 * EventManagerImpl the event register calls persist user events and queue all events for periodic
 * delivery. They do not deliver directly.
 */
public interface EventManager extends Remote
{

  /**
   * List all existing channels attached to this server.
   * 
   * @return A list containing all EventChannel instances attached to this server.
   * @throws RemoteException
   * 
   */
  public Collection<EventChannel> listChannels() throws RemoteException;

  /**
   * Destroy the given EventChannel and detaches it from the server. This channel can no longer be used.
   * 
   * @param channel The EventChannel to destroy.
   * @throws RemoteException
   * 
   */
  public void destroyChannel(EventChannel channel) throws RemoteException;

  /**
   * Register the given EventMonitor as a recipient of the EventBody's received.
   * 
   * @param monitor The EventMonitor to register as a recipient of EventBody's.
   * @param filter the event filter
   * @param vmId the vm id
   * @throws RemoteException
   * 
   * @see EventBody
   */
  public void register(EventMonitor monitor, EventFilter filter, String vmId) throws RemoteException;

  /**
   * Unregister the given EventMonitor as a recipient of events.
   * 
   * @param monitor The EventMonitor which shall no longer recive events.
   * @throws RemoteException
   * 
   */
  public void unregister(EventMonitor monitor) throws RemoteException;

  /**
   * Register an event to be forwarded to the registered event monitors.
   * 
   * @param event
   * @throws RemoteException
   * 
   */
  public void register(EventBody event) throws RemoteException;

  /**
   * Register an array of events to be forwarded to the registered event monitors.
   * 
   * @param events
   * @throws RemoteException
   * 
   */
  public void register(EventBody[] events) throws RemoteException;

  /**
   * Check if the given monitor is a registered event listner.
   * 
   * @param monitor
   * @return True if it is a registered event listner, false otherwise.
   */
  public boolean isRegistered(EventMonitor monitor) throws RemoteException;

  /**
   * Notify then event manager of a configuration update
   * 
   * @param config The new configuration profile
   * @throws RemoteException
   */
  public void notifyUpdate(final GeneralManagerProfile config) throws RemoteException;

  /**
   * Both limits are inclusive and compared as epoch milliseconds. The result is empty when nothing
   * matches. In EventManagerImpl, unreadable files and corrupt lines are skipped, not reported.
   */
  public UserEvent[] getUserEvents(final Calendar lowerLimit, final Calendar higherLimit) throws RemoteException;

  /**
   * Purging of old user events on this manager is set through notifyUpdate.
   */
  public UserEventManager getUserEventManager() throws RemoteException;
}
