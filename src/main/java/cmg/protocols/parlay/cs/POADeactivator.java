package cmg.protocols.parlay.cs;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * Deactivates servants, iterating between two list an deactivating.
 * When there is nothing to deactivate the thread sleeps for a while;
 * it runs until shouldrunPOADeactivator is cleared.
 */
public class POADeactivator extends Thread
{
   private POA thePOA;
   /**
    * Double buffer: addOIDforDeactivation appends to currentVector while run drains the other
    * list, so producers never wait for CORBA calls.
    */
   private final List<byte[]> oidVector1 = new LinkedList<byte[]>();
   private final List<byte[]> oidVector2 = new LinkedList<byte[]>();
   private List<byte[]> currentVector;
   /**
    * When cleared, the loop ends after the current batch or its 3 s sleep. run then drains one
    * more batch before returning.
    */
   public volatile boolean shouldrunPOADeactivator = true;
   private final Object synkOID = new Object();
   /**
    * Counts oids queued, not successful deactivations. Failures are counted separately in
    * failedReleasedPOASessions.
    */
   private static long releasedParlaySessions = 0;
   private static long failedReleasedPOASessions = 0;
   
   private static final String LOGGER_NAMESPACE="module.Communication.Parlay";
   
   /**   Log context for this class.   */
   private final Logger myLogger;
   

   public POADeactivator(POA thePOA_in)
   {
      super("POADeactivator");
      thePOA = thePOA_in;
      currentVector = oidVector1;
      myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
   }

   /**
    * Method to return number of released parlay sessions
    * @return number of sessions released
    * 
    */
   public static long getPOAReleasedSessions()
   {
	   try
	   {
		   return releasedParlaySessions;
	   }
	   catch (Exception e)
	   {
		   return 0;
	   }	  
   }
   
   
   /**
    * Method to return number of non-succeded poa deactivations
    * @return number of failed poa deactications
    * 
    */

   public static long getFailedPoaDeactivations()
   {
	   try
	   {
		   return failedReleasedPOASessions;
	   }
	   catch (Exception e)
	   {
		   return 0;
	   }	  
   }
   
   
   /**
    * Set the POA to use for first time, or when modify CS
    */
   public void setPOA(POA thePOA_in)
   {
      thePOA = thePOA_in;
   }

   
   /**
    * Add array with oid's for deactivation
    */
   public void addOIDforDeactivation(byte[] oid)
   {
	  synchronized ( synkOID )
      {
		 try
		 {
			 // Counted at enqueue time, before any deactivation is attempted.
			 releasedParlaySessions++;
		 }
		 catch (Exception e)
		 {
			 releasedParlaySessions = 0;
		 }
         currentVector.add(oid);
	   }
   }

   /**
    * Method to swich vector.
    * Will return a vector to work with and set a new vector to write to.
    */
   public List<byte[]> getArrayListToDeactivate()
   {
   	  // The list being written until now is returned for draining. The writer switches to the
   	  // other list, which run cleared after its last batch.
   	  List<byte[]> toReturn = currentVector;
   	  
   	  synchronized ( synkOID )
   	  {
   	    if (currentVector == oidVector1)
   	    {
           currentVector = oidVector2;
	    }
	    else
	    {
           currentVector = oidVector1;
	    }
	  }
      
      return toReturn;
   }
   
   /**
    * Sleeps when that is nice
    */
   public void sleepForANiceMoment(long sleeptime)
   {
       try
       {
           // An interruption is only logged. It does not stop the thread; only
           // shouldrunPOADeactivator does.
           sleep(sleeptime);
       }
       catch (InterruptedException inter)
       {
           myLogger.severe("POADeactivator interrupted." + inter);
       }
   }
   
   /**
    * The main loop deactivating queued oids until stopped, then the remaining ones.
    */
   public void run()
   {
       if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Starting POA-deactivator...");
       while (shouldrunPOADeactivator)
       {
           List<byte[]> oidsToDeactivate = getArrayListToDeactivate();
           if ( oidsToDeactivate.size() > 0 )
           {
               long startTime = System.currentTimeMillis();
               for ( int x = 0; x < oidsToDeactivate.size() ; x++ )
               {
                   deactivateOID(oidsToDeactivate.get(x));
               }          
               if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Deactived " + oidsToDeactivate.size() + " on " +
                  (System.currentTimeMillis() - startTime) + " milliseconds");
               // Cleared after processing so the list is empty when it becomes the write target
               // again.
               oidsToDeactivate.clear();
           }
           else
           {
               // With nothing queued, new oids wait up to 3 s before deactivation.
               sleepForANiceMoment(3000L);
           }
       }
       if (myLogger.isLoggable(Level.FINER)) myLogger.finer("POADeactivator is stopping... ");
       long startTime = System.currentTimeMillis();
       // The final drain takes only the list written up to the stop. Oids added after the swap are
       // not deactivated.
       List<byte[]> oidsToDeactivate = getArrayListToDeactivate();
       try
       {
           for ( int x = 0; x < oidsToDeactivate.size() ; x++ )
           {
               deactivateOID(oidsToDeactivate.get(x));
           }
       }
       catch (Exception e)
       {
       }
       if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Deactived " + oidsToDeactivate.size() + " on " +
              (System.currentTimeMillis() - startTime) + " milliseconds");
       oidsToDeactivate.clear();
   }
   
   /**
    * Every failure, including an already inactive object, is counted and swallowed, so one bad oid
    * never stops a batch.
    */
   private void deactivateOID(byte[] oid)
   {
      try
      {
          thePOA.deactivate_object(oid);
      }
      catch (WrongPolicy wp)
      {
          myLogger.warning("Unable to deactivate CORBA object: " + Arrays.toString(oid) + " Exc: " + wp);
          failedReleasedPOASessions++;
      }
      catch (ObjectNotActive ona)
      {
          if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Unable to deactivate CORBA object - already inactive." + ona);
          failedReleasedPOASessions++;
      }
      catch (Throwable t)
      {
          if (myLogger.isLoggable(Level.FINER)) myLogger.finer("POADeactivator... problem to deactivate oid from POA." + t);
          failedReleasedPOASessions++;
      }
   }   
}
