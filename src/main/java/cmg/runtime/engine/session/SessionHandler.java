package cmg.runtime.engine.session;

import cmg.runtime.engine.InitializationException;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SubSessionEnabledRequest;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.stdapp.container.ContainerManager;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines how sessions are being managed during communication processing.
 */

public class SessionHandler implements ExpiryListener
{

	private final Logger		myLogger;
	private final String				myID;
	private final Counter 				activeCounter;
	private SessionsCollection				sessionsOperations;
	/**
	 * Sessions in use by at least one transaction, keyed by compiled session id. putIfAbsent keeps
	 * a single shared SessionData instance when two requests race for the same id.
	 */
	private final ConcurrentMap<String, SessionData>	activeSessions	= new ConcurrentHashMap<String, SessionData>();
	/**
	 * Starts true so the first cease() sends the OK notification. raise() and cease() notify only
	 * when this flag flips, so repeated failures or successes send one notification each.
	 */
	private boolean								isRaised		= true;
	private boolean queueParallelInterims								= false;
	
	private final ParallelInterimHandler parallelInterimHandler;

	/**
	 * Result of the lookup in getOrCreateSession. addSubsessions uses it to reject subsessions on
	 * a session that already exists without them.
	 */
	private static enum SessionStatus
	{
		NEW, EXISTING_WITH_SUBSESSION, EXISTING_WITHOUT_SUBSESSION;
	}
	
	/**
	 * Adds a new parallel interim to the corresponding parallel interim queue.
	 *
	 * @param interim
	 */
	public void addParallelInterim (ParallelInterim interim)
	{
		parallelInterimHandler.put (interim);
	}
	
	/**
	 * Removes a given parallel interim from its corresponding collection.
	 * The data associated with that parallel interim is not used.
	 * 
	 * @param i
	 */
	public void removeParallelInterim (ParallelInterim i)
	{
		removeParallelInterim (i, false);
	}
	
	/**
	 * Removes a given parallel interim from its corresponding collection.
	 * The data associated with that parallel interim is not used when isAborted is set to false.
	 * 
	 * @param i
	 * @param isAborted
	 */
	public void removeParallelInterim (ParallelInterim i, boolean isAborted)
	{
		parallelInterimHandler.remove (i, isAborted);
	}
	
	/**
	 * Removes all parallel interims associated with an activity with the given sessionId. 
	 * 
	 * @param session
	 */
	public void removeParallelInterim (SessionData session)
	{
		removeParallelInterim (session, false);
	}
	
	/**
	 * Removes all parallel interims associated with an activity with the given sessionId.
	 * 
	 * @param session
	 * @param isAborted
	 */
	public void removeParallelInterim (SessionData session, boolean isAborted)
	{
		parallelInterimHandler.remove (session.getId (), isAborted);
	}
	
	private void removeParallelInterim (SessionData session, SessionDataHolder holder)
	{
		parallelInterimHandler.remove (session, holder);
	}
	
	/**
	 * Returns all parallel interims associated with an activity with the given sessionId.
	 * 
	 * @param sessionId
	 */
	public List<ParallelInterim> getParallelInterims (String sessionId)
	{
		return parallelInterimHandler.get (sessionId);
	}

	/**
	 * Default constructor
	 *
	 * @param id
	 *            Configuration id
	 * @param activityName
	 *            The name of activity we are about to run within the related
	 *            configuration
	 */
	public SessionHandler(ConfigId id, String activityName)
	{
		// Constructs a handler with no system type and with parallel interims not queued.
		this (id, activityName, null, false);
	}

	public SessionHandler (ConfigId id, String activityName, SystemType type, boolean queueParallelInterims)
	{
		// For example, a ConfigId printing as "cfgA" and activity "charge" give "cfgA/charge". The
		// store uses this key in removeFromConfig and getSize.
		myID = id + "/" + activityName;
		myLogger = LoggerFactory.createLogger ("module.Runtime Processing.Session Handler");
		activeCounter = CounterHandler.getInstance ().createCounter (id, "sessions.active", ValueType.LEVEL, "sessions.active");
		this.queueParallelInterims = queueParallelInterims;
		parallelInterimHandler = new ParallelInterimHandler (id, activityName, type, queueParallelInterims);
	}

