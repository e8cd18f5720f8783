package cmg.protocols.parlay.cs;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.IpInterface;
import org.telvivex.P_INVALID_SESSION_ID;
import org.telvivex.TpAddress;
import org.telvivex.TpCommonExceptions;
import org.telvivex.cs.IpAppChargingSession;
import org.telvivex.cs.IpChargingManagerPOA;
import org.telvivex.cs.IpChargingSession;
import org.telvivex.cs.IpChargingSessionHelper;
import org.telvivex.cs.P_INVALID_ACCOUNT;
import org.telvivex.cs.P_INVALID_USER;
import org.telvivex.cs.TpChargingSessionID;
import org.telvivex.cs.TpCorrelationID;
import org.telvivex.cs.TpMerchantAccountID;
import org.omg.CORBA.INTERNAL;
import org.omg.PortableServer.POA;

/**
 * The Charging Manager provide functionality to Charge users with different AppChargingSessions.
 * The IpChargingManager is responsible for creation new Application Supplied Charging Session objects.
 * <br><br>
 * By having access to an Charging Session Manager Interface, a client can take the following actions:
 *  <ul>
 *   <li>Create single new Application Supplied Charging Session.
 *   <li>Create split new Application Supplied Charging Session.
 *  </ul> 
 */
public class IpChargingManagerImpl extends IpChargingManagerPOA
{
   /**
    * Serves as this servant's POA, and every session created here is built with it, so session
    * oids and references all come from this one POA.
    */
   private final POA poa; // Internal POA
   private final ChargingAccess chargingAccess;
   private final ParlayChargingRequestHandler handler;
   // Max units
   private final Map<Integer,Double> maxDebitUnits = new Hashtable<Integer,Double>();
   /**
    * Keyed by unit type. The same two map instances are handed to every session in
    * initControlValues.
    */
   private final Map<Integer,Double> maxCreditUnits =  new Hashtable<Integer,Double>();
   /**
    * Static, so it counts across all manager instances. It is incremented before activation, so
    * failed activations are counted too.
    */
   private static long createdParlaySessions = 0;

   private final EventFactory eventFactory;
  
   private static final String LOGGER_NAMESPACE="module.Communication.Parlay";

