package cmg.protocols.parlay.cs;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import cmg.services.counter.Counter;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SessionTimeOutWatcher-class controls how long a session live.
 * 
 * A single watcher thread checks the first entry of an ordered treemap and
 * hands timed out sessions to a pool of release threads.
 *  
 */
public final class SessionWatcher implements Runnable
{
   /**
    * Storing all session containers that will timeout, ordered by end time
    */
   TreeMap<SortableSessionContainer, SortableSessionContainer> tree = new TreeMap<SortableSessionContainer, SortableSessionContainer>();
   volatile boolean shallStop = false;
   private Thread watcherThread;

   private String name = "TimeoutWatcher";

   long numberOfSessionTimeouts = 0;
   long numberOfReservationTimeouts = 0;
   private int releaseThreads = 1;
   /**
    * Default 15 s. Sessions whose end time passed longer ago than this are released on the watcher
    * thread itself.
    */
   private long deltaToOld = 15000L;
   private PooledExecutor releasePool;
   private static long longestAdd = 0L;
   private static long longestRemove = 0L;
   /**
    * Sessions within 500 ms of their end time are treated as timed out.
    */
   private int timeoutDelta = 500;

   private Counter sessionCounter;

   private static final String LOGGER_NAMESPACE="module.Communication.Parlay";
   
