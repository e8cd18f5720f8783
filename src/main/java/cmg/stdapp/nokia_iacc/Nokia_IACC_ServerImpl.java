package cmg.stdapp.nokia_iacc;

import IACC.ConnectionExhaustedException;
import IACC.ConnectionNotAvailableException;
import IACC.IACCException;
import IACC.OneAttribute;
import IACC.RemoteException;
import IACC.ServerPOA;
import IACC.Subscriber;
import IACC.TimeoutException;

import cmg.component.jmx.Agent;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The Nokia_IACC_ServerImpl class. It contains the implementations of all
 * the Nokia-IACC interface calls. Each call creates an Nokia_IACC_Request and
 * forwards the request to the Nokia_IACC_FE class for processing.
 *
 */

public class Nokia_IACC_ServerImpl extends ServerPOA implements Nokia_IACC_ServerImplMBean 
{
  // ~ Fields ////////////////////////////////////////////////////////////////

  // ~ Static variables/initializers /////////////////////////////////////////

  private final static String NOKIA_TRANSACTION_TIMEOUT =
      "NokiaTransactionTimeout";

  // ~ Instance variables ////////////////////////////////////////////////////

  private final Nokia_IACC_FE myParent;

  // constants denoting the method values for incoming description.
  private final static int CANCELRESERVATION2 = 3;

  /**
   * Both codes end up in the event's "operation" parameter.
   * Nokia_IACC_Util.createNokiaIACCResponse answers 3 and 4 with IACC_STATUS only and throws
   * IACCException for any value outside 0 to 4.
   */
  private final static int COMMITRESERVATION2 = 4;

  // map with pending hasCredit requests
  private final Map<Object, MapEvent> pendingReservations =
      new Hashtable<Object, MapEvent>();

  /**
   * Holds an expiry time per SessionID. hasCredit2 adds an entry for each stored reservation, and
   * commitReservation2 or cancelReservation2 removes it again.
   */
  private final ReservationWatcher reservationWatcher;

  /**
   * Milliseconds, because it is added to System.currentTimeMillis(). For example, 60000 makes a
   * reservation taken at time T expire at T + 60000.
   */
  private final long reservationLifetime;

  private final Logger myLogger;

  // ~ Constructors //////////////////////////////////////////////////////////

  /** the constructor creates a new instance of Nokia_IACC_ServerImpl and
   * assigns its local parameters.
   *
   * @param parent the parent of the object (FE)
   * @param logger the logger to use
   * @param reservationLifetime
   */
  public Nokia_IACC_ServerImpl(final Nokia_IACC_FE parent, 
      final Logger logger, 
      final long reservationLifetime)
  {
    super();
    this.myParent = parent;
    this.myLogger = logger;
    this.reservationLifetime = reservationLifetime;
    this.reservationWatcher =
        new ReservationWatcher(this, this.myLogger, reservationLifetime);
  }

  /**
   * The watcher is started before the MBean is registered. The object name must stay identical to
   * the one cleanup() unregisters.
   */
  public void start()
  {
    this.reservationWatcher.start();
    Agent.registerComponentMonitoring("Activities:type=Nokia_IACC,name=Server",
        this);
  }

  /**
   * Remove a reservation from the pending list
   * @param reservationId The id of the reservation to remove
   * @return True if it was removed, false if it did not exist
   */
  public boolean removeReservation(final String reservationId)
  {
    // Returns whether the id was pending. A null id makes Hashtable throw NullPointerException.
    if (this.pendingReservations.containsKey(reservationId))
    {
      this.pendingReservations.remove(reservationId);
      return true;
    }

    return false;
  }

  /**
   * Stops the watcher, then unregisters under the same object name start() registered.
   */
  public void cleanup()
  {
    this.reservationWatcher.stopRunning();
    Agent.unregisterComponentMonitoring("Activities:type=Nokia_IACC,name=Server");
  }