   /** Log context for this class. */
   private final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);


   /**
    * Constructor, saves POA and reads the max debit and credit units from the handler.
    * 
    * @param poa POA
    * @param chargingAccess
    * @param handler
    * @param theEventFactory 
    */
   public IpChargingManagerImpl(POA poa, ChargingAccess chargingAccess, ParlayChargingRequestHandler handler,
                                EventFactory theEventFactory)
   {
      this.eventFactory = theEventFactory;
      if (myLogger.isLoggable(Level.FINER))
      {
    	  myLogger.finer("IpChargingManager supporting MapEvents (for EMM) is used.");  
      }
	   
      this.poa = poa;
      this.chargingAccess = chargingAccess;
      this.handler = handler;

      // Each row holds the unit type and the limit as strings, e.g. {"1", "100.5"} becomes 1 ->
      // 100.5. Rows with a null type are skipped. A non-numeric entry or a null limit throws and
      // aborts construction.
      Object[][] tmpMaxDebitUnits = handler.getMaxDebitUnits();
      for (int i=0; i<tmpMaxDebitUnits.length; i++)
      {
         if (tmpMaxDebitUnits[i][0] != null)
            maxDebitUnits.put(new Integer((String) tmpMaxDebitUnits[i][0]), new Double((String) tmpMaxDebitUnits[i][1]));
      }

      Object[][] tmpMaxCreditUnits = handler.getMaxCreditUnits();
      for (int i=0; i<tmpMaxCreditUnits.length; i++)
      {
         if (tmpMaxCreditUnits[i][0] != null)
            maxCreditUnits.put(new Integer((String) tmpMaxCreditUnits[i][0]), new Double((String) tmpMaxCreditUnits[i][1]));
      }
   }

   /**
    * Method to return number of created parlay sessions
    * @return number of sessions created
    * 
    */
   public static long getNumberOfCreatedParlaySessions()
   {
	   try
	   {
		   return createdParlaySessions;
	   }
	   catch (Exception e)
	   {
		   return 0;
	   }	  
   }
   
   /**
    * Stubbed method.
    */
   public void stopManager()
   {
   }
  
   /**
    * Returns the POA of this servant.
    * 
    * @return the POA we have set.
    */
   public POA _default_POA()
   {
      // Returned both for activating new sessions and for turning their oids into references.
      return poa;
   }

   /** @overload */
   public TpChargingSessionID createChargingSession(
      IpAppChargingSession appChargingSession,
      String sessionDescription,
      TpMerchantAccountID merchantAccount,
      TpAddress user,
      TpCorrelationID correlationID)
   throws TpCommonExceptions, P_INVALID_USER, P_INVALID_ACCOUNT
   {
	  // Check access
	  chargingAccess.check(ChargingAccess.CREATE_CHARGING_SESSION);

      // Check that the service is running
      if (!handler.isReady())
         throw new TpCommonExceptions(13, "Service is paused, try again later");
         
      // Check the object references
      if (appChargingSession == null)
      {
         // Checked before an id is drawn, so a refused request uses up no session id.
         throw new TpCommonExceptions(17, "Callback is null");
      }
      
      // Ids wrap from Integer.MAX_VALUE back to 0, so a long-running system can reuse an id.
      int id = SessionIdManager.instance().getNextSessionID();
      
      IpChargingSessionImpl session = new IpChargingSessionImpl(_default_POA(), chargingAccess, id,
         appChargingSession, sessionDescription, merchantAccount, user, correlationID, handler, null, eventFactory);

      // Limits are fixed at creation from the handler's current values; the unit maps are the
      // shared ones read in the constructor.
      session.initControlValues(handler.getMaxDebitAmount(), handler.matchingDebitRequired(),
         maxDebitUnits, handler.getMaxCreditAmount(), handler.matchingCreditRequired(), maxCreditUnits);

      // Assigned only when activation succeeds; a failure is raised to the client as an
      // exception.
      TpChargingSessionID chargingSessionID = null;
      // Activate session
      createdParlaySessions++;
      try
      {
         byte oid[] = session._default_POA().activate_object(session);
         // The oid is stored on the session before the reference is built, so the session holds it
         // even if narrowing fails.
         session.setCorbaOID(oid);
         // Works because the session was constructed with this manager's POA, the same one that
         // activated it.
         IpChargingSession ipChargingSession = IpChargingSessionHelper.narrow(_default_POA().id_to_reference(oid)); 
         // Create charging session id triplet
         chargingSessionID = new TpChargingSessionID(ipChargingSession, id, 0);
      }
      catch (Throwable e)
      {
         // The stack trace is rendered to a string so the whole trace goes into one severe log
         // record. 4096 is only the initial buffer size.
         ByteArrayOutputStream s = new ByteArrayOutputStream( 4096 );
         PrintWriter p = new PrintWriter( s );
         e.printStackTrace(p);
         p.flush();
         myLogger.severe("Unable to activate Charging Session servant : " + s.toString());
         throw new INTERNAL("Unable to activate Charging Session servant");
      }
      
      if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Creating charging session with id " + id);
      return chargingSessionID;
   }

   /** @overload */
   public TpChargingSessionID createSplitChargingSession(
      IpAppChargingSession appChargingSession,
      String sessionDescription,
      TpMerchantAccountID merchantAccount,
      TpAddress[] users,
      TpCorrelationID correlationID)
   throws TpCommonExceptions, P_INVALID_USER, P_INVALID_ACCOUNT
   {
      // Check access
      chargingAccess.check(ChargingAccess.CREATE_SPLIT_CHARGING_SESSION);
      
      // Check that the service is running
      if (!handler.isReady())
         throw new TpCommonExceptions(13, "Service is paused, try again later");

      // Check the object references
      if (appChargingSession == null)
      {
         throw new TpCommonExceptions(17, "Callback is null");
      }
      
      int id = SessionIdManager.instance().getNextSessionID();
      
      // Same flow as createChargingSession, but with access check 17 and a users array in place of
      // a single address.
      IpChargingSessionImpl session = new IpChargingSessionImpl(_default_POA(), chargingAccess, id,
         appChargingSession, sessionDescription, merchantAccount, users, correlationID, handler, null, eventFactory);

      session.initControlValues(handler.getMaxDebitAmount(), handler.matchingDebitRequired(),
         maxDebitUnits, handler.getMaxCreditAmount(), handler.matchingCreditRequired(), maxCreditUnits);

      TpChargingSessionID chargingSessionID = null;
      // Activate session
      createdParlaySessions++;
      try
      {
         byte oid[] = session._default_POA().activate_object(session);
         session.setCorbaOID(oid);
         IpChargingSession ipChargingSession = IpChargingSessionHelper.narrow(_default_POA().id_to_reference(oid)); 
         // Create charging session id triplet
         chargingSessionID = new TpChargingSessionID(ipChargingSession, id, 0);
      }
      catch (Throwable e)
      {
         ByteArrayOutputStream s = new ByteArrayOutputStream( 4096 );
         PrintWriter p = new PrintWriter( s );
         e.printStackTrace(p);
         p.flush();
         myLogger.severe("Unable to activate split Charging Session servant : " + s.toString());
         throw new INTERNAL("Unable to activate split Charging Session servant");
      }
      
      if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Creating split charging session with id " + id);
      return chargingSessionID;
   }

   /** @overload */
      public void setCallback(IpInterface appInterface) throws TpCommonExceptions
   {
      myLogger.warning("Client is trying to set callback interface");
      // Both callback setters always reject with code 22. The callback is supplied per session at
      // creation instead.
      throw new TpCommonExceptions(22, "Method is not useful here");
   }

   /** @overload */
      public void setCallbackWithSessionID(IpInterface appInterface, int sessionID)
      throws TpCommonExceptions, P_INVALID_SESSION_ID
   {
      myLogger.warning("Client is trying to set callback interface for session " + sessionID);
      throw new TpCommonExceptions(22, "Method is not useful here");
   }
}
