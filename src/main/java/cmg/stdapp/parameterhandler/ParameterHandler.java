/*
 * Applies a configured matrix of parameter commands to each event and, depending on the configured
 * entity action, to an entity held in a container. localInitialize() reads the entity profile,
 * chooses an EntityAction for action code 0, 1, 3 or 4, and parses the command matrix. For each
 * event, localProcess() calls that action, which fetches or creates the entity, runs every command
 * against the event and the entity data, refreshes the expiry time and writes the entity back.
 * Failures that carry a ContainerException code are stored in the event as result parameters
 * instead of failing processing. A runtime profile change re-parses the matrix into the same
 * command list.
 */
package cmg.stdapp.parameterhandler;

import cmg.runtime.engine.activity.AbstractSynchronousProcessingActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.container.ContainerException;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.ContainerUtil;
import cmg.stdapp.container.Entity;
import cmg.stdapp.container.EntityException;
import cmg.stdapp.parameterhandler.accessors.Accessor;
import cmg.stdapp.parameterhandler.accessors.AccessorFactory;
import cmg.stdapp.parameterhandler.accessors.Sources;
import cmg.stdapp.parameterhandler.commands.Command;
import cmg.stdapp.parameterhandler.commands.CommandFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parameterhandler.profiles.EntityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parameterhandler.profiles.ParameterHandlerProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/* Parameter handler microprocessing activity.
 * Applies the simple transformations configured in a graphical matrix, like
 * <code>entity['balance']=entity['balance']-event['charge'];</code>, to the event
 * and to the container entity.
 */
