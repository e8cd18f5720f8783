package cmg.services.event;

import cmg.services.event.monitor.EventMonitor;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * A class implementing Runnable. The public method run obtains an EventBody from a queue and sends
 * it to the monitor that took responsibility for this EventSender.
 * 
 *
 */
class EventSender implements Runnable
{
  private final LinkedBlockingQueue<EventBody[]> queue;
  private final EventMonitor monitor;
  /** The number of retries before unregistering the monitor */
  private static final int MAX_RETRIES = 1;
  /** The time between retries */
  private final long retryDelay;
  /**
   * In seconds. An idle sender rechecks isRegistered at least every 300 s, so unregistration is
   * noticed within that time.
   */
  private static final int MAX_POLL_TIME = 300;
  private final EventManager eventManager;

  /**
   * Creates a new EventSender.
   * 
   * @param monitor
   * @param queue
   */
  public EventSender(final EventManager eventManager, final EventMonitor monitor, final LinkedBlockingQueue<EventBody[]> queue)
  {
    this.eventManager = eventManager;
    this.monitor = monitor;
    this.queue = queue;
    
    long delay;
    try
    {
      // Milliseconds. A missing property gives parseLong a null, which throws
      // NumberFormatException, so the 2000 ms default applies.
      delay = Long.parseLong(System.getProperty("cmg.system.EventSender.RETRY_DELAY"));
    } catch (NumberFormatException nfe)
    {
      delay = 2000;
    }
    this.retryDelay = delay;
  }

  /**
   * Sends all events in the queue to the monitor by invoking handle(). Exits when the monitor is
   * unregistered.
   */
  @Override
  public void run()
  {
    EventBody[] toHandle = null;
    long delay = 0L;
    int retries = 0;

    try
    {
      // A RemoteException from this check ends the thread.
      while (this.eventManager.isRegistered(this.monitor))
      {
        boolean ok = true;

        try
        {
          Thread.sleep(delay);
          // After a failed handle call, the same batch is kept and resent instead of polling a new
          // one.
          if (toHandle == null)
          {
            toHandle = this.queue.poll(MAX_POLL_TIME, TimeUnit.SECONDS);
          }

          if (toHandle != null)
          {
            this.monitor.handle(toHandle);
            // Cleared only once handle returns, so a failed batch is not lost before the retry.
            toHandle = null;
          }
        } catch (InterruptedException ie)
        {
          // An interrupt counts as a failure like any other; the sender keeps running.
          if (AbstractEventManager.LOGGER.isLoggable(Level.FINER))
          {
            AbstractEventManager.LOGGER.finer(
              "EventSender: Error while trying to sending an event to " + this.monitor.toString() + ": " + exceptionMessage(ie));
          }
          ok = false;
        } catch (RemoteException re)
        {
          if (AbstractEventManager.LOGGER.isLoggable(Level.FINER))
          {
            AbstractEventManager.LOGGER.finer(
              "EventSender: Error while trying to sending an event to " + this.monitor.toString() + ": " + exceptionMessage(re));
          }
          ok = false;
        } catch (RuntimeException re)
        {
          if (AbstractEventManager.LOGGER.isLoggable(Level.FINER))
          {
            AbstractEventManager.LOGGER.finer(
              "EventSender: Error while trying to sending an event to " + this.monitor.toString() + ": " + exceptionMessage(re));
          }
          ok = false;
        } catch (Exception ie)
        {
          AbstractEventManager.LOGGER
            .warning("EventSender: Got " + ie + " while trying to send events to " + this.monitor.toString());
          ok = false;
        }

        if (! ok)
        {
          // Something went wrong - unregister after a number of retries
          retries++;
          if (retries > MAX_RETRIES)
          {
            AbstractEventManager.LOGGER.warning("EventSender: Too many retries - unregistering monitor " + this.monitor.toString());
            // The loop ends at the next isRegistered check, and the pending batch is dropped.
            this.eventManager.unregister(this.monitor);
          } else
          {
            if (AbstractEventManager.LOGGER.isLoggable(Level.FINER))
            {
              // Integer division: 2000 ms prints 2, and 1500 ms prints 1.
              AbstractEventManager.LOGGER.finer("EventSender: Retrying in " + (this.retryDelay / 1000) + " seconds...");
            }
            delay = this.retryDelay;
          }
        } else
        {
          delay = 0L;
          retries = 0;
        }
      }
    } catch (RemoteException e)
    {
      AbstractEventManager.LOGGER.log(Level.SEVERE, "Problem with ", e);
    }
  }

  /**
   * composes a stacktrace of an exception. This is done to not fill the log with a huge stacktrace
   * on each failed event.
   * 
   * @param e
   * @return the error as a string
   */
  private String exceptionMessage(final Exception e)
  {
    final StringBuilder errorMessage = new StringBuilder("### Error ###\n");
    errorMessage.append("Exception: ");
    errorMessage.append(e.getMessage());
    errorMessage.append(" at\n");
    final StackTraceElement[] elements = e.getStackTrace();
    // Frames are listed from the outermost caller down to where the exception was thrown. Negative
    // line numbers, unknown or native, are left out.
    for (int i = elements.length; i > 0; i--)
    {
      final StackTraceElement element = elements[i - 1];
      errorMessage.append(element.getClassName());
      errorMessage.append(" ");
      errorMessage.append(element.getMethodName());
      if (element.getLineNumber() > -1)
      {
        errorMessage.append(" line ");
        errorMessage.append(element.getLineNumber());
      }
      errorMessage.append("\n");
    }
    return errorMessage.toString();
  }
}
