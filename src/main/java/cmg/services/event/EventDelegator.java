/*
 * Routes an event to at most one EventHandle, looked up in a concurrent map by the event's exact
 * runtime class, so subclasses of a registered class do not match. delegateEvent drops events that
 * have no handler.
 */
package cmg.services.event;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventDelegator
{

  private final Map<Class<? extends EventBody>, EventHandle> eventhandlemap;
  private final static EventDelegator instance = new EventDelegator();

  public EventDelegator()
  {
    this.eventhandlemap = new ConcurrentHashMap<Class<? extends EventBody>, EventHandle>();
  }

  public void addHandler(Class<? extends EventBody> eventclass, EventHandle handle)
  {
    // A second handler for the same class replaces the first.
    this.eventhandlemap.put(eventclass, handle);
  }

  public void removeHandler(EventBody e)
  {
    // Removes by the given event's class, so any instance of that class clears the handler.
    this.eventhandlemap.remove(e.getClass());
  }

  public int getnumHandles()
  {
    return eventhandlemap.size();
  }

  public void removeAllHandles()
  {
    this.eventhandlemap.clear();
  }

  public void delegateEvent(EventBody e)
  {
    EventHandle handle = findHandler(e);
    if (handle != null)
    {
      handle.processEvent(e);
    }
  }

  public EventHandle findHandler(EventBody e)
  {
    return this.eventhandlemap.get(e.getClass());
  }

  public static EventDelegator getinstance()
  {
    return instance;
  }

}
