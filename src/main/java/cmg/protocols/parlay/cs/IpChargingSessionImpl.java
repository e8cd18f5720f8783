package cmg.protocols.parlay.cs;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.stdapp.parlay.cs.MapOperations;
import cmg.stdapp.parlay.cs.ParlayRequest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.inprise.vbroker.IOP.IORValue;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * Object that represent a charging session. Every operation prepares a transaction and
 * sends a MapEvent describing the request.
 *
 * NOTE: All calls catch CongestionException and turn it into a TpCommonExceptions, so the
 * remote side receives a clear error instead of no result.
 */
public class IpChargingSessionImpl extends org.telvivex.cs.IpChargingSessionPOA implements ServiceInitiator {
	/** 
	 * Set to true while a reservation answer is being processed.
	 * A reservation timeout arriving at the same time is then skipped; the answer wins.
	 */
	private boolean doNotReserveTimeOut = false;
	
    /* Request handler is used to prepare MAPI transactions */
    private ParlayChargingRequestHandler handler;

    /* Unique session ID. */
    private int sessionId;

    /* CORBA object id and POA */
    private byte[] oid;
    /**
     * The POA is returned by _default_POA and used to deactivate this object on release.
     */
    private POA poa;

    /* Charging access to use for transactions */
    private ChargingAccess access;

    /*                                 Runtime Data */

    /* The callback reference to answer calls on. */
    private org.telvivex.cs.IpAppChargingSession appChargingSession;

    /* The description of the session. */
    private String sessionDescription;

    /* Merchant account for the session */
    private org.telvivex.cs.TpMerchantAccountID merchantAccount;

    /* User address on whom this session is connected to. (May be null) */
    private org.telvivex.TpAddress user;

    /* All users address */
    private org.telvivex.TpAddress[] users;

    /* The Correlation ID for the session. */
    private org.telvivex.cs.TpCorrelationID correlationID;

    /* The ID for the next request on the session. */
    private int nextRequestID = 0;

    /* Subscriber type */
    private int subscriberType = 0;

    /* The time out time for the session. */
    private long timeOut;

    /* Date when the session was started (used by release request to create event according to transaction demands) */
    private java.util.Date sessionStartTime = null;

    /* The session watch in case of reservation */
    private SessionWatcher watcher;

    /* The time for sessions without reservation */
    private long defaultReservationTimeoutTimestamp = 0;
    
    /*                                 Control values */

    /* 
     * Value to identify when forced release has been done due to timeout. 
     * Used to avoid sessionEnded to be invoked more than once. 
     * */
    public boolean hasTimedOut  = false;
 
    /* Max debit amount */
    private int maxDebitAmount;

    /* Tells us if we need a match of each given type to be allowed */
    private boolean matchingDebitRequired;

    /* Max debit units */
    private java.util.Map<Integer, Double> maxDebitUnits;

    /* Max credit amount */
    private int maxCreditAmount;

    /* Tells us if we need a match of each given type to be allowed */
    private boolean matchingCreditRequired;

    /* Max credit units */
    private java.util.Map<Integer, Double> maxCreditUnits;

    /*                                 State values */

    /* Current resrvation (made via application calls, not as a result of timeout). */
    private double reservationAmount = java.lang.Double.NEGATIVE_INFINITY;
    /**
     * A non-null reservationTime is the flag that a reservation exists, and a non-null
     * reservationUnits marks a unit reservation.
     */
    private ChargingUnit[] reservationUnits = null;
    private java.util.Date reservationTime = null;

    /* This is the currency for the current reservation */
    private String currency = null;

    /* Current used amount (how much is charged so far) */
    private double usedAmount = java.lang.Double.NEGATIVE_INFINITY;
    /**
     * This stays null until the first unit debit or credit is recorded.
     */
    private ChargingUnit[] usedUnits = null;

    /**
     * This is created on the first setReservationLifeTime and reused afterwards, and set to null
     * when a timeout is skipped.
     */
    private SortableSessionContainer reservationWatch = null;
    
    private boolean debitOrCreditDone = false;

    /**
     * Session watch.
     */
    private SortableSessionContainer sessionWatch;

    /*                                 Session type */

    /* For making a instance of this class know what has a session charged */
    private static final int SESSION_FOR_UNITS = 0;
    private static final int SESSION_FOR_MONEY = 1;
    /**
     * This is -1 until the first typed operation; see checkSessionType.
     */
    private int typeOfSession = -1;

    /*                                 Split session values */

    /* True if this is a split charging session */
    private boolean splitChargingSession = false;
    /**
     * This is the number of entries read from users, and 1 for single-user sessions.
     */
    private int userNumber = 1;
   
    /** Used by split charging MapEvent to separate multiple addresses. Default is ";" */
    private String separator = ";";


    /*                                 Event */

    /* Reference to event factory is kept here so we don't need to call for it every time. */
    private EventFactory eventFactory;

    /* 
     * Logger 
     */
    private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
    private java.util.logging.Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

    /* IP address of the client, taken from the callback IOR. */
    private String clientIpAddress;

