package cmg.protocols.parlay.cs;

/**
 * Class for keeping track of session id, to uniquely identify all sessions.
 * Will handle wrapping when Integer is maxed out.
 */
public class SessionIdManager
{
   private int nextSessionID;

   private static SessionIdManager instance = null;

   public static synchronized SessionIdManager instance()
   {
     // Lazily created on first use, starting at id 0.
     if (instance == null)
     {
         instance = new SessionIdManager(0);
     }
     return instance;
   }

   private SessionIdManager(int start)
   {
      nextSessionID = start;
   }

   /**
    * @return a new session id
    */
   public int getNextSessionID()
   {
      // Locks on the singleton, so getNextSessionID and resetNextSessionID exclude each other.
      synchronized (instance)
      {
         int next = nextSessionID;
         // After Integer.MAX_VALUE the next id is 0, so ids never go negative.
         if (nextSessionID == Integer.MAX_VALUE)
            nextSessionID = 0;
         else
            nextSessionID++;
         return next;
      }
   }

   /**
    * Reset ID manager to a value.
    */
   public int resetNextSessionID(int value)
   {
      int retvalue;
      synchronized (instance)
      {
         // The given value is the next id returned by getNextSessionID.
         nextSessionID = value;
         retvalue = nextSessionID;
      }
      return retvalue;
   }
}