  /** The isServerUp method.
   * Creates a Nokia_IACC_Request with the isServerUp type.
   *
   * @return Returns &rdquo;Running&rdquo; if the server is up.
   * @exception RemoteException  if no active correct return code is received from
   *            the prepaid business logic.
   */
  public String isServerUp()  throws RemoteException
  {
    // A probe sent through the normal request path with a freshly stamped dummy event. Any status
    // of zero or above counts as up.
    this.myLogger.finer("Incoming isServerUp request.");
    MapEvent anAnswer;

    try
    {
      // Send the request to the FE.
      anAnswer =
          this.myParent.processNokiaRequest(
              Nokia_IACC_Util.createDummyMessage(this.myParent.getEventFactory().createEvent()),
              NokiaIACCRequest.ISSERVERUP_REQ_SIGNATURE);

      // If the FE request timed out.
      if (anAnswer.getParameter(Nokia_IACC_ServerImpl.NOKIA_TRANSACTION_TIMEOUT) != null)
      {
        // Thrown inside the try so the catch below turns it into RemoteException, the only
        // exception this method declares.
        throw new TimeoutException(
            "Internal timeout. No response from businesslogic for transaction: " +
            anAnswer.getParameter(Nokia_IACC_Util.REQUEST_ID));
      }

      // Check that the business logic service is up.
      int returnCode = -1;
      // Verify the return value of the IACC_STATUS
      final Object theIACCStatusObject =
          anAnswer.getParameter(Nokia_IACC_Util.IACC_STATUS);

      // A missing IACC_STATUS, or one of another type, leaves returnCode at -1 and reports the
      // system as down. A non-numeric string throws NumberFormatException, which is not caught
      // here.
      if (theIACCStatusObject instanceof String)
      {
        returnCode = Integer.parseInt( (String) theIACCStatusObject);
      }
      else if (theIACCStatusObject instanceof Integer)
      {
        returnCode = ( (Integer) theIACCStatusObject).intValue();
      }

      // If the prepaid business logic is down.
      if (returnCode < 0)
      {
        // Also reached for the -1 default that createDummyMessage puts on the request when the
        // business logic leaves it unchanged.
        this.myLogger.finer("The prepaid system is down.");
        throw new RemoteException("The prepaid system is down. ");
      }
    }
    // If the request timed out.
    catch (final TimeoutException e)
    {
      this.myLogger.severe(
          "The prepaid system is down. Received a timeout exception.");
      this.myLogger.severe(e.getMessage());
      // The original timeout text is kept in the message so the transaction id reaches the caller.
      throw new RemoteException("The prepaid system is down. " + e.getMessage());
    }

    this.myLogger.finer("The prepaid system is up.");

    return "Running";
  }

  /** The cancelReservation method.
   * Creates a Nokia_IACC_Request for each subscriber and forwards the requests
   * for processing.
   *
   * @param attributes The data for the reservation
   * @return Returns the status code for each subscriber that was processed.
   * @exception IACCException if request was not understood by the implementation.
   * @exception ConnectionExhaustedException  will be thrown if a timeout is received
   *            when waiting for the result from the prepaid business logic.
   * @exception ConnectionNotAvailableException
   *            will be thrown if the event couldn't be forwarded to the
   *            prepaid business logic for some reason.
   * @exception RemoteException  if no active correct return code is received from
   *            the prepaid business logic.
   * @exception TimeoutException  will be thrown if an internal time out occurs.
   */
  public Subscriber[] cancelReservation2(final Subscriber[] attributes)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // Subscribers are handled in array order. An unknown id adds a NO_SUCH_RESERVATION entry and
    // continues. A missing RESERVATION_ID or a timeout throws and drops the responses built so
    // far, although earlier subscribers have already been processed and removed. An empty array
    // returns an empty array.
    this.myLogger.finer("Incoming cancelReservation2 request.");

    final List<Subscriber> responses = new ArrayList<Subscriber>();

    MapEvent anAnswer = null;
    String SessionId;
    MapEvent pendingEvent;