	/**
	 * One of the initialize methods must run before any session operation, because
	 * sessionsOperations is null until then.
	 */
	public void initialize (ContainerManager mgr)
	{
		sessionsOperations = new ContainerSessionCollection(mgr);
		sessionsOperations.addListener(this);
	}

	public void initialize() throws InitializationException
	{
		sessionsOperations = new TransientSessionsCollections();
		sessionsOperations.addListener(this);
		// isRaised starts true, so this call always sends the OK notification once.
		cease();
	}

	/**
	 * Find a session or create a new one. This method retrieves a session by
	 * id or creates a new one from the SessionData retrieved from transport
	 * and the information about the activity. Event requests always get a new,
	 * untracked session.
	 *
	 * @param activity
	 *            the activity the session belongs to
	 * @param request
	 *            request carrying the transport-dependent SessionData
	 * @return SessionData corresponding to SessionData passed in <i>request</i>.
	 */
	public SessionData getOrCreateSession(SessionBasedActivity activity, Request request) throws SessionNotFoundException, SessionOperationException,
																						InvalidSessionDataException, IllegalRecordNumber
	{
		SessionData sessionData;
		SessionData session = null;
		SessionDataHolder requestData = request.getSessionData();
		String id = compileSessionId(activity, requestData.getID());
		SessionStatus sessionStatus = SessionStatus.NEW;

		// Event requests are not tracked. They get a session with an empty id that is never put in
		// activeSessions and has no transaction added.
		if (SessionOperationType.EVENT.getState() != request.getSessionData().getOperation().getState())
		{
			sessionData = getSession(id);

			if (null == sessionData)
			{
				session = createSession(id, activity.getIdentifier(), activity.belongsTo().getConfigurationIdentificationName(), requestData.getID(), requestData.getOriginHost());
			}
			else
			{
				session = sessionData;
				if (session.hasSubsessions())
				{
					sessionStatus = SessionStatus.EXISTING_WITH_SUBSESSION;
				}
				else
				{
					sessionStatus = SessionStatus.EXISTING_WITHOUT_SUBSESSION;
				}
			}
			// Another thread may store a session for this id between the lookup and here. Taking
			// the stored instance keeps every request on one object.
			SessionData old = activeSessions.putIfAbsent(id, session);
			if (null != old)
			{
				session = old;
			}
			
			// Any non-negative position means this request is already queued on the session, so it
			// is treated as a retransmission.
			final int position = session.getQueuePosition (requestData);
			if (position >= 0)
			{
				throw new IllegalRecordNumber (session.getId(), "Duplicate re-transmited request detected.", requestData.getRecordNumber(), requestData.getRecordNumber ());
			}
			
			// This transaction is removed again by unlockActiveSession or commit.
			session.addActiveTransaction (requestData);
		}
		else
		{
			session = createSession("", activity.getIdentifier(), activity.belongsTo().getConfigurationIdentificationName(), requestData.getID(), requestData.getOriginHost());
		}

		// If adding subsessions fails, the transaction added above is released before rethrowing,
		// so the session is not left active.
		if (request instanceof SubSessionEnabledRequest)
		{
			try
			{
				addSubsessions(activity, (SubSessionEnabledRequest) request, session, sessionStatus);
			}
			catch (SessionOperationException e)
			{
				unlockActiveSession(session, request);
				throw e;
			}
		}
		return session;
	}

	private SessionData createSubSession(String id, String ownerId, String configIdentificationName, String correlationId, String originHost, String mainSessionId)
	{
		SessionData session;
		session = createSession(id, ownerId, configIdentificationName, correlationId, originHost);
		// Links the subsession to its main session. TransientSessionsCollections.remove uses this
		// link to detach it from the main session.
		session.setRelatedSessionID(mainSessionId);

		return session;
	}

	/**
	 * @param activity
	 * @param request
	 * @throws InvalidSessionDataException
	 */
	public SessionData createSession(SessionBasedActivity activity, Request request) throws InvalidSessionDataException
	{
		SessionDataHolder requestData = request.getSessionData();
		String id = compileSessionId(activity, requestData.getID());
		return createSession(id, activity.getIdentifier(), activity.belongsTo().getConfigurationIdentificationName(), requestData.getID(), requestData.getOriginHost());
	}

