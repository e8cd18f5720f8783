/*
 * Persists and distributes events. The register(event) methods append every UserEvent among the
 * events, with a checksum, to a per-day file, then queue all of them in toSend. A scheduled
 * SendEventsTask drains toSend and hands each registered monitor its own copy, with events its
 * filter discards set to null. Each monitor registered with register(monitor, ...) gets a queue,
 * an MBean and an EventSender thread, keyed by its toString. getUserEvents reads the day files
 * back. The monitor maps share eventMonitorsInfo's lock, toSend has its own lock, and the file
 * stream is used under this object's lock.
 */
package cmg.services.event;

import cmg.services.Services;
import cmg.services.config.GeneralManagerProfile;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.local.LocalFilenameFilter;
import cmg.services.event.monitor.EventMonitor;
import cmg.services.event.monitor.EventMonitorInfo;
import cmg.services.event.user.UserEventManager;
import cmg.services.events.UserEvent;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;
import cmg.util.checksum.ChecksumGenerator;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.joda.time.Instant;

/**
 * The manager for all event channels. All event channels are attached to the server.
 * 
 */
public final class EventManagerImpl extends AbstractEventManager implements Remote
{
  /**
   * Map that maps EventMonitors (by their string form) to their monitor info.
   */
  private final Map<String, EventMonitorInfo> eventMonitorsInfo = new HashMap<String, EventMonitorInfo>();
  /**
   * Management bean names of registered monitors (by their string form), guarded by eventMonitorsInfo.
   */
  private final Map<String, ObjectName> monitorBeanNames = new HashMap<String, ObjectName>();
  /**
   * Events received in register() that are to be sent to all monitors by the SendEventsTask.
   */
  private final List<EventBody> toSend = new LinkedList<EventBody>();
  /**
   * Tells if the EventManager is ready to start handling events.
   */
  private boolean ready;
  /**
   * Output stream for the logfile
   */
  private BufferedOutputStream eventsOut;
  /**
   * UserEventManager instance
   */
  private final UserEventManager userEventManager;
  /**
   * Day of month of the current events file
   */
  private int currentDayEvents;
  /**
   * Each persisted line is the event's persistent data, this '#' separator, the checksum, then the
   * platform line separator.
   */
  private final static byte[] fieldSeparator = new byte[]
  { '#' };
  private final static byte[] eventSeparator = System.getProperty("line.separator", "\n").getBytes();
  /**
   * getUserEvents splits each line at the first occurrence of this separator, taking the part
   * before it as the time in milliseconds.
   */
  public final static String fieldSeparatorAsString = new String(fieldSeparator);
  /**
   * Checksum generator for persisted user events
   */
  private final ChecksumGenerator checkSum;
  public final static String DATEFORMAT = "yyyyMMdd";

  /**
   * Creates a new EventManager and opens the user events file of the current day.
   * 
   * @param config
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   */
  public EventManagerImpl(final NodeConfiguration config) throws RemoteException, ServiceNotAvailableException
  {
    super();
    this.ready = false;
    LOGGER.info("EventManager created...");

    this.userEventManager = new UserEventManager();
    this.userEventManager.scheduleScan();

    final File eventPath = new File(getEventPath());
    // An existing directory that is not writable aborts construction; a missing one that cannot be
    // created is only logged, and opening the file below then throws an IOException that becomes
    // ServiceNotAvailableException.
    if (eventPath.exists())
    {
      if (!eventPath.canWrite())
      {
        throw new ServiceNotAvailableException("Unable to write to " + eventPath);
      }
    } else
    {
      if (!eventPath.mkdir())
      {
        LOGGER.warning("Failed to create " + eventPath);
      }
    }

    // The task is scheduled before ready, checkSum and eventsOut are set; execute uses only the
    // monitor map and toSend.
    Scheduler.add(new SendEventsTask());

    this.ready = true;
    checkSum = new ChecksumGenerator();

    try
    {
      this.currentDayEvents = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
      final SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
      // Append mode means a restart on the same day adds to that day's file instead of truncating
      // it.
      this.eventsOut = new BufferedOutputStream(new FileOutputStream(getEventPath() + "userevents_"
          + dateFormat.format(Calendar.getInstance().getTime()) + ".log", true));
    } catch (IOException e)
    {
      throw new ServiceNotAvailableException(e.getMessage());
    }
  }

