/*
 * Keeps a registry of event channels keyed by their identifiers and exposes it over RMI and JMX.
 * The constructor creates the concurrent map, schedules an EventChannelWatcher given this manager,
 * and registers the instance as an MBean, only logging if that registration fails. createChannel
 * stores each factory-made channel under its identifier. destroyChannel removes it by identifier
 * and, only when it was present, marks it destroyed, unregisters it from Services and removes its
 * channel MBean. Monitor and event handling are left to subclasses.
 */
package cmg.services.event;

import cmg.services.Services;
import cmg.services.event.channel.EventChannel;
import cmg.services.event.channel.EventChannelFactory;
import cmg.services.event.channel.EventChannelWatcher;
import cmg.services.security.SecureRemoteObject;
import cmg.util.Scheduler;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The manager for all event channels. All event channels are attached to the server.
 * 
 *
 */
public abstract class AbstractEventManager extends SecureRemoteObject implements EventManager, EventManagerMXBean
{
  private static final String LOGGER_NAME = "module.Event Management.Event Manager";
  /**
   * Logger
   */
  public static final Logger LOGGER = LoggerFactory.createLogger(LOGGER_NAME);
  /**
   * Map that maps each identifier to its EventChannel
   */
  private Map<String, EventChannel> channels;
  /**
   * Creates a new EventManager and registers it as a management bean.
   */
  public AbstractEventManager()
  {
    // The concurrent map lets callers on different threads create, destroy and list channels
    // without external locking; it rejects null keys, so a null identifier makes put throw.
    this.channels = new ConcurrentHashMap<String, EventChannel>();
    // The watcher receives this manager before any subclass constructor has run, so subclass
    // fields are still unset at this point.
    Scheduler.add(new EventChannelWatcher(this));

    // Register for management
    try
    {
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      // The name embeds the runtime class's simple name, e.g.
      // Online:component=Event,name=EventManagerImpl; a second instance of the same class collides
      // with it and ends up in the catch below.
      mbs.registerMBean(this, new ObjectName("Online:component=Event,name=" + getClass().getSimpleName()));
    } catch (Exception e)
    {
      LOGGER.log(Level.FINER, "Failed to register management bean.", e);
    }

  }

  /**
   * Creates a new EventChannel and registers it with the server.
   * 
   * @return The newly created EventChannel.
   * @throws ServiceNotAvailableException If the EventChannel can not be created
   */
  public EventChannel createChannel() throws ServiceNotAvailableException
  {
    try
    {
      // A RemoteException from the factory or from getIdentifier becomes a
      // ServiceNotAvailableException, and in that case nothing is put in the map.
      final EventChannel channel = EventChannelFactory.createChannel();
      this.channels.put(channel.getIdentifier(), channel);

      return channel;
    } catch (RemoteException e)
    {
      throw new ServiceNotAvailableException();
    }
  }

  @Override
  public void destroyChannel(final EventChannel channel)
  {
    try
    {
      // Removal by identifier means only the first call for a channel finds it and runs the
      // teardown; later calls get null and do nothing.
      final EventChannel removedChannel = this.channels.remove(channel.getIdentifier());
      if (null != removedChannel)
      {
        // The flag is set before unregistering; if Services.unregister throws, the catches log it,
        // the MBean removal is skipped, and the channel stays out of the map.
        removedChannel.setDestroyed(true);
        Services.unregister(removedChannel, true);
        unregisterChannelMBean(removedChannel);
      }
    } catch (ServiceNotAvailableException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel with the eventmanager.", e);
    } catch (RemoteException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, channel does not exist.", e);
    }
  }

  private void unregisterChannelMBean(final EventChannel channel)
  {
    try
    {
      final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      // For identifier abc the name is Online:component=Event,package=Channel,name=Channel-abc;
      // the isRegistered check skips channels that have no bean.
      final ObjectName theChannelName = new ObjectName("Online:component=Event,package=Channel,name=Channel-" + channel.getIdentifier());
      if (mbs.isRegistered(theChannelName))
      {
        mbs.unregisterMBean(theChannelName);
      }
    } catch (MBeanRegistrationException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, channel does not exist.", e);
    } catch (InstanceNotFoundException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, channel does not exist.", e);
    } catch (MalformedObjectNameException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, channel name is malformed.", e);
    } catch (NullPointerException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, channel name is null.", e);
    } catch (RemoteException e)
    {
      myLogger.log(Level.FINER, "Failed to unregister eventchannel, could not get identifier.", e);
    }
  }

  @Override
  public Collection<EventChannel> listChannels()
  {
    // Returns the map's live values view, not a copy, so it reflects later creates and destroys
    // and is weakly consistent while being iterated.
    return this.channels.values();
  }

  @Override
  public int getNumberOfChannels()
  {
    return this.channels.size();
  }
}