	@Deprecated
	private SessionData createSession(String id, String ownerId, String configIdentificationName, String correlationId, String originHost)
	{

		SessionData session = new SessionData(id);
		session.setOwnerID(ownerId);
		session.setConfigurationID(configIdentificationName);
		session.setCorrelationID(correlationId);
		session.setOriginHost(originHost);
		if (myLogger.isLoggable(Level.FINER))
		{
			myLogger.finer("Session [id='" + session.getId() + "'] created.");
		}
		return session;
	}

	/**
	 * Returns null when the id is in neither the active map nor the store. Otherwise it marks the
	 * session active and returns whichever instance is in the map first.
	 */
	public SessionData getSession(String id) throws SessionNotFoundException
	{
		SessionData session = getSessionWithoutAddingItToActiveSessions(id);
		if (session != null)
		{
			SessionData old = activeSessions.putIfAbsent(id, session);
			if (old != null)
			{
				session = old;
			}
		}
		return session;
	}

	/**
	 * Checks the active map before the store. A store failure raises the failure notification and
	 * is reported as SessionNotFoundException.
	 */
	private SessionData getSessionWithoutAddingItToActiveSessions(String id) throws SessionNotFoundException
	{
		try
		{
			SessionData session = activeSessions.get(id);
			if (null == session)
			{
				session = sessionsOperations.find(id);
			}
			return session;
		}
		catch (SessionOperationException e)
		{
			raise(e.getMessage());
			throw new SessionNotFoundException(id);
		}
	}

	/**
	 * Unlocks session
	 *
	 * @param session
	 * @throws SessionOperationException
	 */
	public void unlockActiveSession(SessionData session, Request request) throws SessionOperationException
	{
		// Sessions in the EVENT state are left untouched.
		if (SessionOperationType.EVENT.getState() == session.getState())
		{
			return;
		}

		// The session leaves the active map only when removeActiveTransaction reports true.
		if (session.removeActiveTransaction(request.getSessionData()))
		{
			activeSessions.remove(session.getId());
			if (myLogger.isLoggable(Level.FINER))
			{
				myLogger.finer("Session [id='" + session.getId() + "'] unlocked.");
			}
		}
		
		if (session.hasSubsessions())
		{
			// Whenever the session has subsessions, the request must be a SubSessionEnabledRequest
			// for these casts to succeed.
			char sep = ((SubSessionEnabledRequest) request).getSeparatorChar();

			for (SessionDataHolder subsessionDataHolder : ((SubSessionEnabledRequest) request).getSubSessionData())
			{
				SessionData subsession = session.getSubsession(compileSubsessionId(session.getId(), subsessionDataHolder.getID(), sep));
				if (subsession != null && subsession.removeActiveTransaction(subsessionDataHolder))
				{
					activeSessions.remove(subsession.getId());
				}
			}
		}
	}