  @Override
  public void register(final EventMonitor monitor, final EventFilter filter, final String vmId)
  {
    if (!this.ready)
    {
      throw new IllegalStateException("Registry initialization not complete.");
    }

    synchronized (this.eventMonitorsInfo)
    {
      // A monitor whose string form is already present is ignored, so no second queue, bean or
      // thread is created.
      if (this.eventMonitorsInfo.containsKey(monitor.toString()))
      {
        return;
      }

      LinkedBlockingQueue<EventBody[]> queue = new LinkedBlockingQueue<EventBody[]>();
      // The thread is started only after the info is in the map, because EventSender loops while
      // isRegistered is true and would otherwise exit at once.
      Thread sendThread = new Thread(new EventSender(this, monitor, queue));

      // Create MBean to enable jmx monitoring
      final EventMonitorInfo info = new EventMonitorInfo(queue, filter, vmId);
      try
      {
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The millisecond suffix keeps names distinct when a vm id registers again, e.g. vm id
        // node1 at time 1000 gives name=Monitor-node1-1000.
        final ObjectName beanName = new ObjectName("Online:component=Event,package=Monitor,name=Monitor-" + vmId + "-" + System.currentTimeMillis());
        mbs.registerMBean(info, beanName);
        this.monitorBeanNames.put(monitor.toString(), beanName);
      } catch (Exception e)
      {
        LOGGER.log(Level.FINER, "Failed to register management bean.", e);
      }

      this.eventMonitorsInfo.put(monitor.toString(), info);
      sendThread.start();
    }
  }

  @Override
  public void unregister(final EventMonitor monitor)
  {
    synchronized (this.eventMonitorsInfo)
    {
      // With the entry removed, the monitor's EventSender leaves its loop at its next isRegistered
      // check, which can follow a poll of up to 300 seconds; EventSender also calls this itself
      // after repeated failures.
      this.eventMonitorsInfo.remove(monitor.toString());
      final ObjectName beanName = this.monitorBeanNames.remove(monitor.toString());
      if (beanName != null)
      {
        try
        {
          ManagementFactory.getPlatformMBeanServer().unregisterMBean(beanName);
        } catch (Exception e)
        {
          LOGGER.log(Level.FINER, "Failed to unregister management bean.", e);
        }
      }
    }
  }

  @Override
  public void register(final EventBody[] events)
  {
    // Persistence happens on the caller's thread before the events are queued; delivery to
    // monitors happens later in SendEventsTask.
    secureEvent(events);
    for (final EventBody event : events)
    {
      handleEvent(event);
    }

  }

  @Override
  public void register(final EventBody event)
  {
    final EventBody[] e = new EventBody[1];
    e[0] = event;
    secureEvent(e);
    handleEvent(event);
  }

  @Override
  public boolean isRegistered(final EventMonitor monitor)
  {
    if (this.eventMonitorsInfo != null)
    {
      synchronized (this.eventMonitorsInfo)
      {
        return this.eventMonitorsInfo.containsKey(monitor.toString());
      }
    }
    return false;
  }

  /**
   * Handle the given EventBody
   * 
   * @param event The EventBody to handle
   */
  private void handleEvent(final EventBody event)
  {
    // To keep the method register() non-blocking add the event to a list to be sent in the SendEventsTask
    synchronized (this.toSend)
    {
      // Events queue here even when no monitor is registered; the next task run then drops them.
      this.toSend.add(event);
    }
  }

  /**
   * Secure given EventBody
   * 
   * @param events The EventBody to handle
   */
  private synchronized void secureEvent(final EventBody[] events)
  {
    // Only the day of month decides rollover: the first call on which it differs from the stored
    // day switches files.
    final int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    if (currentDay != this.currentDayEvents)
    {
      wrapEventsFile();
    }

    // The batch is assembled in memory so all its user events reach the file in one write and
    // flush; other event types are not persisted.
    final ByteArrayOutputStream eOut = new ByteArrayOutputStream();
    try
    {
      for (final EventBody e : events)
      {
        if (e instanceof UserEvent)
        {
          writeEvents((UserEvent) e, eOut);
        }
      }

      if (eOut.size() != 0)
      {
        this.eventsOut.write(eOut.toByteArray());
        this.eventsOut.flush();
      }
      eOut.close();

    } catch (final Exception e)
    {
      // Write failures are only logged; the register methods still queue the events for monitors
      // afterwards.
      LOGGER.severe("Could not secure events: " + e);
    }
  }

  private void writeEvents(final UserEvent ue, final ByteArrayOutputStream out) throws Exception
  {
    // getUserEvents reads back everything before the first '#' as the time and passes the rest,
    // including the checksum field, to UserEvent.parse.
    final StringBuilder data = new StringBuilder(ue.getPersistentData());
    String crc = "";
    try
    {
      // If checksum generation throws, the line is still written, with an empty field after the
      // separator.
      crc = this.checkSum.getEncyptedChecksum(data.toString());
    } catch (Exception e1)
    {
      LOGGER.severe(e1.getMessage());
    }
    data.append(fieldSeparatorAsString);
    data.append(crc);

    out.write(data.toString().getBytes());
    out.write(eventSeparator);
  }

  @Override
  public void notifyUpdate(final GeneralManagerProfile config)
  {
    this.userEventManager.setPurgingDays(config.history.getIntValue());
  }

  private void wrapEventsFile()
  {
    // If opening the new file fails, the previous day is restored so the next secureEvent call
    // tries the switch again.
    final int prevDay = this.currentDayEvents;
    try
    {
      this.eventsOut.close();
      this.currentDayEvents = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
      final SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
      this.eventsOut = new BufferedOutputStream(new FileOutputStream(getEventPath() + "userevents_"
          + dateFormat.format(Calendar.getInstance().getTime()) + ".log", true));
    } catch (final Exception e)
    {
      LOGGER.log(Level.WARNING, "Could not wrap to new event file: " + e, e);
      this.currentDayEvents = prevDay;
    }
  }