public final class ParameterHandler
		extends AbstractSynchronousProcessingActivity
		implements MapInput, MapOutput {
	
	/**
	 * Keys of the event parameters that localProcess() writes for every event, whether it
	 * succeeded or not.
	 */
	private final static String RESULT_KEY = "Activity-Result-Code";
	private final static String RESULT_DESC_KEY = "Activity-Result-Description";
	/**
	 * Result codes. 
	 * Result code 0 is success. 
	 * Other result codes are failures.
	 */
	private final static short 
			OK                                        = 0,
			PARAM_NOT_EXIST                           = 1; 
	
	
	private boolean refreshTimeStamp = true;
	/**
	 * Extra entity lifetime in milliseconds, converted in localInitialize() from the configured
	 * seconds.
	 */
	private long entityLifeTime = 0;
	/**
	 * Name of an event parameter that holds extra lifetime in seconds; an empty name turns the
	 * lookup off.
	 */
	private String additionalEntityLifeTimeKey = "";
	
	/**
	 * Facilities for accessing entities and events
	 * correspond to parameters that can be put in the matrix.
	 */
	
	private final static Accessor 
		eventAccessor = AccessorFactory.createEventAccessor(), 
		containerAccessor = AccessorFactory.createContainerAccessor(),
		contantAccessor = AccessorFactory.getContantAccessor();
	
	
	//parameter processors
	private final List<Command> commands = new ArrayList<Command>();
	
	//the way entity action is performed
	private short action = 0;
	
	//cached instance of the activity logger
	private Logger myLogger;

	/**
	 * Fair lock (constructed with true) that backs the reader and writer lock hooks below.
	 */
	private final ReentrantReadWriteLock readWriteLock=new ReentrantReadWriteLock(true);
	
	/**
	 * The single signature that is returned for every request and listed as supported.
	 */
	public final static SignatureMetaData SIGNATURE
								= new BasicRequestSignature( "Request", "Request.", 0, "Request" );

	private EntityAction entityAction;
	private ContainerManager.Type cmtype;
	@Override
	protected void localInitialize() throws ActivitySetupException {
		
		myLogger  = getLogger();
		final EntityProfile entityConfig = 
			getSystem().getProfile(EntityProfile.class);
		
		final String 
						containerName = 
							entityConfig.containerName.getValueAsString(),
						entityKeyName =
							entityConfig.entityKey.getValueAsString();
		
		this.refreshTimeStamp = entityConfig.updateLifeTime.getBooleanValue();
		// Converts configured seconds to milliseconds, so 60 becomes 60000; the multiplication is
		// done in long.
		this.entityLifeTime = entityConfig.entityLifeTime.getIntValue() * 1000L;
		this.additionalEntityLifeTimeKey = entityConfig.additionalLifeTime
				.getValueAsString();
		
		this.action = EntityProfile.actionNameToNum(
				entityConfig.action.getValueAsString()
		);
		
		// action 0 means no entity handling
		if (this.action != 0) {
			// Only actions 1, 3 and 4 get an action backed by a container; the container type
			// recorded here later decides isSynchronousActivity().
			final ContainerManager mgr = ContainerUtil.findContainer(getSystem(), containerName);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Found container " + containerName );
			}
			cmtype = mgr.getType();
			switch (this.action) {
			case 1: // create
				entityAction = new EntityActionCreate(entityKeyName, mgr);
				break;
			case 3: // update
				entityAction = new EntityActionUpdate(entityKeyName, mgr);
				break;
			case 4: // delete
				entityAction = new EntityActionDelete(entityKeyName, mgr);
			} // switch
		} else {
			// Action 0 uses an action that does nothing and the type NONE, so no container is
			// looked up.
			entityAction = new EntityActionNone();
			cmtype=ContainerManager.Type.NONE;
		}
		initialize(getRuntimeEngine().getProcessingThreadPoolSize());
		final ParameterHandlerProfile config = getSystem().getProfile(ParameterHandlerProfile.class);
		// The matrix is parsed after the action is chosen; parseMatrix() drops unknown commands.
		this.commands.addAll(parseMatrix(config.commands.getMatrixValue(), this.myLogger));
		
		if ( myLogger.isLoggable(Level.FINER) ) {
			myLogger.finer("ParameterHandler has been initialized successfully.");
		}
	}
	
	/**
	 * Renders the matrix as Groovy-like text, one statement per row. Columns are read as command,
	 * destination parameter, destination type, source parameter and source type. Rows with an
	 * empty command cell are skipped, and unknown commands produce no line.
	 */
	public static String matrixToGroovy(final Object[][] matrix) {
		final StringBuilder bob = new StringBuilder();
		String commandName, destParam, srcParam, dst, src;
		for (Object[] row : matrix) {
			if (row[0] == null)
				continue;
			commandName = String.valueOf(row[0]);
			destParam = String.valueOf(row[1]);
			srcParam = String.valueOf(row[3]);
			dst = String.valueOf(row[2]);
			src = String.valueOf(row[4]);
			if ("Event".equals(dst)) {
				dst = "event[ \"" + destParam + "\" ]";
			} else if ("Entity".equals(dst)) {
				dst = "entity[ \"" + destParam + "\" ]";
			} else {
				// An unrecognised destination type gives an empty left-hand side.
				dst = "";
			}
			if ("Event".equals(src)) {
				src = "event[ \"" + srcParam + "\" ]";
			} else if ("Entity".equals(src)) {
				src = "entity[ \"" + srcParam + "\" ]";
			} else if ("Fixed value".equals(src)) {
				// A fixed value stays unquoted when any numeric parse succeeds, trying short, int,
				// long, float and then double; otherwise it is quoted. Example: 42 and 1.5 stay as
				// they are, while abc becomes "abc".
				src = null;
				if (src == null)
				try {
					Short.parseShort(srcParam);
					src = srcParam;
				} catch (Exception e) {
				}
				if (src == null)
				try {
					Integer.parseInt(srcParam);
					src = srcParam;
				} catch (Exception e) {
				}
				if (src == null)
				try {
					Long.parseLong(srcParam);
					src = srcParam;
				} catch (Exception e) {
				}
				if (src == null)
				try {
					Float.parseFloat(srcParam);
					src = srcParam;
				} catch (Exception e) {
				}
				if (src == null)
				try {
					Double.parseDouble(srcParam);
					src = srcParam;
				} catch (Exception e) {
				}
				if (src == null) {
					src = "\"" + srcParam + "\"";
				}
			}
			if (commandName.equals("Set")) {
				bob.append(dst).append(" = ").append(src).append('\n');
			} else if (commandName.equals("Time")) {
				// Time embeds the clock reading taken when the text is rendered as a literal, not
				// the time of execution.
				bob.append(dst).append(" = ")
						.append(System.currentTimeMillis()).append('\n');
			} else if (commandName.equals("Increase")) {
				bob.append(dst).append(" += ").append(src).append('\n');
			} else if (commandName.equals("Decrease")) {
				bob.append(dst).append(" -= ").append(src).append('\n');
			} else if (commandName.equals("Append")) {
				bob.append(dst).append(" += ").append(src).append('\n');
			} else if (commandName.equals("Delete")) {
				// Delete and Move use the raw parameter names as the receiver of remove().
				bob.append(destParam).append(".remove( ").append(src).append(
						" )").append('\n');
			} else if (commandName.equals("Move")) {
				bob.append(dst).append(" = ").append(src).append('\n');
				bob.append(srcParam).append(".remove( ").append(src).append(
						" )").append('\n');
			}
		}
		return bob.toString();
	}//matrixToGroovy
	
	/**
	 * Builds executable commands from the same column layout as matrixToGroovy(). Type names map
	 * to the shared accessors, and an unknown type name gives a null accessor that is passed on to
	 * the factory. The logger may be null. Unsupported command names are logged and skipped, so
	 * the result can be shorter than the matrix.
	 */
	public static List<Command> parseMatrix(final Object[][] matrix,final Logger logger) {
		final List<Command> commands = new ArrayList<Command>(matrix.length);
		String commandName, destParam, srcParam;
		Accessor destAccessor,  srcAccessor;
		for (Object[] row : matrix) {
			if (row[0] == null)
				continue;
			Command command = null;
			commandName = String.valueOf(row[0]);
			destParam = String.valueOf(row[1]);
			srcParam = String.valueOf(row[3]);
			destAccessor = selectAccessor(String.valueOf(row[2]));
			srcAccessor = selectAccessor(String.valueOf(row[4]));
			if (commandName.equals("Set")) {
				command = CommandFactory.createSetCommand( srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Time")) {
				command = CommandFactory.createNowCommand(srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Increase")) {
				command = CommandFactory.createIncreaseCommand( srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Decrease")) {
				command = CommandFactory.createDecreaseCommand( srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Append")) {
				command = CommandFactory.createAppendCommand( srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Delete")) {
				command = CommandFactory.createDeleteCommand( srcAccessor,srcParam, destAccessor,destParam);
			} else if (commandName.equals("Move")) {
				command = CommandFactory.createMoveCommand( srcAccessor,srcParam, destAccessor,destParam);
			}
			if (command != null) {
				if ( logger != null )
					logger.finer("Adding command "+ commandName+".");
				commands.add(command);
			}
			else if ( logger != null)
					logger.finer("Command "+ commandName+" is not supported."); 
		}
		return commands;
	}
	
	/**
	 *  Selects the accessor for the given source or destination type name.
	 */
	private static Accessor selectAccessor(final String accessorName) {
		if ("Event".equals(accessorName)) {
			return eventAccessor;
		} else if ("Entity".equals(accessorName)) {
			return containerAccessor;
		} else if ("Fixed value".equals(accessorName)) {
			return contantAccessor;
		} 
		// Returns null for any other name, including the text "null" that String.valueOf gives for
		// an empty cell.
		return null;
	}//selectAccessor

	
	/**
	 * Raised when the event itself lacks data, such as the entity key; localProcess() turns its
	 * code into the result code.
	 */
	class EventException extends ContainerException {
		
		private static final long serialVersionUID = 3554447336341827650L;
		
		public EventException(final String message, final int code) {
			super(message, code);
		}
		
		public EventException(final String message, final int code, final Throwable t) {
			super(message, code, t);
		}
	}
	
	
	/**
	 * Shared flow for all entity actions; subclasses supply how the entity is obtained and how it
	 * is written back.
	 */
	abstract class AbstractEntityAction implements EntityAction {
		final ContainerManager container;
		private final String entityKeyName;
		
		AbstractEntityAction(final String entityKeyName, final ContainerManager container) {
			this.container = container;
			this.entityKeyName = entityKeyName;
			// The container is null only for EntityActionNone, which has no container.
			if (this.container != null) {
				this.container.setIdkeyParameterName(entityKeyName);
			}
		}
		
		/**
		 * Executes commands to update event and entity according to the matrix content.
		 * @see cmg.stdapp.parameterhandler.ParameterHandler.EntityAction#execute(MapEvent)
		 */
		@Override
		public final void execute(final MapEvent event)
				throws EntityException, EventException {
			// Order matters: the entity is fetched or created first, the commands then change it
			// through its data map, and the expiry update and container write follow. Delete
			// therefore also runs the commands before it removes the entity. With no entity, the
			// commands see a null entity map.
			final Entity entity = getEntity(event);
			final MapEvent entityMap = entity != null ? entity.getData() : null;
			for (Command command : commands) {
				command.execute(new Sources(event, entityMap));
			}
			refreshTimestamps(event, entity);
			updateContainer(entity);
		}
		
		protected abstract void updateContainer(final Entity entity)
				throws EntityException;
		
		protected void refreshTimestamps(
				final MapEvent event, 
				final Entity entity) {
			if (getAction() != 0) {
				if (refreshTimeStamp) {
					double additionalLifeTimeValue = 0;
					// A missing parameter becomes the text "null", which fails parsing like any
					// non-numeric value; in either case a warning is logged and the extra time
					// stays 0.
					if (additionalEntityLifeTimeKey.length()!=0) {
						Object obj = null;
						try {
							obj = event.getParameter(additionalEntityLifeTimeKey);
							additionalLifeTimeValue = Double.parseDouble(String
									.valueOf(obj));
						} catch (NumberFormatException nf) {
							myLogger
									.warning("Entity timeleft parameter in MapEvent with key "
											+ additionalEntityLifeTimeKey
											+ " is missing or contains non numeric value "
											+ obj + ".");
						}
					}
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Setting entity timeout offset to "
								+ ((long) (additionalLifeTimeValue * 1000) 
										+ entityLifeTime ));
					}
					// Expiry is now plus the container lifetime plus the configured lifetime plus
					// the extra seconds. Example: 300000 + 60000 + 2.5 s gives now + 362500 ms.
					entity
							.setExpireTime(System.currentTimeMillis()
									+ container.getLifeTime()
									+ entityLifeTime
									+ (long) (additionalLifeTimeValue * 1000)); 
				}
			} else {
				return; // action == none. Not need to refresh the timeouts
			}
		}
		
		protected String getEntityKey(final MapEvent event) throws EventException {
			String actionStr = "none";
			// The action name is used only in the error message.
			switch (getAction()) {
				case 0:
					actionStr = "none";
					break;
				case 1:
					actionStr = "create";
					break;
				case 3:
					actionStr = "update";
					break;
				case 4:
					actionStr = "delete";
			} // switch
			final Object entityKey = event.getParameter(entityKeyName);
			if (entityKey == null) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Failed to get entity key with name " + entityKeyName);
				}
				// Reported with code PARAM_NOT_EXIST, which is 1.
				throw new EventException("Cannot " + actionStr 
						+ " entity in the container. There is no "
						+ entityKeyName + " parameter.", PARAM_NOT_EXIST);
			}
			// Any key object is used through its string form.
			return String.valueOf(entityKey);
		}
		
		/**
		 * return the entity to be updated
		 * 
		 * @param event MapEvent
		 * @return Entity
		 * @throws EntityException EntityException
		 * @throws EventException EventException
		 */
		public abstract Entity getEntity(final MapEvent event)
				throws EntityException,	EventException;
	}
	
	class EntityActionNone extends AbstractEntityAction {
		
		EntityActionNone() {
			super("none", null);
		}
		
		@Override
		public Entity getEntity(final MapEvent event) {
			return null;
		}
		
		@Override
		protected void refreshTimestamps(final MapEvent event,final Entity entity) {
			// Overrides the base method so that no expiry is set on the null entity.
			return; // do not refresh timestamps for action none
		}
		
		@Override
		public int getAction() {
			return 0;
		}
		
		@Override
		protected void updateContainer(final Entity entity) {
			// do nothing
		}
	}
	
	class EntityActionCreate extends AbstractEntityAction {
		
		public EntityActionCreate(final String entityKey, final ContainerManager containerManager) {
			super(entityKey, containerManager);
		}
		
		@Override
		public Entity getEntity(MapEvent event)
				throws EntityException, EventException {
			final String entityKey = getEntityKey(event);
			// A new entity is made for the key taken from the event, and putEntity() stores it
			// after the commands have run.
			return this.container.createEntity(entityKey);
		}
		
		@Override
		public int getAction() {
			return 1;
		}
		
		@Override
		protected void updateContainer(final Entity entity)
				throws EntityException {
			this.container.putEntity(entity);
		}
	}
	
	class EntityActionUpdate extends AbstractEntityAction {
		
		EntityActionUpdate(final String entityKey,final ContainerManager containerManager) {
			super(entityKey, containerManager);
		}
		
		@Override
		public Entity getEntity(MapEvent event) throws EntityException,EventException {
			final Entity entity = this.container.getEntity(getEntityKey(event));
			// Update needs an existing entity and fails with code 2 when there is none.
			if (entity == null)
				throw new EntityException("Entity not found", 2);
			return entity;
		}
		
		@Override
		protected void updateContainer(final Entity entity)
				throws EntityException {
			this.container.updateEntity(entity);
		}
		
		@Override
		public int getAction() {
			return 3;
		}
		
	}
	
	class EntityActionDelete extends AbstractEntityAction {
		
		EntityActionDelete(final String entityKey, final ContainerManager containerManager) {
			super(entityKey, containerManager);
		}
		
		@Override
		public Entity getEntity(MapEvent event)
				throws EntityException, EventException {
			// Delete also needs an existing entity and fails with code 2 when there is none.
			final Entity entity = this.container.getEntity(getEntityKey(event));
			if (entity == null)
				throw new EntityException("Entity not found", 2);
			return entity;
		}
		
		@Override
		protected void updateContainer(final Entity entity)
				throws EntityException {
			// Removal is by key, after the commands and the timestamp refresh have already run on
			// the entity.
			this.container.delete(entity.getKey());
		}
		
		@Override
		public int getAction() {
			return 4;
		}
		
	}
	
	
	interface EntityAction {
		int getAction();
		
		void execute(final MapEvent event) throws EntityException, EventException;
	}
	
	
	/**
	 * Processes an event and returns the processing result.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// Processing always reports success to the engine; the outcome lives only in the two
		// result parameters.
		int resultCode = OK;
		String resultDesc = "Success";
		final MapEvent event = transaction.getEvent();
		try {
			entityAction.execute(event);
		} catch (ContainerException e) {
			// The container exception's code and message replace the defaults; a missing key, for
			// example, gives code 1.
			resultCode = e.getCode();
			resultDesc = e.getMessage();
		}
		
		// set result code
		event.addParameter(RESULT_KEY, String.valueOf(resultCode));
		event.addParameter(RESULT_DESC_KEY, resultDesc);
		return ProcessingResults.SUCCESS;
	}//localProcess
	
	/**
	 * Release the parameterhandler resources.
	 */
	@Override
	protected void localCleanup() {
		// Only the command list is emptied here; the entity action keeps its container reference.
		commands.clear(); // let GC do it job
	}
	
	@Override
	protected boolean isSynchronousActivity() {
		// The activity is synchronous only for container types other than MEMORY and NONE; action
		// none sets NONE, so it counts as not synchronous.
		return (cmtype!=ContainerManager.Type.MEMORY &&
				cmtype!=ContainerManager.Type.NONE);
	}

    @Override
    protected void getReadersLock( ) {
        // Lock failures are logged as severe and not rethrown, so the caller continues either way.
        try {
            readWriteLock.readLock().lock();
        } catch (final Exception e) {
           myLogger.severe("Exception in obtaining ReadersLock for Parameter Handler Activity"+e);
        }
    }

    /**
     * release readers lock back to the object optimized read-write lock.
     */
    @Override
    protected void releaseReadersLock( ) {
        try {
           readWriteLock.readLock().unlock();
        } catch (final Exception e) {
        	myLogger.severe("Exception in releasing ReadersLock for Parameter Handler Activity"+e);
        }
    }

    @Override
    protected void getWritersLock( ) {
        try {
           readWriteLock.writeLock().lock();
        } catch (final Exception e) {
        	myLogger.severe("Exception in obtaining WritersLock for Parameter Handler Activity"+e);
        }
    }

    /**
     * release writers lock back to the object optimized read-write lock.
     */
    @Override
    protected void releaseWritersLock( ) {
        try {
            readWriteLock.writeLock().unlock();
        } catch (final Exception e) {
        	myLogger.severe("Exception in releasing WritersLock for Parameter Handler Activity"+e);
        }
    }

	@Override
    protected void changeActivityRuntimeProperties (final RuntimeIniValues aBunchOfChanges, final MM_Message message)
        throws RuntimeProfileChangedException {
        try {
            // Base settings load first; the command list is rebuilt only when the changed
            // variables include the key of the commands matrix.
            super.loadRuntimeSettings(aBunchOfChanges,message);
            final ParameterHandlerProfile profile =
            	getSystem().getProfile(ParameterHandlerProfile.class);
            for ( String name: aBunchOfChanges.getVariables(getShortName())) {
                if ( name.equals(RuntimeIniValues.creatKeyPrefix(profile, profile.commands.getFieldName()))) {
                	// The list is cleared and refilled in place, so the same list object keeps
                	// serving the entity actions.
                	commands.clear();
                	commands.addAll(
                		parseMatrix(profile.commands.getMatrixValue(),myLogger)
                	);
                }
                
            }
        } catch (final Exception exception) {
        	myLogger.severe("Cannot set new runtime properties. Reason : " + exception.getMessage());
            // Any failure, including a bad matrix, is logged and rethrown as a
            // RuntimeProfileChangedException.
            throw new RuntimeProfileChangedException("Unable to set changed runtime properties in "+
                getClass().getName() + " :\n" + exception.getMessage()) ;
        }
    }

	@Override
	public SignatureMetaData getSignature (final Transaction request) {
		return SIGNATURE;
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures () {
		return Arrays.asList( new SignatureMetaData[] {SIGNATURE} );
	}

}
