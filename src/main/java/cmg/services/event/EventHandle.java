/*
 * Callback for events; EventDelegator calls only processEvent.
 */
package cmg.services.event;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public interface EventHandle
{

  public void processEvent(EventBody e);

  public boolean discardEvent(EventBody e);

}