  private String getEventPath()
  {
    // Ends with a separator so callers append file names directly, e.g. var path /var gives
    // /var/userevents/.
    return Services.getVarPath() + File.separator + "userevents" + File.separator;
  }


  /**
   * Activated periodically to forward queued events to all registered monitors.
   */
  class SendEventsTask extends SchedulableTask
  {
    private long execTime;

    public SendEventsTask()
    {
      super();
      this.execTime = System.currentTimeMillis() + 5000;
    }

    @Override
    public void execute()
    {
      // This is the only place the two locks nest, monitor lock outside and toSend inside, so
      // monitor registration waits for a whole distribution pass.
      synchronized (EventManagerImpl.this.eventMonitorsInfo)
      {
        final EventBody[] eventsRef;
        synchronized (EventManagerImpl.this.toSend)
        {
          // Snapshot and clear happen under one lock, so events registered during distribution
          // wait for the next run rather than being sent twice or lost.
          eventsRef = new EventBody[EventManagerImpl.this.toSend.size()];
          EventManagerImpl.this.toSend.toArray(eventsRef);
          EventManagerImpl.this.toSend.clear();
        }
        
        // For each monitor
        for (final EventMonitorInfo info : EventManagerImpl.this.eventMonitorsInfo.values())
        {
          // Create an individual list from pending events
          final EventBody[] events = new EventBody[eventsRef.length];
          // Each monitor needs its own copy because slots are nulled per filter; with three
          // pending events where the filter drops the second, the monitor gets e1, null, e3.
          System.arraycopy(eventsRef, 0, events, 0, events.length);

          // Remove those that shall be discarded for this filter
          boolean atLeastOneInteresting = false;
          for (int i = 0; i < events.length; i++)
          {
            if (info.getFilter().shallBeDiscarded(events[i]))
            {
              events[i] = null;
            } else
            {
              atLeastOneInteresting = true;
            }
          }

          // Post the event array to the monitor if any event is left
          if (atLeastOneInteresting)
          {
            info.postEvents(events);
          }
        }

        // The next run is planned one second after this pass ends; the first was planned five
        // seconds after creation.
        this.execTime = System.currentTimeMillis() + 1000;
      }
    }

    @Override
    public long getNextPlannedExecTime()
    {
      return this.execTime;
    }
  }


  @Override
  public UserEventManager getUserEventManager() throws RemoteException
  {
    return this.userEventManager;
  }

  @Override
  public UserEvent[] getUserEvents(final Calendar lowerLimit, final Calendar higherLimit) throws RemoteException
  {
    // Both limits are inclusive epoch milliseconds; the filename filter gets them, and each line
    // is checked again against the exact range.
    final long startTime = lowerLimit.getTime().getTime();
    final long stopTime = higherLimit.getTime().getTime();
    final List<UserEvent> results = new Vector<UserEvent>();

    final File eventDir = new File(getEventPath());
    final File[] files = eventDir.listFiles(new LocalFilenameFilter(startTime, stopTime, ".log"));
    for (final File file : files)
    {
      BufferedReader in = null;
      try
      {
        try
        {
          in = new BufferedReader(new FileReader(file), 65520);
        } catch (final Exception e)
        {
          // A file that cannot be opened is skipped and the rest are still read.
          continue;
        }
        String line;
        while (true)
        {
          try
          {
            line = in.readLine();
          } catch (final Exception e)
          {
            // A read error ends this file but keeps the events already taken from it.
            break;
          }
          if (line == null)
          {
            break;
          }

          int index = line.indexOf(fieldSeparatorAsString);
          // Lines without a separator are skipped silently; a bad time prefix or a rejected parse
          // is logged below and that line skipped.
          if (index == -1)
          {
            continue;
          }

          try
          {
            final long eventTime = Long.parseLong(line.substring(0, index));
            if (eventTime >= startTime && eventTime <= stopTime)
            {
              final UserEvent e = new UserEvent(new Instant(eventTime));
              index += fieldSeparatorAsString.length();

              e.parse(line.substring(index));
              results.add(e);
            }
          } catch (final Exception e)
          {
            LOGGER.warning("Can't fetch all user event from persistent storage, so skipping corrupt user event. File " + file.getName()
                + " may be damaged: " + e.getMessage());
          }
        }

      } finally
      {
        try
        {
          if (null != in)
          {
            in.close();
          }
        } catch (IOException e)
        {
          LOGGER.log(Level.WARNING, "Failed to close " + file, e);
        }
      }
    }

    // Order follows listFiles order, which is unspecified, then line order within each file.
    final UserEvent[] events = new UserEvent[results.size()];
    results.toArray(events);

    return events;
  }

  @Override
  public int getBufferSize()
  {
    // Counts events registered but not yet taken by a SendEventsTask run.
    return this.toSend.size();
  }

  @Override
  public int getNumberOfMonitors()
  {
    return this.eventMonitorsInfo.size();
  }
}