   /**
    * Log context for this class.
    */
   Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);


   /**
    * Constructor
    */
   public SessionWatcher()
   {
   }

   /**
    * Constructor
    * @param threads
    *           Number of threads to be used
    * @param deltaToOldTime
    *           time past the end time after which a session is released directly by the watcher thread
    * @param sCounter The counter for current sessions.
    */
   public SessionWatcher(int threads, long deltaToOldTime, Counter sCounter)
   {
      this.sessionCounter = sCounter;
      this.deltaToOld = deltaToOldTime;
      this.releaseThreads = threads;

   }

   /**
    * Set a new name for the thread
    * 
    * @param name
    *           Thread name
    */
   public void setName(String name)
   {
      // Only takes effect if called before start, which names the thread.
      this.name = name;
   }

   /**
    * Start the SessionWatcher
    */
   public void start()
   {
      shallStop = false;

      releasePool = new PooledExecutor();
      releasePool.setMinimumPoolSize(1);
      // Because of abortWhenBlocked, execute throws a RuntimeException once all threads are busy.
      // run catches this and retries the same session.
      releasePool.setMaximumPoolSize(releaseThreads);
      releasePool.setKeepAliveTime(5 * 60 * 1000); // 5 min
      // AbortPolicy:
      releasePool.abortWhenBlocked();

      watcherThread = new Thread(this, name);
      watcherThread.start();
   }

   /**
    * 
    * @return list size
    */
   public int getWatcherSize()
   {
      // Read without the tree lock.
      return tree.size();
   }


   /**
    * Returning session timeout counter
    * 
    * @return count number of session timeouts
    */
   public long getNumberOfSessionTimeouts()
   {
      return numberOfSessionTimeouts;
   }

   /**
    * Returning reservation timeout counter
    * 
    * @return count number of reservation session timeouts
    */
   public long getNumberOfReservationTimeouts()
   {
      return numberOfReservationTimeouts;
   }

   /**
    * Returning longest add
    * 
    * @return longest add
    */
   public long getLongestAdd()
   {
      return longestAdd;
   }

   /**
    * Returning longest remove
    * 
    * @return longest remove
    */
   public long getLongestRemove()
   {
      return longestRemove;
   }


   /**
    * Add a session container to the watcher
    * 
    * @param session
    *           the session container adding to the watcher
    */
   public void add(SortableSessionContainer session)
   {
      synchronized (tree)
      {
         tree.put(session, session);
         sessionCounter.inc();
      }
   }

   /**
    * Remove a session container from the watcher
    * 
    * @param session
    *           the session container removing from the watcher
    */
   public void remove(SortableSessionContainer session)
   {
      synchronized (tree)
      {
         tree.remove(session);
         sessionCounter.dec();
      }
   }

   /**
    * Stop the watcher run method
    */
   public void stopRunning()
   {
      shallStop = true;
      // Waits for run's final loop to release every remaining session with "System stop" before
      // the pool is shut down. It polls every 200 ms.
      while (!tree.isEmpty())
      {
         try { Thread.sleep(200); } catch (Exception e) { }
      }
      watcherThread = null;

      // Interrupts release tasks still running.
      releasePool.interruptAll();
      releasePool.shutdownNow();

   }

   /**
    * Clear all entry watcher
    */
   public void clear()
   {
      synchronized (tree)
      {
         tree.clear();
         sessionCounter.resetValue();
      }
   }
   
   class ReleaseTask implements Runnable
   {
      private SortableSessionContainer  theSessionCont;
      
      public ReleaseTask(SortableSessionContainer sessionCont)
      {
         theSessionCont = sessionCont;
      }
      
      public void run()
      { 
         Date nowDate = new Date();
         // Reservation timeouts report the container's end time with code 97. Session timeouts
         // report the session's own timeout time with code 98.
         if (theSessionCont.reservation)
         {
            synchronized (SessionWatcher.this) { numberOfReservationTimeouts++; }
            theSessionCont.session.release("Reservation Timeout. (End time was: " +
               new Date(theSessionCont.endTime) + ". Now: " + nowDate, 97,
               true, false);
        }
        else
        {
	        synchronized (SessionWatcher.this) { numberOfSessionTimeouts++; }
	        theSessionCont.session.release("Session Timeout. (End time was: " +
	            new Date(theSessionCont.session.getTimeoutTime()) + ". Now: " + nowDate, 98,
	            true, false);
        }	           
      }      
   }   

   /**
    * main run method that controls session/reservation timeouts
    */
   public void run()
   {
      // Negative threshold. With deltaToOld 15000, an end time 20 s ago gives delta -20000 <
      // -15000, so that session is released here directly.
      long tooLongDelta = -deltaToOld;

      // Loops until the watcher is stopped
      int hasSlept = 0;
      long delta;
      while (!shallStop)
      {
         SortableSessionContainer session = null;
         try
         {
            synchronized (tree)
            {
               // The first key has the earliest end time. If the tree is empty, this throws
               // NoSuchElementException, and the loop sleeps 100 ms.
               session = tree.firstKey();
            }
         } // no more elements in the list
         catch (NoSuchElementException e)
         {
            try
            {
               Thread.sleep(100);
            }
            catch (Throwable t)
            {
               // no need to do anything
            }
            // As long as there is no more elements in list
            continue;
         }
         // get time delta to end session
         delta = session.endTime - System.currentTimeMillis();
         
         // Close to or past timeout; otherwise sleep one second
         if (delta <= timeoutDelta)
         {
            // Check if past timeout to much
            if (delta < tooLongDelta)
            {    
            	//Timeout passed too long ago, release here
                 if (myLogger.isLoggable(Level.FINER))
	            	 myLogger.finer("Ignore sessionEnded(...) for session: " +session.session.getSessionID());
                   
	             // Released synchronously here rather than through the pool. The last release
	             // argument differs from ReleaseTask's.
	             if (session.reservation)
	             {
	            	synchronized (SessionWatcher.this) { numberOfReservationTimeouts++; }
	                session.session.release("Reservation Timeout. (End time was: " +
	                new Date(session.endTime) + ". Now: " + new Date(),
	                97, true, true);
	          }
	          else
	          {
	            synchronized (SessionWatcher.this) { numberOfSessionTimeouts++; }
	            session.session.release("Session Timeout. (End time was: " +
	                 new Date(session.session.getTimeoutTime()) + ". Now: " + new Date(),
	                 98, true, true);
	          }
            	// Remove the session here instead of in a release thread
					synchronized (tree)
					{
						// Leaving the synchronized block via continue releases the tree lock.
						tree.remove(session);
						sessionCounter.dec();
						continue;
					}
            }
            
            // Hand session to a release thread; it is removed from the list unless the pool was busy
            boolean poolBusy = false;
            // Example: an end time 400 ms away gives delta 400 <= 500, so the session is released
            // up to half a second early.
            try
            {
               releasePool.execute(new ReleaseTask(session));
            }
            catch (RuntimeException e)
            {
               // The session stays first in the tree, so the next iteration retries it after the
               // 50 ms sleep.
               poolBusy = true;
               // Warns once per 200 busy retries, which is about 10 s of 50 ms sleeps.
               if (hasSlept == 0)
               {
                  myLogger.warning("All " + releasePool.getPoolSize() + " release threads are busy.");
                  hasSlept = 200;
               }
               try
               {
                  hasSlept--;
                  Thread.sleep(50);
               }
               catch (Throwable t) 
               {
                  myLogger.severe("SessionWatcher:run() " + t.getMessage());
               }
            }
            catch (InterruptedException e)
            {
             myLogger.warning(e.getMessage());
            }
            finally
            {
               // Session was handed to the release pool
               if (!poolBusy)
               {
                  // Removed only after a successful hand-off, so the same session is not handed to
                  // the pool twice.
                  synchronized (tree)
                  {
                     tree.remove(session);
                     sessionCounter.dec();
                  }
               }
            }
         }
         else
         {
            try
            {
               // If the earliest session is more than 500 ms away, the loop sleeps 1 s. A session
               // added meanwhile with an earlier end time can wait up to that long.
               Thread.sleep(1000);
            }
            catch (Throwable t)
            {
            }
         }
      }

      // Remove all entry's in the list
      while (!tree.isEmpty())
      {
         // Each session is removed from the tree before release, and errors are swallowed so one
         // failure does not stop the drain.
         SortableSessionContainer session = null;
         try
         {

            synchronized (tree)
            {
               session = tree.firstKey();
               tree.remove(session);
               sessionCounter.dec();
            }

            session.session.release("System stop",
                                    96, false, true);
         }
         catch (Throwable e)
         {
         }
      }
   }
   
 

   /**
    * Dumps the first and last session containers to a file every 30 seconds.
    *
    */
   class SessionContainerSuperviser implements Runnable {
      /**
       * "hh" is 12-hour time, so the "aa" AM/PM marker is needed to tell times apart.
       */
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
      FileOutputStream out;
      PrintStream p;
      NumberFormat fm = NumberFormat.getInstance();
      
      public void start()
      { 
         fm.setGroupingUsed(true);
         Thread runThread = new Thread(this, "ParlaySessionDumper");
         runThread.start();
      }
     
      public void run() 
      {
         try
         {
            out = new FileOutputStream(System.getProperties().get("cmg.path.var") +
               File.separator + "ParlaySessionDump.txt");
         }
         catch (Exception e) 
         {
            myLogger.severe(e.getMessage()); 
         }
         try
         {
            p = new PrintStream( out );  
         }
         catch (Exception e) 
         {     
            myLogger.severe(e.getMessage()); 
         }        
         if (p == null)
         {
            return;
         }
         while (!shallStop)
         {
           // Nothing is written unless FINER logging is enabled; otherwise the loop only sleeps.
           if (myLogger.isLoggable(Level.FINER))
           {
             // Holds the tree lock while writing, which blocks add and remove for that time.
             synchronized(tree) 
             {
                Date dumpDate = new Date();
                print("******************************************************************************");
                print("Session watchers dump at " + dateFormat.format(dumpDate) +
                   ", container size: " + tree.size());
                SortableSessionContainer firstSession = null;
                SortableSessionContainer lastSession = null; 
                try {
                    firstSession = tree.firstKey();
                    lastSession = tree.lastKey(); 
                } catch (NoSuchElementException e) { }
                if (null != firstSession) {
                   Date date;
                   String prefix;
                   if (firstSession.reservation) {
                      prefix = "First element: Reservation timeout, ";
                      date = new Date(firstSession.endTime);
                      printWatcher(prefix, firstSession.session.getSessionID(), dumpDate, date);
                   }
                   else {
                      prefix = "First element: Session timeout, ";
                      date = new Date(firstSession.session.getTimeoutTime());
                      printWatcher(prefix, firstSession.session.getSessionID(), dumpDate, date);
                   }           
                   if (null != lastSession) {
                      if (lastSession.reservation) {
                         prefix = "Last  element: Reservation timeout, ";
                         date = new Date(lastSession.endTime); 
                         printWatcher(prefix, lastSession.session.getSessionID(), dumpDate, date);
                      }
                      else {
                         prefix = "Last  element: Session timeout, ";
                         date = new Date(lastSession.session.getTimeoutTime());
                         printWatcher(prefix, lastSession.session.getSessionID(), dumpDate, date);
                      } 
                   }
                }
             }
           }
             // The dump interval is 30 s, so it can take up to that long for this thread to notice
             // shallStop.
             try { Thread.sleep(30000); } catch (InterruptedException e) { }
         }
         p.close();
      }
      private void printWatcher(String prefix, int sessionId, Date dumpDate, Date dateOfTimeout) {
         // A positive value means the timeout lies in the past by that many milliseconds. Example:
         // a dump at 12:00:10 with a timeout at 12:00:05 gives 5,000 ms.
         long totalTime = dumpDate.getTime() - dateOfTimeout.getTime();
         print(prefix + sessionId + ", " + dateFormat.format(dateOfTimeout) + " (" + fm.format(totalTime) + " ms)");                       
      }  
      private void print(String str) {
         p.println(str); 
      }    
    }
}