    /**
     * Constructor, create a new charging session.
     *
     * @param appChargingSession The callback reference to answer calls on
     * @param user The user account to bill the charge to
     *
     * @throws org.telvivex.TpCommonExceptions
     */
    public IpChargingSessionImpl(
          /* Parlay stuff */
          POA poa,
          ChargingAccess chargingAccess,
          int sessionId,
          org.telvivex.cs.IpAppChargingSession appChargingSession,
          String sessionDescription,
          org.telvivex.cs.TpMerchantAccountID merchantAccount,
          org.telvivex.TpAddress user,
          org.telvivex.cs.TpCorrelationID correlationID,
          /* CM stuff */
          ParlayChargingRequestHandler handler_in,
          POADeactivator POADeac_in,
          EventFactory theEventFactory) throws org.telvivex.TpCommonExceptions {
        /* Get the request handler */
        handler = handler_in;

        /* Send a create session request to the handler and then prepare the transaction needed for this request. */
        clientIpAddress = getClientIpAddress(appChargingSession);
        // The transaction is prepared before any field is stored, so under congestion the
        // constructor throws before the session reaches the watcher.
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_CREATE_SESSION, sessionId, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        eventFactory = theEventFactory;

        /* Store data */
        this.poa = poa;
        // Both deadlines use the handler's life time in seconds times 1000, so with 300 seconds
        // they lie 300,000 ms ahead. The reservation deadline uses the wall clock, while the
        // session time out uses a unique timestamp.
        defaultReservationTimeoutTimestamp = System.currentTimeMillis() + (handler.getSessionLifeTime() * 1000);
        this.access = chargingAccess;
        this.sessionId = sessionId;
        this.appChargingSession = appChargingSession;
        this.sessionDescription = sessionDescription;
        this.merchantAccount = merchantAccount;
        this.user = user;
        this.correlationID = correlationID;

        // sessionStartTime below subtracts the same life time again, so it equals the unique
        // timestamp: start T and time out T + 300,000.
        this.timeOut = TimeStampFactory.getUniqueTimestamp() + (handler.getSessionLifeTime() * 1000);

        /* Get watcher, create a session watcher, add in the watch list */
        watcher = handler.getWatcher();
        // false marks the session watch. It is armed right away so that a session without any
        // reservation still times out.
        this.sessionWatch = new SortableSessionContainer(this, timeOut, false);
        watcher.add(sessionWatch);

        /* Sets the default start time for the session. */
        this.sessionStartTime = new java.util.Date(this.timeOut - (handler.getSessionLifeTime() * 1000));

        /* It's one user in this session */
        this.splitChargingSession = false;
        this.userNumber = 1;

        /* Create a new event (action 16 = create session) */
        MapEvent me = createMapEvent(appChargingSession);
        me.addParameter("ParlayAction", Integer.valueOf(16));

        /* Set the data came in CreateSession corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

        if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
            // user is dereferenced here and in createMapEvent, so single-user sessions need a
            // non-null user.
            myLogger.finer("Session " + sessionId + " created: user name=" + user.Name + " user address=" + user.AddrString + " address type=" +
                    user.Plan.value());
        }
    }

    /* Extracts the client host from the IOR of the callback reference. */
    private String getClientIpAddress(org.telvivex.cs.IpAppChargingSession appChargingSession) {
        IORValue iorValue = appChargingSession._ior_value();
        String iorValueStr = iorValue.toString();
        // This takes the text between ",host=" and ",port=" in the IOR's string form, so
        // "...,host=h1,port=..." gives "h1". Without ",host=", the [1] index throws
        // ArrayIndexOutOfBoundsException and session creation fails.
        String ipAddress = iorValueStr.split(",host=")[1].split(",port=")[0];

        if (null == ipAddress)
            ipAddress = "";

        return ipAddress;
    }

    /**
     * Constructor, create a new split charging session for several users.
     *
     * @param users The user accounts to bill the charge to
     *
     * @throws org.telvivex.TpCommonExceptions
     */
    public IpChargingSessionImpl(
            /* Parlay stuff */
            POA poa,
            ChargingAccess chargingAccess,
            int sessionId,
            org.telvivex.cs.IpAppChargingSession appChargingSession,
            String sessionDescription,
            org.telvivex.cs.TpMerchantAccountID merchantAccount,
            org.telvivex.TpAddress[] users,
            org.telvivex.cs.TpCorrelationID correlationID,
            /* CM stuff */
            ParlayChargingRequestHandler handler_in,
            POADeactivator POADeac_in,
            EventFactory eventFactory) throws org.telvivex.TpCommonExceptions {
          /* Get the request handler */
          handler = handler_in;

          /* Send a create session request to the handler and then prepare the transaction needed for this request. */
          clientIpAddress = getClientIpAddress(appChargingSession);
          ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_CREATE_SPLIT_SESSION, sessionId, clientIpAddress);
          MasterTransaction transaction = null;
          try {
              transaction = handler.prepareTransaction(request);
          } catch (CongestionException e) {
              throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
          }

          this.eventFactory = eventFactory;

          /* Store data */
          this.poa = poa;
          defaultReservationTimeoutTimestamp = System.currentTimeMillis() + (handler.getSessionLifeTime() * 1000);
          this.access = chargingAccess;
          this.sessionId = sessionId;
          this.appChargingSession = appChargingSession;
          this.sessionDescription = sessionDescription;
          this.merchantAccount = merchantAccount;
          this.users = users;
          this.correlationID = correlationID;

          this.timeOut = TimeStampFactory.getUniqueTimestamp() + (handler.getSessionLifeTime() * 1000);

          /* Get watcher, create a session watcher, add in the watch list */
          watcher = handler.getWatcher();
          this.sessionWatch = new SortableSessionContainer(this, timeOut, false);
          watcher.add(sessionWatch);

          /* Sets the default start time for the session. */
          this.sessionStartTime = new java.util.Date(this.timeOut - (handler.getSessionLifeTime() * 1000));

          /* There are several users in this session */
          this.splitChargingSession = true;
          // An empty users array gives userNumber 0 and empty user strings in every event.
          this.userNumber = users.length;

          if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
              myLogger.finer("User-array separator in split charging MapEvents is: " + separator);
          }

          // The handler's separator replaces the ";" default before the first event is built, so
          // all split events use the same separator.
          this.separator = handler.getSeparator();

          /* Create a new event (action 17 = create split session) */
          MapEvent me = createMapEvent(appChargingSession);
          me.addParameter("ParlayAction", Integer.valueOf(17));

          /* Set the data came in CreateSession corba request to the map event for the request processor to process */
          request.setData(me);

          /* Begin the transaction */
          transaction.begin(me);