	/**
	 * Validates the request against the session and updates the session state
	 * and record number (and those of its subsessions) accordingly. On a
	 * validation failure the session is unlocked and the exception rethrown.
	 *
	 * @param validator
	 * @param session
	 * @param request
	 * @throws SessionOperationException
	 */
	public void processSession(SessionValidator validator, SessionData session, Request request) throws SessionNotFoundException, IllegalSessionStateException,
																								IllegalRecordNumber, SessionBusyException, SessionOperationException
	{

		SessionDataHolder requestData = request.getSessionData();
		if (null == session)
		{
			throw new SessionNotFoundException(requestData.getID());
		}

		SessionOperationType requestType = requestData.getOperation();
		try
		{
			if (session.hasSubsessions())
			{
				// The third argument tells the validator whether this request carries subsession
				// data.
				validator.validate(requestData, session, (((SubSessionEnabledRequest) request).getSubSessionData().length > 0));
			}
			else
			{
				validator.validate(requestData, session, false);
			}
			
			//the call in the if statement returns > 0 when multiple requests are being processed in parallel. 
			//when such a situation occurs only the first request should change the state and prevent race
			//conditions in subsequent communications.
			if (session.getQueuePosition (requestData) == 0 || !queueParallelInterims)
			{
				
				// A BEGIN on an initialized session with subsessions becomes CONTINUE, so new
				// subsessions can be opened under an existing main session.
				if (session.hasSubsessions() && session.isInitialized() && requestType == SessionOperationType.BEGIN)
				{
					session.setState(SessionOperationType.CONTINUE.getState());
				}
				else if (requestType == SessionOperationType.BEGIN_OR_CONTINUE)
				{
					// BEGIN_OR_CONTINUE resolves to BEGIN for an uninitialized session and to
					// CONTINUE otherwise.
					if (!session.isInitialized())
					{
						session.setState(SessionOperationType.BEGIN.getState());
					}
					else
					{
						session.setState(SessionOperationType.CONTINUE.getState());
					}
				}
				else
				{
					session.setState(requestType.getState());
				}
				session.setRecordNumber(requestData.getRecordNumber());
	
				if (session.hasSubsessions())
				{
					char sep = ((SubSessionEnabledRequest) request).getSeparatorChar();
	
					for (SessionDataHolder subsessionDataHolder : ((SubSessionEnabledRequest) request).getSubSessionData())
					{
						SessionData subsession = session.getSubsession(compileSubsessionId(session.getId(), subsessionDataHolder.getID(), sep));
	
						// A subsession first seen on a CONTINUE of an initialized main session is
						// switched to BEGIN before it is validated and given its state.
						if (session.isInitialized() && !subsession.isInitialized() && requestData.getOperation() == SessionOperationType.CONTINUE)
						{
							subsessionDataHolder.setOperation(SessionOperationType.BEGIN);
						}
						validator.validate(subsessionDataHolder, subsession, false);
						subsession.setState(subsessionDataHolder.getOperation().getState());
						subsession.setRecordNumber(subsessionDataHolder.getRecordNumber());
	
					}
				}
				cease();
			}
		}
		catch (IllegalSessionStateException e)
		{
			// Each validation failure releases this request's transaction before rethrowing. A
			// SessionOperationException propagates without that release.
			unlockActiveSession(session, request);
			throw e;
		}
		catch (IllegalRecordNumber e)
		{
			unlockActiveSession(session, request);
			throw e;
		}
		catch (SessionBusyException e)
		{
			unlockActiveSession(session, request);
			throw e;
		}
		catch (SessionNotFoundException e)
		{
			unlockActiveSession(session, request);
			throw e;
		}
	}

	/**
	 * Compiles session id based on information comming from activity and an id
	 * taken from transport
	 *
	 * @param activity
	 * @param sessionId
	 * @return
	 */
	public static String compileSessionId(final SessionBasedActivity activity, final String sessionId) throws InvalidSessionDataException
	{

		// An empty transport id is rejected. The result is the activity identifier followed
		// directly by the id, with no separator: "act1" and "42" give "act142".
		if (sessionId.isEmpty())
		{
			throw new InvalidSessionDataException("");
		}

		return activity.getIdentifier().concat(sessionId);
	}

	/**
	 * @param mainsessionId
	 * @param subsessionId
	 * @param sep
	 * @return
	 */
	public static String compileSubsessionId(String mainsessionId, String subsessionId, char sep)
	{
		// For example, "act142", "7" and ':' give "act142:7".
		return mainsessionId + sep + subsessionId;
	}

	/**
	 * Removes the session from the internal storage.
	 */
	public void removeSession(String id) throws SessionNotFoundException
	{
		SessionData session = getSession(id);
		if (null == session)
		{
			throw new SessionNotFoundException(id);
		}
		removeSession(session);
	}
	
	public void removeSession (SessionData session)
	{
		// Setting END on the session and on every subsession makes commit take its remove branch.
		session.setState(SessionOperationType.END.getState());
		
		if (session.hasSubsessions())
		{
			for (SessionData subsession : session.getSubsessions())
			{
				subsession.setState(SessionOperationType.END.getState());
				commit(subsession);
			}
		}
		
		// All tracked transactions are dropped, and the session's parallel interims are removed as
		// aborted, before the store entry is deleted.
		session.removeActiveTransactions ();
		//when a session is aborted all associated parallel interims should be removed ...
		removeParallelInterim (session, true);
		commit(session);
	}
	
	/**
	 * Commits with no holder and no timeout extension.
	 */
	private void commit(SessionData activeSession)
	{
		commit (activeSession, null, 0);
	}
	
