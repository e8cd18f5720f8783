/*
 * Tracks each message id in a concurrent map with the time it was added and its state, and counts
 * what happens to it. addMessage records a new ACTIVE entry or counts a duplicate. removeMessage
 * moves an ACTIVE entry to ENDED and expireMessage moves one to EXPIRED. Calls on entries in
 * another state, or on unknown ids, are counted and logged instead. run drops entries older than
 * the period given to the constructor, counts any still ACTIVE, and logs all counters at warning
 * level. cleanup empties the map but leaves the counters as they are.
 */
package cmg.stdapp.abm.debug;

import cmg.protocols.abm.messages.AbmMessage;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class DebugTask extends AbstractDebug
{
   /**
    * Keyed by message id. Entries stay here after ending or expiring until run drops them by age,
    * so re-adding the same id in that time counts as a duplicate.
    */
   private ConcurrentMap<String, MessageData> correlationMap = new ConcurrentHashMap<String, MessageData>();
   private AtomicLong added = new AtomicLong(0); // messages added to the map
   private AtomicLong dupes = new AtomicLong(0); // duplicate messages
   private AtomicLong removed = new AtomicLong(0); // removed messages
   private AtomicLong failedRemove = new AtomicLong(0); // failed removal messages
   private AtomicLong removeMissing = new AtomicLong(0); // removal of missing messages
   private AtomicLong expired = new AtomicLong(0); // expired messages
   private AtomicLong failedExpire = new AtomicLong(0); // failed expiry messages
   private AtomicLong expireMissing = new AtomicLong(0); // expiry of missing messages
   /**
    * Counts entries that run dropped while still ACTIVE, meaning they were neither removed nor
    * expired within the period.
    */
   private AtomicLong removedActive = new AtomicLong(0);
   private static final String LOGGER_NAMESPACE = "module.Debugging.ABM";
   private Logger myLogger;
   /**
    * Age limit in milliseconds; run subtracts it from System.currentTimeMillis to get its cutoff.
    */
   private final long myPeriod;
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

   public DebugTask(long period)
   {
      myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
      myLogger.finer("DebugTask created");
      myPeriod = period;
   }

   /**
    * Clear the correlation map
     */
   @Override
   public void cleanup()
   {
      correlationMap.clear();
      myLogger.finer("DebugTask cleared");
   }
   /**
    * Only ACTIVE can change, to ENDED through removeMessage or to EXPIRED through expireMessage;
    * both end states are final.
    */
   private static enum State
   {
      ACTIVE("Active"), ENDED("Ended"), EXPIRED("Expired");
      private final String myName;
      private State(String name)
      {
         myName = name;
      }
      @Override
      public String toString()
      {
         return myName;
      }
   };
   /**
    * Holds the data of a watched message
    */
   private class MessageData
   {
      private final String myId;
      private long myTimestamp;
      private State myState;

      public MessageData(String id, long timeStamp, State state)
      {
         myId = id;
         myTimestamp = timeStamp;
         myState = state;
      }

      public long getTimestamp()
      {
         return myTimestamp;
      }

      public void setTimestamp(long myTimestamp)
      {
         this.myTimestamp = myTimestamp;
      }

      public State getState()
      {
         return myState;
      }

      public void setState(State myState)
      {
         this.myState = myState;
      }

      public String getId()
      {
         return myId;
      }
   }

   @Override
   public void addMessage(AbmMessage message)
   {
      // putIfAbsent keeps the first entry for an id, so a duplicate resets neither its timestamp
      // nor its state; old holds that existing entry.
      MessageData old = correlationMap.putIfAbsent(message.getId(), new MessageData(message.getId(), System
            .currentTimeMillis(), State.ACTIVE));
      if(null == old)
      {
         added.incrementAndGet();
      }
      else
      {
         dupes.incrementAndGet();
         myLogger.severe("Duplicate messages received with id " + message.getId() + " with state " + old.getState());
      }
   }

   @Override
   public void removeMessage(String id)
   {
      MessageData data = correlationMap.get(id);
      if(null != data)
      {
         // An ENDED or EXPIRED entry keeps its state and the call counts as a failed removal.
         if(State.ACTIVE == data.getState())
         {
            removed.incrementAndGet();
            data.setState(State.ENDED);
         }
         else
         {
            failedRemove.incrementAndGet();
            myLogger.warning(String.format("Failed to remove message with id '%s' , probably already expired. Has state %s", data
                  .getId(),data.getState()));
         }
      }
      else
      {
         removeMissing.incrementAndGet();
         myLogger.warning(String.format("Trying to remove non existing message with id '%s'",id));
      }
   }

   @Override
   public void expireMessage(String id)
   {
      MessageData data = correlationMap.get(id);
      if(null != data)
      {
         // Mirrors removeMessage: only an ACTIVE entry becomes EXPIRED, and any other state counts
         // as a failed expiry.
         if(State.ACTIVE == data.getState())
         {
            expired.incrementAndGet();
            data.setState(State.EXPIRED);
         }
         else
         {
            failedExpire.incrementAndGet();
            myLogger.warning(String.format("Failed to remove message with id '%s' , probably already removed. Has state %s", data
                  .getId(),data.getState()));
         }
      }
      else
      {
         expireMissing.incrementAndGet();
         myLogger.warning(String.format("Trying to expire non existing message with id '%s'",id));
      }
   }

   /**
    * Debugging task to check correlationMap content
    */
   @Override
   public void run()
   {
      long now = System.currentTimeMillis();
      // Cutoff time. With a period of 60000 and now at 1000000 the cutoff is 940000, so an entry
      // stamped 939999 is dropped and one stamped 940000 stays.
      long period = now - myPeriod;
      // Ids are gathered in one pass and removed in a second, rather than removed while iterating
      // the values.
      List<String> toBeRemoved = new ArrayList<String>();
      // collect all the ids to be removed
      for (MessageData data : correlationMap.values())
      {
         if (data.getTimestamp() < period)
         {
            toBeRemoved.add(data.getId());
         }
      }
      // Remove them, reporting any entries that are still active.
      for (String id : toBeRemoved)
      {
         // remove returns the entry, so its state at the moment of removal can be checked.
         MessageData data = correlationMap.remove(id);
         if (data.getState() == State.ACTIVE)
         {
            removedActive.incrementAndGet();
            myLogger.warning(String.format("DebugTask removed message with id '%s' while still active. Was added %s", id, dateFormat.format(new Date(data.myTimestamp))));
         }
      }
      myLogger.finer(String.format("DebugTask removed %d watched entries", toBeRemoved.size()));
      // Counters add up from construction, since cleanup does not reset them. rf is failedRemove,
      // rm removeMissing, ef failedExpire, em expireMissing, ra removedActive.
      String str = String.format(
            "DebugTask counters added=%d dupes=%d removed=%d rf=%d rm=%d expired=%d ef=%d em=%d ra=%d",
            added.longValue(), dupes.longValue(), removed.longValue(), failedRemove.longValue(), removeMissing
                  .longValue(), expired.longValue(), failedExpire.longValue(), expireMissing
                  .longValue(), removedActive.longValue());
      myLogger.warning(str);
   }

}