    // each passed subscriber represent a reservation.
    for (final Subscriber subscriber : attributes)
    {
      if (this.myLogger.isLoggable(Level.FINER))
      {
        this.myLogger.finer("Processing subscriber: " + subscriber.toString());
      }

      // Get the session id from the incoming subscriber. No session id?
      // ... then the subscriber info is broken.
      SessionId = Nokia_IACC_Util.getReservationId(subscriber);
      // Reset per subscriber so a previous iteration's event is never reused.
      pendingEvent = null;

      if (SessionId != null)
      {
        // Look up the pending reservation for this session id.
        pendingEvent = this.pendingReservations.get(SessionId);

        // can't find a matching reservation?
        if (pendingEvent == null)
        {
          // Create an error message and add to the responses.
          responses.add(
              Nokia_IACC_Util.createErrorMessage(
                  subscriber, Nokia_IACC_Util.NO_SUCH_RESERVATION, SessionId));

          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer(
                "Incomming cancel transaction misses corresponding reserve transaction. SessionId/RESERVATION_ID = " +
                SessionId);
          }
        }
        else
        {
          // Change the mapped Event according to the application topologi
          // specification
          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer("SessionId " + SessionId +
                " found in the pending reservations.");
          }

          // modify the pending event with the new parameters.
          final MapEvent changedEvent =
              Nokia_IACC_Util.modifyMapEvent(
                  pendingEvent, subscriber, Nokia_IACC_Util.CANCEL,
                  Nokia_IACC_ServerImpl.CANCELRESERVATION2);

          // send to FE for processing within the business logic.
          anAnswer =
              this.myParent.processNokiaRequest(
                  changedEvent, NokiaIACCRequest.CANCELRESERVATION_REQ_SIGNATURE);

          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer("Subscriber processed. Final IACC_STATUS = " +
                anAnswer.getParameter(Nokia_IACC_Util.IACC_STATUS));
          }

          // Find out if we have a time-out.
          if (anAnswer.getParameter(Nokia_IACC_ServerImpl.NOKIA_TRANSACTION_TIMEOUT) !=
              null)
          {
            // Thrown before the removal below, so a timed-out cancel leaves the reservation
            // pending and still watched.
            throw new TimeoutException(
                "Internal timeout. No response from businesslogic for transaction: " +
                anAnswer.getParameter(Nokia_IACC_Util.REQUEST_ID));
          }

          responses.add(Nokia_IACC_Util.createNokiaIACCResponse(anAnswer));

          this.myLogger.fine("The processed request has been added to the responses.");