	/**
	 * Stores or updates session to/in the internal storage, depending on what was done to it. After that the method resets timer for that session.
	 * sessionInterimInterval is used to extend the session timeout.
	 */
	public void commit(SessionData session, int sessionInterimInterval)
	{
		commit (session, null, sessionInterimInterval);
	}
	
	/**
	 * With a null holder, removeActiveTransaction() is called without an argument. The delay
	 * extends the timeout before the expiry is reset.
	 */
	public void commit(SessionData session, SessionDataHolder holder, int delay)
	{
		Object context = null;

		try
		{
			// EVENT sessions are never written to the store.
			if (SessionOperationType.EVENT.getState() != session.getState())
			{

				session.incrementTimeout(delay);

				sessionsOperations.setExpiry(session.getId(), session.getTimeoutTime());

				boolean doRemove = false;

				if (holder != null)
				{
					doRemove = session.removeActiveTransaction(holder);
					if (queueParallelInterims)
					{
						removeParallelInterim (session, holder);
					}
				}
				else
				{
					doRemove = session.removeActiveTransaction ();
				}

				// context stays non-null until commitTransaction succeeds, so any failure in
				// between reaches the rollback in finally.
				context = sessionsOperations.beginTransaction();
				if (SessionOperationType.BEGIN.getState() == session.getState())
				{
					sessionsOperations.insert(context, session);
					// The counter rises by the main session plus each subsession, so two
					// subsessions add 3.
					activeCounter.incValue(session.getSubsessions().size() + 1);
				}
				else if (SessionOperationType.CONTINUE.getState() == session.getState())
				{
					sessionsOperations.update(context, session);
				}
				else if (SessionOperationType.END.getState() == session.getState())
				{
					// Each subsession always decrements the counter. The main session decrements
					// it only if the store actually removed it.
					if (session.hasSubsessions())
					{
						for (SessionData subsession : session.getSubsessions())
						{
							activeSessions.remove(subsession.getId());
							activeCounter.dec();
						}
					}

					removeParallelInterim(session);
					
					if (sessionsOperations.remove(context, session))
					{
						activeCounter.dec();
					}

					if (myLogger.isLoggable(Level.FINER))
					{
						myLogger.finer("Session [id='" + session.getId() + "'] removed.");
					}
				}
				else
				{
					throw new SessionOperationException("Unsupported session state " + session.getState() + " on session " + session.getId());
				}
				sessionsOperations.commitTransaction(context);
				
				// The session leaves the active map only after the store commit.
				if (doRemove)
				{
					this.activeSessions.remove(session.getId());
				}

				context = null;
				cease();
			}
		}
		catch (SessionOperationException e)
		{
			// Failures are logged and notified but not rethrown, so callers of commit see no
			// error.
			myLogger.log(Level.SEVERE, "SessionOperationException Exception while commit of " + session.getId(), e);
			raise(e.getMessage());
		}
		finally
		{

			if (context != null)
			{
				try
				{
					sessionsOperations.rollbackTransaction(context);
				}
				catch (Throwable t)
				{
					// Rollback errors are printed and swallowed, so finally never throws.
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes all session information that belongs to a specific host-id.
	 */
	public void removeSessionsFromHost(String host)
	{
		try
		{
			int size = this.sessionsOperations.removeFromHost(host);
			// The counter drops by the number of sessions the store reported removed.
			this.activeCounter.decValue(Long.valueOf(size));
			if (myLogger.isLoggable(Level.FINER))
			{
				myLogger.finer("Removed " + size + " sessions from host " + host);
			}
			cease();
		}
		catch (SessionOperationException e)
		{
			raise(e.getMessage());
			myLogger.log(Level.SEVERE, "Caught exception while removing sessions from host " + host, e);
		}
	}

	public void removeSessionsFromConfig()
	{
		// Parallel interims are torn down before the store is cleared.
		parallelInterimHandler.tearDown ();
		try
		{
			int size = this.sessionsOperations.removeFromConfig(myID);
			if (myLogger.isLoggable(Level.FINER))
			{
				myLogger.finer("Removed " + size + " sessions from config " + myID);
			}
			cease();
		}
		catch (SessionOperationException e)
		{
			raise(e.getMessage());
		}
		finally
		{
			// Runs even if store removal failed, so the active map and counter always end at zero.
			activeSessions.clear();
			activeCounter.setValue(0L);
		}
	}
	
	@Override
	public void expires(Expirable expired)
	{
		// Other Expirable types are ignored. Only the active map entry is dropped here.
		if (expired instanceof SessionExpirable)
		{
			SessionData data = activeSessions.remove(((SessionExpirable) expired).getId());
			if (data != null)
			{
				myLogger.log(Level.FINER, "Session expired, data was removed from active sessions [sessionid = " + data.getId() + "]");
			}
		}
	}

	/**
	 * Retrieves the currently tracked sessions in the system.
	 * @return The number of currently tracked sessions on success, -1 on failure.
	 */
	public Long getSessionsCount()
	{
		try
		{
			return this.sessionsOperations.getSize(this.myID);
		}
		catch (SessionOperationException e)
		{
			// -1 signals a store failure, which keeps it distinct from a count of zero.
			return -1L;
		}
	}

	private void raise(String message)
	{
		if (!isRaised)
		{
			isRaised = true;
			sessionsOperations.raise(message);
		}
	}

	private void cease()
	{
		if (isRaised)
		{
			isRaised = false;
			sessionsOperations.cease();
		}
	}
	
	private void addSubsessions (SessionBasedActivity activity, SubSessionEnabledRequest request, SessionData mainSession, SessionStatus sessionStatus) throws SessionOperationException
	{
		SessionDataHolder[] subSessionHolders = request.getSubSessionData();
		// A request without subsession data leaves the session unchanged.
		if (subSessionHolders.length == 0)
		{
			return;
		}
		
		// Subsessions may be added only to a new session or to one that already has subsessions.
		if (sessionStatus == SessionStatus.EXISTING_WITHOUT_SUBSESSION)
		{
			throw new SessionOperationException ("Attempt to use subsessions with session started without subsessions for session " + mainSession.getId ());
		}
		
		String mainSessionId = mainSession.getId();
		String originHost = request.getSessionData().getOriginHost();
		SessionData subSession;
		for (int i = 0; i < subSessionHolders.length; i++)
		{
			String subSessionId = compileSubsessionId(mainSessionId, subSessionHolders[i].getID(), request.getSeparatorChar());

			// For EVENT requests no subsessions are created or tracked.
			if (SessionOperationType.EVENT.getState() != request.getSessionData().getOperation().getState())
			{
				subSession = mainSession.getSubsession(subSessionId);
				if (null == subSession)
				{
					subSession = createSubSession(subSessionId, activity.getIdentifier(), activity.belongsTo().getConfigurationIdentificationName(), subSessionHolders[i].getID(), originHost, mainSessionId);
					mainSession.addSubsession(subSession);
				}
				activeSessions.putIfAbsent(subSessionId, subSession);
				subSession.addActiveTransaction(subSessionHolders[i]);
			}

		}

		if (mainSession.hasSubsessions())
		{
			// A main session with subsessions holds "*" as its related id, while each subsession
			// holds the main session id.
			mainSession.setRelatedSessionID("*");
		}
	}

	public void extendSessionLifetime(SessionBasedActivity activity, String sessionId, int delay, boolean idIsCorrelationId) throws InvalidSessionDataException, SessionNotFoundException,
																				SessionOperationException
	{
		String completeId = sessionId;
		// When true, sessionId is the transport id and gets the activity prefix. Otherwise it must
		// already be a compiled id.
		if (idIsCorrelationId)
		{
			completeId = compileSessionId(activity, sessionId);
		}
		// The lookup does not mark the session active, so no transaction is added.
		SessionData session = getSessionWithoutAddingItToActiveSessions(completeId);
		if (null == session)
		{
			throw new SessionNotFoundException(completeId);
		}
		session.incrementTimeout(delay);
		sessionsOperations.setExpiry(session.getId(), session.getTimeoutTime());
		Object context = sessionsOperations.beginTransaction();
		try
		{
			sessionsOperations.update(context, session);
			sessionsOperations.commitTransaction(context);
			context = null;
		}
		finally
		{
			if (context != null)
			{
				try
				{
					sessionsOperations.rollbackTransaction(context);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Lifetime extented for session " + completeId);
	}
}