          if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
              myLogger.finer("Split Session " + sessionId + " created");
          }
    }

    /**
     * Credit amount.
     */
    public void creditAmountReq(int sessionID,
                              org.telvivex.cs.TpApplicationDescription applicationDescription,
                              org.telvivex.cs.TpChargingPrice amount,
                              boolean closeReservation,
                              int requestNumber) 
            throws org.telvivex.TpCommonExceptions, 
                    org.telvivex.P_INVALID_SESSION_ID, 
                    org.telvivex.P_INVALID_AMOUNT, 
                    org.telvivex.P_INVALID_CURRENCY, 
                    org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a credit amount request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_CREDIT_AMOUNT, sessionID, clientIpAddress);
        // The transaction is prepared before any check. Under congestion, a request answers with
        // TpCommonExceptions code 14 even when it would also have failed validation.
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check if the reservation might have timed out before doing anything. */
        if (hasTimedOut) {
        	// A timed-out session refuses all further credits and debits. The prepared transaction
        	// is terminated before the exception so it is not left open.
        	transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Reservation/Session " + sessionId + " has timed out. ");
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.CREDIT_AMOUNT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) Session ID is correct. */
        if (sessionID != this.sessionId) {
        	transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) No reservation has been made */
        if (this.reservationTime == null) {
        	transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* 5) Current reservation is for amount, not units */
        if (this.reservationAmount == java.lang.Double.NEGATIVE_INFINITY) {
        	transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for units");
        }

        /* 6) The currency used in the operation is correct */
        if (this.currency.compareTo(amount.Currency) != 0) {
        	transaction.terminate();
            throw new org.telvivex.P_INVALID_CURRENCY("Expected currency was " + this.currency);
        }

        /* 7) The amount used in the operation is correct (the amount is less than the max). */
        double price = IpChargingUtil.convertAmountToDouble(amount.Amount);
        // Credit is limited only by maxCreditAmount, not by the reservation, whereas debit is
        // limited by both. Zero passes; only negative amounts are refused.
        if (price > maxCreditAmount) {
        	transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Amount (" + price + ") exceeds max limit (" + maxCreditAmount + ")");
        }
        if (price < 0) {
        	transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Negative amount (" + price + ") not allowed");
        }

        /* Create map event and extend with request data (action 6 = credit amount) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 6, requestNumber, applicationDescription.Text, amount.Currency);

        /* Add the amount to credit to the map event */
        me.addParameter("ParlayAmount", Double.valueOf(price));

        /* Add sessionId as reservation ID to the MapEvent, resembling the use of specific reservations for debit/credit */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add reservation amount to the mapEvent */
        me.addParameter("ParlayOptimalAmount", Double.valueOf(this.reservationAmount));

        /* Add the parameter indicating if reservation should be closed of not */
        me.addParameter("ParlayCloseReservation", Boolean.valueOf(closeReservation));

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Credit unit.
     */
    public void creditUnitReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpVolume[] volumes,
            boolean closeReservation,
            int requestNumber) 
    throws org.telvivex.TpCommonExceptions, 
            org.telvivex.P_INVALID_SESSION_ID, 
            org.telvivex.cs.P_INVALID_VOLUME, 
            org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a credit units request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_CREDIT_UNITS, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check if the reservation has timed out before doing anything. */
        if (hasTimedOut) {
            transaction.terminate();
        	throw new org.telvivex.TpCommonExceptions((short) 14, "Reservation/Session " + sessionId + " has timed out. ");
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.CREDIT_UNIT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) No reservation has been made */
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* 5) Current reservation is made for units */
        if (this.reservationUnits == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for amount");
        }

        /* 6) Check if user units is more than allowed */
        ChargingUnit[] units = IpChargingUtil.convertUnits(volumes);
        // reservationUnits is non-null here because of the check above, and checkUnitLimits relies
        // on that when isDirect is false.
        checkUnitLimits(units, true, false, transaction);

        /* Create map event and extend with request data (action 7 = credit units) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 7, requestNumber, applicationDescription.Text, null);

        /* Add the credit units */
        me = MapOperations.addToMap(units, me);

        /* Add sessionId as reservation ID to the MapEvent, resembling the use of specific reservations for debit/credit */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add reservation units (max allowed units during the session) */
        me = MapOperations.addToMap(reservationUnits, me, "_OPT");

        /* Add the parameter indicating if reservation should be closed of not */
        me.addParameter("ParlayCloseReservation", Boolean.valueOf(closeReservation));

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Debit amount.
     */
    public void debitAmountReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingPrice amount,
            boolean closeReservation,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.P_INVALID_AMOUNT, 
                        org.telvivex.P_INVALID_CURRENCY, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a debit amount request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DEBIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check if the reservation has timed out before doing anything. */
        if (hasTimedOut) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Reservation/Session " + sessionId + " has timed out. ");
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DEBIT_AMOUNT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) No reservation has been made */
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made, reservationTime is null.");
        }

        /* 5) Current reservation is for amount, not units */
        if (this.reservationAmount == java.lang.Double.NEGATIVE_INFINITY) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for units");
        }

        /* 6) The currency used in the operation is correct */
        if (this.currency.compareTo(amount.Currency) != 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_CURRENCY("Expected currency was " + this.currency);
        }

        /* 7) The amount used in the operation is correct (the amount is less than the reservation). */
        double price = IpChargingUtil.convertAmountToDouble(amount.Amount);
        // A debit may exceed neither the current reservation nor maxDebitAmount. An amount equal
        // to either limit passes.
        if (price > this.reservationAmount) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Amount exceeds reservation");
        }
        if (price > this.maxDebitAmount) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Amount (" + price + ") exceeds max limit (" + this.maxDebitAmount + ")");
        }
        if (price < 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Negative amount (" + price + ") not allowed");
        }

        /* Create map event and extend with request data (action 2 = debit amount) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 2, requestNumber, applicationDescription.Text, amount.Currency);

        /* Add the amount to debit to the map event */
        me.addParameter("ParlayAmount", Double.valueOf(price));

        /* Add sessionId as reservation ID to the MapEvent, resembling the use of specific reservations for debit/credit */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add reservation amount to the mapEvent */
        me.addParameter("ParlayOptimalAmount", Double.valueOf(this.reservationAmount));

        /* Add the parameter indicating if reservation should be closed of not. If debit amount equals reservation amount, always close reservation. */ 
        if (price == this.reservationAmount) {
            me.addParameter("ParlayCloseReservation", Boolean.TRUE);
        } else {
            me.addParameter("ParlayCloseReservation", Boolean.valueOf(closeReservation));
        }

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Debit unit.
     */
    public void debitUnitReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpVolume[] volumes,
            boolean closeReservation,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.cs.P_INVALID_VOLUME, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a debit units request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DEBIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check if the reservation has timed out before doing anything. */
        if (hasTimedOut) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Reservation/Session " + sessionId + " has timed out. ");
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DEBIT_UNIT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) No reservation has been made */
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* 5) Current reservation is made for units */
        if (this.reservationUnits == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for amount");
        }

        /* 6) Check if user units is more than allowed */
        ChargingUnit[] units = IpChargingUtil.convertUnits(volumes);
        checkUnitLimits(units, false, false, transaction);

        /* Create map event and extend with request data (action 3 = debit units) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 3, requestNumber, applicationDescription.Text, null);

        /* Add the debit units */
        me = MapOperations.addToMap(units, me);

        /* Add sessionId as reservation ID to the MapEvent, resembling the use of specific reservations for debit/credit */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add reservation units (max allowed units during the session) */
        me = MapOperations.addToMap(reservationUnits, me, "_OPT");

        /* Add the parameter indicating if reservation should be closed of not */
        me.addParameter("ParlayCloseReservation", Boolean.valueOf(closeReservation));

        /* If the closeReservation parameter is false, and the debited amount of the first unit equals its reserved amount, then close reservation. */
        if (closeReservation == false) {
            // Only the first unit is compared. With reserved type 1 = 10 and a debit of type 1 =
            // 10, the reservation is closed even if later units are not used up. The TRUE is added
            // after the ParlayCloseReservation already put in above.
            if (units.length > 0 && reservationUnits.length > 0 && units[0].amount == reservationUnits[0].amount) {
                me.addParameter("ParlayCloseReservation", Boolean.TRUE);
            }
        }

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Direct credit amount.
     */
    public void directCreditAmountReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpChargingPrice amount,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.P_INVALID_AMOUNT, 
                        org.telvivex.P_INVALID_CURRENCY, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a direct credit amount request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DIRECT_CREDIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DIRECT_CREDIT_AMOUNT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) The amount used in the operation is correct (the amount is less than the max). */
        double price = IpChargingUtil.convertAmountToDouble(amount.Amount);
        if (price > this.maxCreditAmount) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Amount (" + price + ") exceeds max limit (" + this.maxCreditAmount + ")");
        }
        if (price < 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Negative amount (" + price + ") not allowed");
        }

        /* 5) The currency used in the operation is correct */
        if (this.currency == null) // no previous currency
        {
            // The first direct or reserve amount operation fixes the session currency, and every
            // later amount operation must use the same one.
            this.currency = amount.Currency;
        } else if (this.currency.compareTo(amount.Currency) != 0) // different currency
        {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_CURRENCY("Expected currency was " + this.currency);
        }

        /* 6) Only allow for money if this is a money session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_MONEY, transaction);

        /* Create map event and extend with request data (action 8 = direct credit amount) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 8, requestNumber, applicationDescription.Text, amount.Currency);

        /* Add the amount to credit to the map event */
        me.addParameter("ParlayAmount", new Double(price));

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Direct credit unit.
     */
    public void directCreditUnitReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpVolume[] volumes,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.cs.P_INVALID_VOLUME, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a credit units request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DIRECT_CREDIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DIRECT_CREDIT_UNIT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) Only allow for units if this is an unit session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_UNITS, transaction);

        /* 5) Check if user units is more than allowed */
        ChargingUnit[] units = IpChargingUtil.convertUnits(volumes);
        // Direct operations need no reservation, so isDirect skips matching against
        // reservationUnits, which may still be null here.
        checkUnitLimits(units, true, true, transaction);

        /* Create map event and extend with request data (action 9 = direct credit units) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 9, requestNumber, applicationDescription.Text, null);

        /* Add the credit units */
        me = MapOperations.addToMap(units, me);

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Direct debit amount.
     */
    public void directDebitAmountReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpChargingPrice amount,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.P_INVALID_AMOUNT, 
                        org.telvivex.P_INVALID_CURRENCY, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {
        /* Send a direct debit amount request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DIRECT_DEBIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DIRECT_DEBIT_AMOUNT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) The amount used in the operation is correct (the amount is less than the max). */
        double price = IpChargingUtil.convertAmountToDouble(amount.Amount);
        if (price > this.maxDebitAmount) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Amount (" + price + ") exceeds max limit (" + this.maxDebitAmount + ")");
        }
        if (price < 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Negative amount (" + price + ") not allowed");
        }

        /* 5) The currency used in the operation is correct */
        if (this.currency == null) {
            this.currency = amount.Currency;
        } else if (this.currency.compareTo(amount.Currency) != 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_CURRENCY("Expected currency was " + this.currency);
        }

        /* 6) Only allow for money if this is a money session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_MONEY, transaction);

        /* Create map event and extend with request data (action 4 = direct debit amount) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 4, requestNumber, applicationDescription.Text, amount.Currency);

        /* Add the amount to debit to the map event */
        me.addParameter("ParlayAmount", new Double(price));

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Direct debit unit.
     */
    public void directDebitUnitReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpVolume[] volumes,
            int requestNumber) throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.cs.P_INVALID_VOLUME, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {
        /* Send a debit units request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_DIRECT_DEBIT_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.DIRECT_DEBIT_UNIT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) Only allow for units if this is an unit session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_UNITS, transaction);

        /* 5) Check if user units is more than allowed */
        ChargingUnit[] units = IpChargingUtil.convertUnits(volumes);
        checkUnitLimits(units, false, true, transaction);

        /* Create map event and extend with request data (action 5 = direct debit units) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 5, requestNumber, applicationDescription.Text, null);

        /* Add the debit units */
        me = MapOperations.addToMap(units, me);

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     * Extend life time.
     */
    public void extendLifeTimeReq(int sessionID) throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID {
        /* Send a extend lifetime request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_LIFETIME_EXTEND, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.EXTEND_LIFETIME_REQ, transaction);

        /* 2) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 3) A reservation must exist before we can extend it */
        if (this.reservationTime == null) {
            // Extending needs an existing reservation, so a reservation cleared with a life time
            // of 0 cannot be extended.
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* Create map event and extend with request data (action 12 = extend lifetime) */
        MapEvent me = createMapEvent(appChargingSession);
        // This sends the current reservation end time. Only setReservationLifeTime changes the
        // local reservationTime.
        me.addParameter("ParlayAction", Integer.valueOf(12));

        /* Add reservation id as sessionId */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Reservation life time */
        me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.reservationTime.getTime()));

        /* Set the data came in ExtendLifeTime corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    /**
     *	Returns the amount left on the reservation, which is the current reservation amount (not the used amount).
     */
    public org.telvivex.cs.TpChargingPrice getAmountLeft(int sessionID) throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID {
        /* Send a amount left request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_GET_AMOUNT_LEFT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.GET_AMOUNT_LEFT, transaction);

        /* 2) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 3) A reservation has been made.*/
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* 4) Current reservation is for amount, not units */
        if (this.reservationAmount == java.lang.Double.NEGATIVE_INFINITY) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for units");
        }

        /* Get the left amount and return. */
        org.telvivex.cs.TpChargingPrice price = new org.telvivex.cs.TpChargingPrice(this.currency, IpChargingUtil.convertAmountFromDouble(this.reservationAmount));

        /* Action 14 = get amount left */
        MapEvent me = createMapEvent(appChargingSession);
        me.addParameter("ParlayAction", Integer.valueOf(14));

        /* Reservation life time */
        me.addParameter("ParlayReservationLifeTime", Long.valueOf(reservationTime.getTime()));
        me.addParameter("ParlayAmount", Double.valueOf(this.reservationAmount));
        me.addParameter("ParlayCurrency", this.currency);

        /* Set the data came in AmountLeft corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

        return price;
    }

    /**
     * Throws TpCommonExceptions<br>
     * P_INVALID_SESSION_ID<br>
     */
    public int getLifeTimeLeft(int sessionID) throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID {
        /* Send a lifetime left request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_LIFETIME_LEFT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.GET_LIFETIME_LEFT, transaction);

        /* 2) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 3) A reservation has been made. Use reservationTime as flag here */
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* Check how much lifetime is left and return (this method is only available if a reservation exists). */
        int timeLeft = (int) (this.reservationTime.getTime() - System.currentTimeMillis()) / 1000;

        /* Create map event and extend with request data (action 13 = get lifetime left) */
        MapEvent me = createMapEvent(appChargingSession);
        me.addParameter("ParlayAction", Integer.valueOf(13));

        /* Reservation life time */
        me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.reservationTime.getTime()));

        /* Set the data came in LifeTimeLeft corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

        return timeLeft;
    }

    public org.telvivex.cs.TpVolume[] getUnitLeft(int sessionID) throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID {
        /* Send a GetUnitsLeft request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_GET_UNIT_LEFT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.GET_UNIT_LEFT, transaction);

        /* 2) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 3) A reservation has been made. */
        if (this.reservationTime == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "No reservation made");
        }

        /* 4) Current reservation is for units, not amount */
        if (this.reservationUnits == null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for amount");
        }

        /* Create map event and extend with request data (action 15 = get units left) */
        MapEvent me = createMapEvent(appChargingSession);
        me.addParameter("ParlayAction", Integer.valueOf(15));

        /* Reservation life time */
        me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.reservationTime.getTime()));

        /* Add the reservation units (we check the reservation) */
        me = MapOperations.addToMap(reservationUnits, me);

        /* Set the data came in GetUnitsLeft corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

        // This answers with the reserved units as stored, the same units put into the event.
        return IpChargingUtil.convertUnits(reservationUnits);
    }

    /**
     * A rate request needs no request number and no reservation, only access rights and a matching
     * session id.
     */
    public void rateReq(int sessionID, org.telvivex.cs.TpChargingParameter[] chargingParameters) throws org.telvivex.TpCommonExceptions,
            org.telvivex.P_INVALID_SESSION_ID {

        /* Send a rate request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_RATE, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.RATE_REQ, transaction);

        /* 2) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* Create map event and extend with request data (action 11 = rate) */
        MapEvent me = createMapEvent(appChargingSession);
        me.addParameter("ParlayAction", Integer.valueOf(11));

        /* Add reservation id as session ID */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add charging parameters */
        me = MapOperations.addToMap(chargingParameters, me);

        /* Set the data came in Rate corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    public void release(int sessionID, int requestNumber) throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID,
            org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a release request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_RELEASE, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.RELEASE, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* Create map event (action 10 = release, status 99 = normal success) */
        MapEvent me = null;
        me = createMapEvent(appChargingSession);
        me.addParameter("ParlayStopDate", new java.util.Date());
        me.addParameter("ParlayAction", Integer.valueOf(10));
        me.addParameter("ParlayStartDate", this.sessionStartTime);
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));
        me.addParameter("ParlayDebitOrCreditDone", java.lang.Boolean.valueOf(debitOrCreditDone));
        me.addParameter("ParlayReqNo", Integer.valueOf(requestNumber));
        me.addParameter("ParlayStatus", Integer.valueOf(99));
        // A client release always closes the reservation.
        me.addParameter("ParlayCloseReservation", Boolean.TRUE);

        // Reservation and used figures are added after the fixed release parameters.
        me = checkReservationOnRelease(me);

        me.addParameter("ParlayCurrency", this.currency);

        //notify map event release done by client
        me.addParameter("ParlayClientReleased", Boolean.TRUE);

        /* Set the data came in Release corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

        /* Remove session and reservation watcher (using local method) */
        removeSessionWatcher();
        // Both watchers are removed so that neither timeout fires later on a released session.
        removeReservationWatcher();

        /* Release the local reference to the client callback object */
        appChargingSession._release();

        try {
            // Deactivation failures are only logged, so the client's release still succeeds once
            // the release transaction has begun.
            poa.deactivate_object(oid);
        } catch (org.omg.PortableServer.POAPackage.ObjectNotActive objectNotActive) {
            myLogger.severe("ObjectNotActive exception occurred while trying to deactivate oid " + objectNotActive);
        } catch (WrongPolicy wrongPolicy) {
            myLogger.severe("WrongPolicy exception occurred while trying to deactivate oid " + wrongPolicy);
        } catch (Exception exception) {
            myLogger.severe("Exception  occurred while trying to deactivate oid " + exception);
        }
    }

    /**
     * This releases with the client told through sessionEnded.
     */
    public void release(String reason, int reasonCode, boolean sendEvent) {
        release(reason, reasonCode, sendEvent, false);
    }

    /**
     * @param ignoreSessionEnded
     * If true, the client's 'sessionEnded' method won't be called.
     */
    public void release(String reason, int reasonCode, boolean sendEvent, boolean ignoreSessionEnded) {

        /* Check if the timeout has been executed from before or not */
        if (hasTimedOut) {
            return;
        }

        /* 
         * A reservation answer is being processed, so this timeout is skipped.
         */
        if (doNotReserveTimeOut) {
            if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
                myLogger.finer(
                        "Reservation answer is currently processing for session " + sessionId + " ... No timeout needed. Aborting timeout. ");
            }
            reservationWatch = null;
            doNotReserveTimeOut = false;
            return;
        }

        MapEvent me = null;
        try {
            /* Create map event and extend with request data (action 10 = release) */
            if (sendEvent) {
                // -1 is used as the session id because this release is started internally, not by
                // an application request.
                ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_RELEASE, -1, clientIpAddress);
                MasterTransaction transaction = null;
                // Congestion here is only logged below. The watchers are still removed, the client
                // is still told and the CORBA object is still deactivated, so a forced release
                // always tears the session down even when no release event is sent.
                transaction = handler.prepareTransaction(request);

                me = createMapEvent(appChargingSession);
                me.addParameter("ParlayStopDate", new java.util.Date());
                me.addParameter("ParlayAction", Integer.valueOf(10));
                me.addParameter("ParlayStartDate", sessionStartTime);
                // The reason code goes out as ParlayStatus, whereas a release by the client uses
                // 99.
                me.addParameter("ParlayStatus", Integer.valueOf(reasonCode));
                me.addParameter("ParlayCloseReservation", Boolean.TRUE);
                me.addParameter("ParlayReleaseReason", reason);
                me.addParameter("ParlayDebitOrCreditDone", java.lang.Boolean.valueOf(debitOrCreditDone));

                me = checkReservationOnRelease(me);

                me.addParameter("ParlayCurrency", currency);
                request.setData(me);
                transaction.begin(me);
            }
        } catch (CongestionException e) {
            if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
                myLogger.finer("CongestionException! Could not send the event with the release of session " + sessionId);
            }
        }

        /* Remove sessionWatch and possibly reservationWatch (98 = reservation timeout, 97 = session timeout) */
        if (reasonCode == 98) {
            removeReservationWatcher();
            hasTimedOut = true;
        } else if (reasonCode == 97) {
            removeSessionWatcher();
            hasTimedOut = true;
        } else {
            removeReservationWatcher();
            removeSessionWatcher();
        }

        if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
            myLogger.finer("Forced release of session " + sessionId + " reason=" + reason);
        }

        /* Inform client that the session is ending and the reason. */
        if (!ignoreSessionEnded) {
            try {
                // Both timer reasons are reported to the client as an expired timer; any other
                // reason is reported as undefined.
                if (reasonCode == 98
                        || reasonCode == 97) {
                    appChargingSession.sessionEnded(sessionId, org.telvivex.cs.TpSessionEndedCause.P_CHS_CAUSE_TIMER_EXPIRED);
                } else {
                    appChargingSession.sessionEnded(sessionId, org.telvivex.cs.TpSessionEndedCause.P_CHS_CAUSE_UNDEFINED);
                }
            } catch (org.omg.CORBA.TIMEOUT timeout) {
                // A client that fails or does not answer must not stop the local release, so every
                // throwable is logged and corbaRelease still runs.
                myLogger.severe("Client did not respond. Could not force client to end session " + sessionId + " : " + timeout);
            } catch (Throwable t) {
                myLogger.severe("Could not force client to release session with id  " + sessionId + ". (SessionEnded method on client throwed exception) : " + t);
            }
        }
        // Deactivation runs for every reason code and whether or not the release event was sent.
        corbaRelease();
    }

    /**
     *	Reserves an amount, or increases the current reservation.
     */
    public void reserveAmountReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpChargingPrice preferredAmount,
            org.telvivex.cs.TpChargingPrice minimumAmount,
            int requestNumber)  throws org.telvivex.TpCommonExceptions,
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.P_INVALID_AMOUNT, 
                        org.telvivex.P_INVALID_CURRENCY, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a reserve amount request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_RESERVE_AMOUNT, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.RESERVE_AMOUNT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) If a reservation has been made, is is for amount */
        if (this.reservationUnits != null) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for units");
        }

        /* 5) The amount used must be greater than 0 (don't allow negative numbers). */
        double price = IpChargingUtil.convertAmountToDouble(preferredAmount.Amount);
        if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
            myLogger.finer("Requested amount is " + price);
        }

        if (price < 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_AMOUNT("Negative amount (" + price + ") not allowed");
        }

        /* 6) The currency used in the operation is correct */
        if (this.currency == null) {
            this.currency = preferredAmount.Currency;
        } else if (this.currency.compareTo(preferredAmount.Currency) != 0) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_CURRENCY("Expected currency was " + this.currency);
        }

        /* 7) Only allow for money if this is a money session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_MONEY, transaction);

        /* Create map event and extend with request data (action 0 = reserve amount) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 0, requestNumber, applicationDescription.Text, this.currency);

        /* Add the amount to the map event (this is the minimum amount to reserve) */
        double amount_pointer = IpChargingUtil.convertAmountToDouble(minimumAmount.Amount);
        // The minimum amount goes out as ParlayAmount; the preferred amount is sent separately as
        // ParlayOptimalAmount.
        me.addParameter("ParlayAmount", Double.valueOf(amount_pointer));

        /* Add sessionId as reservation id. */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add reserved amount. */
        me.addParameter("ParlayOptimalAmount", Double.valueOf(price));

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* If there exists a previous reservation (that has not timed out), increase it */
        if (this.reservationTime != null) {
            // The minimum amount is added to the current reservation. With 20 reserved and a
            // minimum of 5, the event carries 25 as ParlayAmount, while ParlayOptimalAmount stays
            // the preferred amount of this request. The life time is restarted from now.
            amount_pointer += this.reservationAmount;
            /* Sets new reservation life time. (Overrides previous timestamp) */
            this.defaultReservationTimeoutTimestamp = System.currentTimeMillis() + (handler.getSessionLifeTime() * 1000);
            /* Add the reservation life time (life time increased to default session life time) */
            me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.defaultReservationTimeoutTimestamp));
            /* Add the new reservation amount */
            me.addParameter("ParlayAmount", Double.valueOf(amount_pointer));
            /* Add parameter telling that this is not a new reservation. */
            me.addParameter("ParlayNewRes", Boolean.FALSE);
        } else {
            /* Add parameter telling that this is a new reservation. */
            me.addParameter("ParlayNewRes", Boolean.TRUE);
            /* Add the default reservation life time */
            me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.defaultReservationTimeoutTimestamp));
        }

        /* Set the request data to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);

    }

    /**
     *	This method reserves units. There are two scenarios:
     *	
     *	1) First reservation
     *		Just create an event of the reserved unit and send to request handler.
     *
     *	2) Adding units to the current reservation 
     *		The current units will have to be check to see that it is ok to add units. If everything is ok it will be added
     *		to the current reservation and then an event will be sent to the request handler.
     */
    public void reserveUnitReq(int sessionID,
            org.telvivex.cs.TpApplicationDescription applicationDescription,
            org.telvivex.cs.TpChargingParameter[] chargingParameters,
            org.telvivex.cs.TpVolume[] volumes,
            int requestNumber)  throws org.telvivex.TpCommonExceptions, 
                        org.telvivex.P_INVALID_SESSION_ID, 
                        org.telvivex.cs.P_INVALID_VOLUME, 
                        org.telvivex.cs.P_INVALID_REQUEST_NUMBER {

        /* Send a reserve units request to the handler and then prepare the transaction needed for this request. */
        ParlayRequest request = new ParlayRequest(this, getIdentifier(), ParlayRequest.ACTION_RESERVE_UNITS, sessionID, clientIpAddress);
        MasterTransaction transaction = null;
        try {
            transaction = handler.prepareTransaction(request);
        } catch (CongestionException e) {
            throw new org.telvivex.TpCommonExceptions((short) 14, e.getMessage());
        }

        /* Check precondition */
        /* 1) Access rights for this operation */
        checkAccess(ChargingAccess.RESERVE_UNIT_REQ, transaction);

        /* 2) Request number is correct (as expected) */
        checkRequestNumber(requestNumber, transaction);

        /* 3) This is the correct session. */
        if (sessionID != this.sessionId) {
            transaction.terminate();
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* 4) Current reservation is made for amount */
        if (this.reservationAmount != java.lang.Double.NEGATIVE_INFINITY) {
            transaction.terminate();
            throw new org.telvivex.TpCommonExceptions((short) 14, "Current reservation is for amount");
        }

        /* 5) Are all units greater than zero (we only allow positive numbers)? */
        ChargingUnit[] units = IpChargingUtil.convertUnits(volumes);
        // Zero is allowed; only negative volumes are refused.
        for (int i = 0; i < units.length; i++) {
            if (units[i].amount < 0) {
                transaction.terminate();
                throw new org.telvivex.cs.P_INVALID_VOLUME("Negative volume (" + units[i].amount + ") not allowed");
            }
        }

        /* 6) Only allow for units if this is an unit session */
        checkSessionType(IpChargingSessionImpl.SESSION_FOR_UNITS, transaction);

        /* Create map event and extend with request data (action 1 = reserve units) */
        MapEvent me = createMapEvent(appChargingSession);
        me = extendMapEvent(me, 1, requestNumber, applicationDescription.Text, null);

        /* Add sessionId as reservation id. */
        me.addParameter("ParlayReservationID", Integer.valueOf(sessionID));

        /* Add the charging parameters. */
        me = MapOperations.addToMap(chargingParameters, me);

        /* If there exists a previous reservation (that has not timed out), we will have to check the limit. */
        if (this.reservationTime != null) {
            /* Sets new reservation life time. (Overrides previous timestamp) */
            this.defaultReservationTimeoutTimestamp = System.currentTimeMillis() + (handler.getSessionLifeTime() * 1000);

            /* 1) Check if the types in this operation matches the types in the current reservation 
             * 2) Add the amount this the previous */
            for (int i = 0; i < this.reservationUnits.length; i++) {
                // Added units must repeat the reserved types in the same positions. With a
                // reservation of type 1 = 10 and type 2 = 5, a request of type 1 = 3 and type 2 =
                // 2 becomes 13 and 7. A request with fewer entries than the reservation fails, and
                // entries beyond the reservation's length are passed on unchanged.
                if (i >= units.length || this.reservationUnits[i].type != volumes[i].Unit) {
                    transaction.terminate();
                    throw new org.telvivex.TpCommonExceptions((short) 14, "Types doesn't match current reservation");
                } else {
                    // This changes the converted request array in place, so the event built from
                    // units below carries the new totals rather than the requested increments.
                    units[i].amount = units[i].amount + this.reservationUnits[i].amount;
                }
            }

            /* Add parameter telling that this is not a new reservation. */
            me.addParameter("ParlayNewRes", Boolean.FALSE);

            /* Add the default reservation life time timestamp */
            me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.defaultReservationTimeoutTimestamp));
        } else {
            /* Add parameter telling that this is a new reservation. */
            me.addParameter("ParlayReservationLifeTime", Long.valueOf(this.defaultReservationTimeoutTimestamp));
            me.addParameter("ParlayNewRes", Boolean.TRUE);
        }

        /* Add the proper units (plus current reserved units if there exists a reservation) */
        me = MapOperations.addToMap(units, me);

        /* Set the data came in ReserveUnits corba request to the map event for the request processor to process */
        request.setData(me);

        /* Begin the transaction */
        transaction.begin(me);
    }

    public void setCallback(org.telvivex.IpInterface appInterface) throws org.telvivex.TpCommonExceptions {
        // The new callback is used by every later event and by sessionEnded. clientIpAddress keeps
        // the address taken from the original callback.
        this.appChargingSession = (org.telvivex.cs.IpAppChargingSession) appInterface;

        if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
            myLogger.finer("Set callback: user=" + (user != null ? user.AddrString : null) + " session=" + sessionId);
        }
    }

    public void setCallbackWithSessionID(org.telvivex.IpInterface appInterface, int sessionID) throws org.telvivex.TpCommonExceptions,
            org.telvivex.P_INVALID_SESSION_ID {

        // Unlike setCallback, the new callback is taken only when the session id matches.
        if (sessionID != this.sessionId) {
            throw new org.telvivex.P_INVALID_SESSION_ID("Invalid session ID", "Expected was " + this.sessionId);
        }

        /* If this works, set new reference */
        this.appChargingSession = (org.telvivex.cs.IpAppChargingSession) appInterface;

        if (myLogger.isLoggable(java.util.logging.Level.FINER)) {
            myLogger.finer("Set callback with session ID: user=" + user.AddrString + " session=" + sessionId);
        }
    }

    /**
     * Returns the next request ID, wrapping to 0 at Integer.MAX_VALUE.
     */
    public synchronized int getNextRequestID() {
        // The counter is incremented first, so the value returned is the one the next request must
        // carry. checkRequestNumber compares against the same field and never advances it. At
        // Integer.MAX_VALUE - 1 the next call gives 0, so MAX_VALUE itself is never handed out.
        this.nextRequestID++;
        if (this.nextRequestID == Integer.MAX_VALUE) {
            this.nextRequestID = 0;
        }

        return nextRequestID;
    }

    private void checkAccess(int method, MasterTransaction transaction) throws org.telvivex.TpCommonExceptions {
        try {
            access.check(method);
        } catch (org.telvivex.TpCommonExceptions e) {
            transaction.terminate();
            throw e;
        }
    }

    private void checkRequestNumber(int requestNumber, MasterTransaction transaction) throws org.telvivex.cs.P_INVALID_REQUEST_NUMBER {
        // Only an exact match with the last value given by getNextRequestID passes. A request that
        // reuses an older number or runs ahead of it is rejected.
        if (this.nextRequestID != requestNumber) {
            transaction.terminate();
            throw new org.telvivex.cs.P_INVALID_REQUEST_NUMBER("Invalid request id", "Expected was " + this.nextRequestID);
        }
    }

    private void checkSessionType(int type, MasterTransaction transaction) throws org.telvivex.TpCommonExceptions {
        // -1 means no typed operation has run yet. The first reserve or direct operation fixes the
        // session to money or units for good, and any later operation of the other type is
        // rejected.
        if (typeOfSession == -1) {
            typeOfSession = type;
            return;
        }

        if (typeOfSession == type) {
            return;
        }

        // The message names the type the session is already fixed to, not the type that was asked
        // for.
        transaction.terminate();
        if (typeOfSession == IpChargingSessionImpl.SESSION_FOR_MONEY) {
            throw new org.telvivex.TpCommonExceptions((short) 14, "This session is for charging of money");
        } else {
            throw new org.telvivex.TpCommonExceptions((short) 14, "This session is for charging of units");
        }
    }

    private MapEvent createMapEvent(org.telvivex.cs.IpAppChargingSession callback) {

        /* Create an event from the message factory and sets standard data. */
        MapEvent me;
        // The factory object passed in is used as the lock, so createEvent calls made through it
        // run one at a time.
        synchronized (eventFactory) {
            me = eventFactory.createEvent();
        }

        me.addParameter("CallBackInterface", callback);
        // Each event starts with the current time as ParlayStartDate. The release paths add the
        // session start time under the same name afterwards.
        me.addParameter("ParlayStartDate", new java.util.Date());

        /* Add reference to session */
        me.addParameter("IpChargingSessionImpl", this);

        me.addParameter("ParlayMerchant", merchantAccount.MerchantID);
        me.addParameter("ParlayAccount", Integer.valueOf(merchantAccount.AccountID));
        me.addParameter("ParlayCorrelationID", Integer.valueOf(correlationID.CorrelationID));
        me.addParameter("ParlaySessionDescription", sessionDescription);
        me.addParameter("ParlaySessionID", Integer.valueOf(sessionId));
        me.addParameter("ParlaySubscriberType", Integer.valueOf(subscriberType));
        // This is FALSE by default; only release(int, int) adds TRUE afterwards.
        me.addParameter("ParlayClientReleased", Boolean.FALSE);

        if (!this.splitChargingSession) {
            /* Session type 0 = single user */
            me.addParameter("ParlaySessionType", Integer.valueOf(0));
            me.addParameter("ParlayUserNumber", Integer.valueOf(1));
            me.addParameter("ParlayUserID", user.Name);
            me.addParameter("ParlayUserAddress", user.AddrString);
            me.addParameter("ParlayAddressType", Integer.valueOf(user.Plan.value()));

            // Plan 2 is the IP address plan, and only then is the address also sent as
            // ParlayIpAddress.
            switch (user.Plan.value()) {
            default:
            	break;
            case 2: /* IP address plan */
            	me.addParameter("ParlayIpAddress", user.AddrString);
            	break;
            }
        } else {
            /* Session type 1 = split session */
            me.addParameter("ParlaySessionType", Integer.valueOf(1));
            me.addParameter("ParlayUserNumber", Integer.valueOf(userNumber));
            me.addParameter("ParlaySplitSessionSeparator", separator);

            String userIdString = "";
            String userAddressString = "";
            String addressTypeString = "";
            String ipAddressString = "";
            // Every value, including the last, is followed by the separator, and a user without
            // the IP plan leaves an empty slot, so positions line up across the strings. With two
            // users, the first on plan 2, and separator ";": ParlayIpAddress is "a1;;" and
            // ParlayUserID is "u1;u2;".
            for (int i = 0; i < userNumber; i++) {
                userIdString = userIdString.concat(users[i].Name + separator);
                userAddressString = userAddressString.concat(users[i].AddrString + separator);
                addressTypeString = addressTypeString.concat(Integer.valueOf(users[i].Plan.value()) + separator);
                if (users[i].Plan.value() == 2) {
                    ipAddressString = ipAddressString.concat(users[i].AddrString + separator);
                } else {
                    ipAddressString = ipAddressString.concat(separator);
                }
            }
            me.addParameter("ParlayUserID", userIdString);
            me.addParameter("ParlayUserAddress", userAddressString);
            me.addParameter("ParlayAddressType", addressTypeString);
            me.addParameter("ParlayIpAddress", ipAddressString);
        }

        return me;
    }

    private static MapEvent extendMapEvent(MapEvent me, int action, int reqNo, String desc, String currency) {
        me.addParameter("ParlayAction", Integer.valueOf(action));
        me.addParameter("ParlayReqNo", Integer.valueOf(reqNo));
        me.addParameter("ParlayApplicationDescription", desc);

        /* Add the currency if not null */
        if (currency != null) {
            me.addParameter("ParlayCurrency", currency);
        }

        return me;
    }

    /**
     * A money reservation is told apart from a unit reservation by the NEGATIVE_INFINITY marker.
     * The used amount is sent in preference to used units, so a session with both reports only the
     * amount.
     */
    private MapEvent checkReservationOnRelease(MapEvent me) {
        /* Regardsless of charging type (money or units) - send reservation related stuff. */
        if (this.reservationTime != null) {
            me.addParameter("ParlayReservationMade", Boolean.valueOf(true));
            // reservation life time
            me.addParameter("ParlayReservationLifeTime", Long.valueOf(reservationTime.getTime()));

            /* If the reservation is MONEY */
            if (this.reservationAmount != java.lang.Double.NEGATIVE_INFINITY) {
                // reservation amount (amount = price for units to be charged)
                me.addParameter("ParlayOptimalAmount", Double.valueOf(this.reservationAmount));
                // Send currency if reservation is made (entire reservation is for one currency, no different currencies in one reservation!)
                me.addParameter("ParlayCurrency", this.currency);
            }
            /* Else the reservation is for UNITS */
            else {
                me = MapOperations.addToMap(reservationUnits, me, "_OPT");
            }

        }

        /* Regardsless of charging type (money or units) - send used stuff (if present). */
        if (this.usedAmount != java.lang.Double.NEGATIVE_INFINITY) {
            me.addParameter("ParlayAmount", Double.valueOf(this.usedAmount));
        } else if (this.usedUnits != null) {
            me = MapOperations.addToMap(this.usedUnits, me);
        }
        return me;
    }

    /**
     * Get the time out time for this session.
     */
    public long getTimeoutTime() {
        return this.timeOut;
    }

    /**
     * The value is reported as ParlayDebitOrCreditDone in every release event.
     */
    public void setDebitOrCreditDone(boolean value) {
        this.debitOrCreditDone = value;
    }


    /**
     * @param value true while a reservation answer is being processed
     */
    public synchronized void setDoNotReserveTimeOut(boolean value) {
    	// The flag is set while a reservation answer is handled. The next release call that sees
    	// it skips the timeout and clears the flag.
    	this.doNotReserveTimeOut = value;
    }
    
    /**
     * Initiates the control values
     */
    protected void initControlValues(
            int maxDebitAmount,
            boolean matchingDebitRequired,
            java.util.Map<Integer, Double> maxDebitUnits,
            int maxCreditAmount,
            boolean matchingCreditRequired,
            java.util.Map<Integer, Double> maxCreditUnits) {

        this.maxDebitAmount = maxDebitAmount;
        this.matchingDebitRequired = matchingDebitRequired;
        this.maxDebitUnits = maxDebitUnits;
        this.maxCreditAmount = maxCreditAmount;
        this.matchingCreditRequired = matchingCreditRequired;
        this.maxCreditUnits = maxCreditUnits;
    }

    /**
     * Returns the sessions end time.
     * @return the session end time
     */
    public long getSessionEndTime() {
        return this.timeOut;
    }

    /**
     * Returns the ID.
     * @return the session ID
     */
    public int getSessionID() {
        return this.sessionId;
    }

    /**
     * Check if units are too big.
     * @param units
     * @param isCredit
     * @param isDirect
     * @throws org.telvivex.cs.P_INVALID_VOLUME
     */
    private void checkUnitLimits(ChargingUnit[] units, boolean isCredit, boolean isDirect, MasterTransaction transaction) throws org.telvivex.cs.P_INVALID_VOLUME {
        java.util.Map<Integer, Double> controlUnits;
        boolean matchRequired;
        /* Check if this request is for credit or debit (make control values equal which type they are talking about) */
        if (isCredit) {
            // Credit requests are checked against the credit limits and the credit matching flag,
            // debit requests against the debit ones. Both maps come from initControlValues and
            // must be set before any unit request.
            controlUnits = maxCreditUnits;
            matchRequired = matchingCreditRequired;
        } else {
            controlUnits = maxDebitUnits;
            matchRequired = matchingDebitRequired;
        }

        /* Check the request units agains the control values */
        int i = 0;
        double d;
        for (i = 0; i < units.length; i++) {
            /* Check if unit is under zero */
            if (units[i].amount < 0) {
                transaction.terminate();
                throw new org.telvivex.cs.P_INVALID_VOLUME("Negative volume (" + units[i].amount + ") not allowed");
            }

            /* Check if we need to have a match of the units to be allowed. */
            java.lang.Double value = controlUnits.get(new Integer(units[i].type));
            // A type without a configured maximum is allowed unless matching is required. An
            // amount equal to the maximum passes: with a limit of type 1 = 100, 100 is accepted
            // and 100.5 is rejected.
            if (value == null) {
                if (matchRequired) {
                    transaction.terminate();
                    throw new org.telvivex.cs.P_INVALID_VOLUME(
                            "Unit type " + units[i].type + " not specified in max allowed unit control table as required");
                }
            } else {
                d = value.doubleValue();
                /* Only allow equal to or less than */
                if (units[i].amount > d) {
                    transaction.terminate();
                    throw new org.telvivex.cs.P_INVALID_VOLUME("Unit type " + units[i].type + " exceeds max limit (" + d + ")");
                }
            }

            /* Check if the types in the request matches the types for the current session */
            if (!isDirect) {
                /* Check if they are the same type */
                if (i >= reservationUnits.length || units[i].type != reservationUnits[i].type) {
                    // This is reached when the position or the type differs, and the whole
                    // reservation is then searched by type. With a reservation of type 1 = 10 and
                    // type 2 = 5, a request of type 2 = 4 is found at position 1 and passes, while
                    // type 3 = 1 is rejected as unused.
                    boolean found = false;
                    for (int j = 0; j < reservationUnits.length; j++) {
                        if (units[i].type == reservationUnits[j].type) {
                            if (units[i].amount > reservationUnits[j].amount) {
                                transaction.terminate();
                                throw new org.telvivex.cs.P_INVALID_VOLUME("Unit type " + units[i].type + " exceeds reservation");
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        transaction.terminate();
                        throw new org.telvivex.cs.P_INVALID_VOLUME("Unit type " + units[i].type + " is not used in current reservation");
                    }
                }
                /* If the types are same we check limit (only allow less than or equal to the reserved amount). */
                else {
                    // For the same position and type, the amount may equal the reserved one but
                    // not exceed it.
                    if (units[i].amount > reservationUnits[i].amount) {
                        transaction.terminate();
                        throw new org.telvivex.cs.P_INVALID_VOLUME("Unit type " + units[i].type + " exceeds reservation");
                    }
                }
            }
        }
    }

    public void setSubscriberType(int subscriberType) {
        this.subscriberType = subscriberType;
    }

    /** CORBA object id so the POA can deactivate this object */
    public void setCorbaOID(byte[] oid) {
        this.oid = oid;
    }

    /** POA of this object, used to deactivate it */
    @Override
    public POA _default_POA() {
        return this.poa;
    }

    /**
     * @param amount
     * @param lifeTime
     * @param theEvent
     */
    public void setReservation(double amount, long lifeTime, MapEvent theEvent) {
        // The amount is stored first and the life time second. A life time of 0 leaves the amount
        // stored, but the reservation then counts as absent.
        this.reservationAmount = amount;
        setReservationLifeTime(lifeTime, theEvent);
    }

    public void setReservation(ChargingUnit[] units, long lifeTime, MapEvent theEvent) {
        this.reservationUnits = units;
        setReservationLifeTime(lifeTime, theEvent);
    }

    public void setReservationLifeTime(long lifeTime, MapEvent theEvent) {
        /* Set the reservation time */
        if (lifeTime == 0) {
            // A life time of 0 clears reservationTime. After that, every operation that tests
            // reservationTime rejects with "No reservation made".
            this.reservationTime = null;
        } else {
            this.reservationTime = new java.util.Date(lifeTime);
        }

        /* If we have a reservation we remove the old and adds a new watcher */
        if (this.reservationWatch != null) {
            // When a reservation watch already exists, a life time of 0 removes it and returns
            // early. The session watch keeps its current end time, and the container object stays
            // referenced so it can be reused.
            watcher.remove(reservationWatch);

            /* If listener do not want a reservation time out we are done. */
            if (lifeTime == 0) {
                return;
            }

            /* Update the time in the container in order to add it later */
            reservationWatch.endTime = lifeTime;
        } else {
            // true marks this container as the reservation watch; the constructors create the
            // session watch with false.
            reservationWatch = new SortableSessionContainer(this, lifeTime, true);
        }

        /* Session watch always has to be updated if reservation time */
        watcher.remove(sessionWatch);
        // The session watch is pushed past the reservation so the session never times out before
        // it. With a reservation ending at 1,000,000 ms and a session watch at 900,000, timeOut
        // becomes 1,000,000 and the watch fires at 1,005,000. A session watch already later than
        // the reservation is left as it is.
        if (sessionWatch.endTime < lifeTime) {
            this.timeOut = lifeTime;
            this.sessionWatch.endTime = lifeTime + 5000; // add extra 5 seconds to make sure that this is the last that is timed out.
        }
        watcher.add(sessionWatch);

        /* Add the reservation watcher */
        watcher.add(reservationWatch);
    }

    /**
     * Only the amount changes; the reservation time and the watchers stay as they are.
     */
    public void updateReservationAmount(double amount, MapEvent theEvent) {
        this.reservationAmount = amount;
    }

    public void updateReservationUnits(ChargingUnit[] units, MapEvent theEvent) {
        this.reservationUnits = units;
    }

    public void updateUsedAmount(double amount, boolean isCredit) {
        // Counting starts from 0 on the first update. A credit subtracts and a debit adds, so a
        // debit of 7 followed by a credit of 2 leaves 5.
        if (this.usedAmount == Double.NEGATIVE_INFINITY) {
            this.usedAmount = 0;
        }

        if (isCredit) {
            this.usedAmount = this.usedAmount - amount;
        } else {
            this.usedAmount = this.usedAmount + amount;
        }
    }

    public void updateUsedUnits(ChargingUnit[] units, boolean isCredit) {
        // Later updates are combined by ChargingUnit.calculateUnits, with !isCredit passed as true
        // for a debit.
        if (this.usedUnits != null) {
            this.usedUnits = ChargingUnit.calculateUnits(this.usedUnits, units, !isCredit);
        } else {
            /* If this is the first update we only store the given values (negative for credit and add them as usedUnits) */
            this.usedUnits = new ChargingUnit[units.length];
            // The first update copies types and amounts, negating credits, so a first credit of
            // type 1 = 3 stores -3.
            for (int i = 0; i < units.length; i++) {
                this.usedUnits[i] = new ChargingUnit();
                if (isCredit) {
                    this.usedUnits[i].amount = 0 - units[i].amount;
                } else {
                    this.usedUnits[i].amount = units[i].amount;
                }
                this.usedUnits[i].type = units[i].type;
            }
        }
    }

    /**
     * Returns the corba callback interface reference.
     */
    public org.telvivex.cs.IpAppChargingSession getCallBackInterface() {
        return appChargingSession;
    }

    private void removeReservationWatcher() {
        if (reservationWatch != null) {
            watcher.remove(reservationWatch);
        }
    }

    private void removeSessionWatcher() {
        if (sessionWatch != null) {
            watcher.remove(sessionWatch);
        }
    }

    private void corbaRelease() {
        // We can always de-activate the IpChargingSessionImpl object.
        try {
            POA poa = _default_POA();
            // Before setCorbaOID has been called, oid is null and nothing is deactivated.
            if (oid != null && poa != null) {
                poa.deactivate_object(oid);
            }
        } catch (WrongPolicy wp) {
            myLogger.warning("Unable to deactivate CORBA object: " + java.util.Arrays.toString(oid));
        } catch (ObjectNotActive ona) {
            myLogger.warning("Unable to deactivate CORBA object - already inactivate!");
        } catch (Exception exception) {
            myLogger.warning("Unable to deactivate CORBA object - exception occurred!");
        }
    }

	@Override
	public String getIdentifier() {
		// Every ParlayRequest of this session carries this identifier.
		return "Parlay Charging";
	}
	
}