          // Remove the corresponding reservation.
          this.pendingReservations.remove(SessionId);
          // The watcher is keyed by the SessionID stored in the pending event, not by the incoming
          // RESERVATION_ID text.
          this.reservationWatcher.remove( (String) pendingEvent.getParameter(
              Nokia_IACC_Util.SESSION_ID));
          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer("SessionId/RESERVATION_ID(" + SessionId +
                ") removed from pending reservations.");
          }
        }
      }
      else
      {
        if (this.myLogger.isLoggable(Level.FINER))
        {
          this.myLogger.finer(
              "No session id in the incoming subsriber. Subscriber requestId = " +
              subscriber.request_id);
        }

        throw new IACCException(
            "Missing parameter " + Nokia_IACC_Util.RESERVATION_ID);
      }
    }

    return responses.toArray(new Subscriber[0]);
  }

  /** The commitReservation method.
   * Creates a Nokia_IACC_Request for each subscriber and forwards the requests
   * for processing.
   *
   * @param attributes The data for the reservation
   * @return Returns the status code for each subscriber that was processed.
   * @exception IACCException if request was not understood by the implementation.
   * @exception ConnectionExhaustedException  will be thrown if a timeout is received
   *            when waiting for the result from the prepaid business logic.
   * @exception ConnectionNotAvailableException
   *            will be thrown if the event couldn't be forwarded to the
   *            prepaid business logic for some reason.
   * @exception RemoteException  if no active correct return code is received from
   *            the prepaid business logic.
   * @exception TimeoutException  will be thrown if an internal time out occurs.
   */
  public Subscriber[] commitReservation2(final Subscriber[] attributes)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // Same per-subscriber rules as cancelReservation2: unknown ids get a NO_SUCH_RESERVATION
    // entry, while a missing RESERVATION_ID or a timeout aborts the whole call.
    this.myLogger.finer("Incoming commitReservation2 request.");

    final List<Subscriber> theResponses = new ArrayList<Subscriber>();

    String aSessionId;
    MapEvent theProcessedSubscriber;

    // each passed subscriber represent a reservation.
    for (final Subscriber aSubscriber : attributes)
    {
      if (this.myLogger.isLoggable(Level.FINER))
      {
        this.myLogger.finer("Processing subscriber: " + aSubscriber.toString());
      }

      // Get the session id from the incoming subscriber. No session id?
      // ... then the subscriber info is broken.
      aSessionId = Nokia_IACC_Util.getReservationId(aSubscriber);

      MapEvent pendingEvent = null;

      if (aSessionId != null)
      {
        // Look up the pending reservation for this session id.
        pendingEvent = this.pendingReservations.get(aSessionId);

        // can't find a matching reservation?
        if (pendingEvent == null)
        {
          // Create an error message and add to the responses.
          theResponses.add(
              Nokia_IACC_Util.createErrorMessage(
                  aSubscriber, Nokia_IACC_Util.NO_SUCH_RESERVATION, aSessionId));

          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer(
                "Incomming commit transaction misses corresponding reserve transaction. SessionId/RESERVATION_ID = " +
                aSessionId);
          }
        }
        else
        {

          // Change the mapped Event according to the application topologi
          // specification
          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer(
                "Found the matching reservation for commitReservation2(). SessionId/RESERVATION_ID = " +
                aSessionId);
          }

          // Add information to the incomming subscriber.
          final MapEvent theOriginalEvent =
              Nokia_IACC_Util.modifyMapEvent(
                  pendingEvent, aSubscriber,
                  Nokia_IACC_Util.COMMIT,
                  Nokia_IACC_ServerImpl.COMMITRESERVATION2);

          // By default the processing will be done by the business logic
          // if nothing else is set, after it is known if there is a more OR
          // more conditions resulting in an IACC_STATUS set otherwise then
          // this flag will be set to false before processing.
          boolean theProcessMapEventFlag = true;

          // modifyMapEvent updates and returns the event it is given, so theOriginalEvent is the
          // stored pending event itself.
          theProcessedSubscriber = null;

          // This subscriber has already an IACC_STATUS set?
          final Object theIACCStatusObject =
              theOriginalEvent.getParameter(Nokia_IACC_Util.IACC_STATUS);

          // A positive status already on the event is answered directly without calling the
          // business logic. Zero, negative or non-numeric values go on to be processed.
          if (theIACCStatusObject != null)
          {
            try
            {
              // If an IACC_STATUS is already set and it is > 0 then just set
              // the processed subscriber. Otherwise we will exec. the mapped
              // event
              if (Integer.parseInt(theIACCStatusObject.toString()) > 0)
              {
                // No need to process the commit if the IACC_STATUS is > 0!
                theProcessMapEventFlag = false;

                // And since the original message already has an error code
                // set it as the processed subscriber
                theProcessedSubscriber = theOriginalEvent;
              }
            }
            catch (final NumberFormatException theNumberFormatException)
            {
              if (this.myLogger.isLoggable(Level.FINER))
              {
                this.myLogger.finer(
                    "NumberFormatException when processing the IACC_STATUS: " +
                    theIACCStatusObject);
              }
            }
          }

          // Process the  mapped Event if allowed!
          if (theProcessMapEventFlag)
          {
            // send to FE for processing within the business logic.
            theProcessedSubscriber =
                this.myParent.processNokiaRequest(
                    theOriginalEvent,
                    NokiaIACCRequest.COMMITRESERVATION_REQ_SIGNATURE);

            // As in cancel, a timeout throws before the reservation is removed, so it stays
            // pending until the watcher expires it.
            if (theProcessedSubscriber.getParameter(Nokia_IACC_ServerImpl.NOKIA_TRANSACTION_TIMEOUT) !=
                null)
            {
              throw new TimeoutException(
                  "Internal timeout. No response from businesslogic for transaction: " +
                  theProcessedSubscriber.getParameter(Nokia_IACC_Util.REQUEST_ID));
            }

            if (this.myLogger.isLoggable(Level.FINER))
            {
              this.myLogger.finer("Subscriber processed. Final IACC_STATUS = " +
                  theProcessedSubscriber.getParameter(Nokia_IACC_Util.IACC_STATUS));
            }
          }

          // create a new subscriber and add to the set of responses.
          theResponses.add(Nokia_IACC_Util.createNokiaIACCResponse(theProcessedSubscriber));

          this.myLogger.fine("The processed request has been added to the responses.");

          // Remove the corresponding reservation.
          this.pendingReservations.remove(aSessionId);
          this.reservationWatcher.remove( (String) pendingEvent.getParameter(Nokia_IACC_Util.SESSION_ID));
          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer("SessionId/RESERVATION_ID(" + aSessionId +
                ") removed from pending reservations.");
          }
        }
      }
      else
      {
        if (this.myLogger.isLoggable(Level.FINER))
        {
          this.myLogger.finer(
              "No sessionId in the incoming subsriber. Subscriber requestId = " +
              aSubscriber.request_id);
        }

        throw new IACCException(
            "Missing parameter " + Nokia_IACC_Util.RESERVATION_ID);
      }

    }

    return theResponses.toArray(new Subscriber[0]);
  }

  /** The hasCredit method.
   * Creates a Nokia_IACC_Request for each subscriber and forwards the requests
   * for processing.
   *
   * @param aDesc The description of how the reserve shall be done.
   * @param attributes The data for the reservation
   * @return Returns the status code for each subscriber that was processed.
   * @exception IACCException if request was not understood by the implementation.
   * @exception ConnectionExhaustedException  will be thrown if a timeout is received
   *            when waiting for the result from the prepaid business logic.
   * @exception ConnectionNotAvailableException
   *            will be thrown if the event couldn't be forwarded to the
   *            prepaid business logic for some reason.
   * @exception RemoteException  if no active correct return code is received from
   *            the prepaid business logic.
   * @exception TimeoutException  will be thrown if an internal time out occurs.
   */
  public Subscriber[] hasCredit2(
      final Subscriber[] attributes, final int aDesc)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // Every subscriber must carry AUDIT_INFO; one without it fails the whole call with
    // IACCException. A reservation is only stored when aDesc is FLAG_RESERVE and the business
    // logic answers with status 0.
    this.myLogger.finer("Incoming hasCredit2 request.");

    String theSessionId;

    MapEvent theProcessedEvent;

    // List of subscribers to return to caller.
    Subscriber[] aNewSub;

    final List<Subscriber> responses = new ArrayList<Subscriber>();

    // each passed subscriber represent a reservation.
    for (final Subscriber currentSubscriber : attributes)
    {
      if (this.myLogger.isLoggable(Level.FINER))
      {
        this.myLogger.finer(
            "Processing subscriber: " + currentSubscriber.toString());
      }

      // Convert the incomming subscriber to an MapEvent format to have all
      // parameters in the same state and structure so that
      // they are easy to handle within the FE and business logic.
      // Respective incoming parameter will also be added to the map (keys
      // and values). The returned MapEvent will also have an timestamp added.
      final MapEvent originalEvent =
          Nokia_IACC_Util.createMapEvent(
              this.myParent.getEventFactory().createEvent(),
              currentSubscriber, Nokia_IACC_Util.HASCREDIT2, aDesc);

      // the AUDIT_INFO parameter is mandatory
      if (originalEvent.getParameter(Nokia_IACC_Util.AUDIT_INFO) != null)
      {
        theProcessedEvent = null;
        // this subscriber has already an IACC_STATUS set?
        final Object originalStatus =
            originalEvent.getParameter(Nokia_IACC_Util.IACC_STATUS);
        // null or "-1" means createMapEvent found nothing wrong. A preset status such as "1024"
        // skips the business logic and is returned as it is.
        if (null == originalStatus || "-1".equals(originalStatus))
        {
          // if not, forward the request according to normal handling
          theProcessedEvent =
          		this.myParent.processNokiaRequest(
            		originalEvent, NokiaIACCRequest.HASCREDIT_REQ_SIGNATURE);

          // find out if we have a time-out.
          if (theProcessedEvent.getParameter(Nokia_IACC_ServerImpl.NOKIA_TRANSACTION_TIMEOUT) != null)
          {
            throw new TimeoutException(
                "Internal timeout. No response from businesslogic for transaction: " +
                theProcessedEvent.getParameter(Nokia_IACC_Util.REQUEST_ID));
          }

          if (this.myLogger.isLoggable(Level.FINER))
          {
            this.myLogger.finer("Subscriber processed. Final IACC_STATUS = " +
                theProcessedEvent.getParameter(Nokia_IACC_Util.IACC_STATUS));
          }

          // Register the reservation under its session id. Only do this if the IACC status is "0".
          final Object theStatusObject =
              theProcessedEvent.getParameter(Nokia_IACC_Util.IACC_STATUS);

          // Because of the &&, the parse runs only for reserve requests. A missing status then
          // throws NullPointerException and a non-numeric one NumberFormatException.
          if (aDesc ==
              Nokia_IACC_Util.FLAG_RESERVE &&
              Integer.parseInt(theStatusObject.toString()) == 0)
          {
            // Will be stored in the clone request to be able
            // to receive the same request in commit and cancel
            // reservation.
            theSessionId =
                (String) theProcessedEvent.getParameter(
                    Nokia_IACC_Util.SESSION_ID);

            // The business logic must supply SessionID for a successful reserve; otherwise the
            // whole call fails.
            if (theSessionId == null)
            {
              final String theMethodName = Nokia_IACC_Util.HASCREDIT2;
              final String theErrorMessage =
                  new StringBuilder("The requested method '")
                  .append(theMethodName)
                  .append("'require the '")
                  .append(Nokia_IACC_Util.SESSION_ID)
                  .append("' parameter to be set by the business logic.")
                  .toString();

              this.myLogger.severe(theErrorMessage);
              throw new IACCException(theErrorMessage);
            }

            if (this.myLogger.isLoggable(Level.FINER))
            {
              this.myLogger.finer(
                  "SessionId/RESERVATION_ID(" + theSessionId + ") created for " +
                  Nokia_IACC_Util.HASCREDIT2 + "-method.");

              // Only logged, and only at FINER. The put below replaces the earlier pending event
              // in either case.
              if (this.pendingReservations.containsKey(theSessionId))
              {
                this.myLogger.finer(
                    "A session id duplicate was found and has been overwritten. SessionId = " +
                    theSessionId);
              }
            }

            // Store the session and reservation id together with the request
            // for usage within commitReservation/cancelReservation.
            this.pendingReservations.put(
                theProcessedEvent.getParameter(Nokia_IACC_Util.SESSION_ID),
                originalEvent);
            // Expiry is absolute: with a lifetime of 60000 ms, a reserve made at T is due at T +
            // 60000.
            this.reservationWatcher.add(theSessionId,
                System.currentTimeMillis() + this.reservationLifetime);
          }
        }
        else
        {
          // Requests rejected during conversion are answered with their own status and never
          // stored as reservations.
          theProcessedEvent = originalEvent;
        }

        // create a new subscriber and add to the set of responses.
        responses.add(Nokia_IACC_Util.createNokiaIACCResponse(theProcessedEvent));

        this.myLogger.finer("The processed request has been added to the responses.");
      }
      else
      {
        final String theMethodName = Nokia_IACC_Util.HASCREDIT2;
        final String theErrorMessage =
            new StringBuilder("The requested method '")
            .append(theMethodName)
            .append("'require the '")
            .append(Nokia_IACC_Util.AUDIT_INFO)
            .append("' parameter to be set")
            .toString();

        this.myLogger.severe(theErrorMessage);
        throw new IACCException(theErrorMessage);
      }
    }

    aNewSub = responses.toArray(new Subscriber[0]);

    return aNewSub;
  }

  /** The hasCredit method. Not supported.
   *
   * @param aDesc The description of how the reserve shall be done.
   * @param subs The data for the reservation
   * @return Always null.
   */
  public OneAttribute[] hasCredit(final OneAttribute[] subs, final int aDesc)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // no support for the hasCredit method.
    return null;
  }

  /**
   * Only the *2 variants are served; the plain OneAttribute calls answer null.
   */
  public OneAttribute[] commitReservation(final OneAttribute[] attributes)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // no support for the commitReservation method.
    return null;
  }

  public OneAttribute[] cancelReservation(final OneAttribute[] attributes)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    // no support for the cancelReservation method.
    return null;
  }

  /**  Method not supported
   */
  public String getVersion()  throws RemoteException
  {
    // not supported
    return null;
  }

  /** Method not supported
   */
  public OneAttribute[] makeTopUp(final OneAttribute[] attributes)
      throws
      IACCException,
      ConnectionExhaustedException,
      ConnectionNotAvailableException,
      RemoteException,
      TimeoutException
  {
    return null;
  }
  
  /**
   * @see cmg.stdapp.nokia_iacc.Nokia_IACC_ServerImplMBean#getNumberOfReservations()
   */
  @Override
  public int getNumberOfReservations()
  {
    // Counts entries stored by hasCredit2 that have not yet been committed, cancelled or removed.
    return this.pendingReservations.size();
  }
}
