package cmg.services;

import cmg.services.tracer.common.exception.ConnectionException;
import cmg.util.SchedulableTask;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * The class checks the database for number of records every 10 sec.
 * It raises notification depending on the number of records in the database. 
 * <ul>
 * <li> When Count >= maxAllowedLimit (at most 50000).
 * <li> When Count > 90% of maxAllowed
 * </ul>
 */
public class WatchTracerDatabase extends SchedulableTask
{
	private final int TIME_BETWEEN_EXECUTION = 10000;	
	private int maxAllowedLimit;
	
	private int warningLimit;
	private long nextExecTime;
	private boolean db_full;
	private TracerNode tracerNode;
	
	private boolean db_warn; 
	private Logger myLogger;
	
	private boolean traceDbNotConnected = false;
	private boolean messageLogged = false;
	
	public WatchTracerDatabase(TracerNode node, Logger myLogger)
	{				
		// The limit defaults to 10000 records. The online.trace.maxLimit system property overrides
		// it, capped at 50000. An unparsable value is ignored and the default kept.
		final int MAX_DEFAULT_ALLOWED = 10000;
		final int MAX_ALLOWED = 50000;
		
		this.myLogger = myLogger;
		maxAllowedLimit = MAX_DEFAULT_ALLOWED;
		
		tracerNode = node;
		
		try
		{
			if( System.getProperty( "online.trace.maxLimit" ) != null )
			{
				maxAllowedLimit = Integer.parseInt( System.getProperty( "online.trace.maxLimit" ) );
			}
			
			if( maxAllowedLimit > MAX_ALLOWED )
			{
				maxAllowedLimit = MAX_ALLOWED;
			}			
		}
		catch( Exception e )
		{
		}		
		
		nextExecTime = System.currentTimeMillis() + TIME_BETWEEN_EXECUTION;
		// 90% with integer division: 10000 gives 9000, and 10001 also gives 9000. The 50000 cap
		// keeps the product at most 4,500,000.
		warningLimit = ( maxAllowedLimit * 90 ) / 100;
	}
	
	/**
	 * executes the task.
	 */
	public void execute()
	{		
		try
		{
			int dbCount = getDbCount();
			// getDbCount returns -1 when there is no node or the query fails. Those cases take
			// the else branch; an empty table is handled as below the warning level.
			if( dbCount >= 0 )
			{
				// Raise the first 'notifications' when the count reaches maxAllowedRecords
				if( dbCount >= maxAllowedLimit )
				{
					// At or above the limit both STOP and WARN are raised, each only once until
					// its cease.
					if( ! db_full )
					{
						db_full = true;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_STOP, "" );
					}
					if( ! db_warn ) 
					{
						db_warn = true;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_WARN, "Tracer reached 90% of allowed limit." );
					}
				}
				// Raise notifications when the count is between maxAllowedRecords and 90% of maxAllowedRecords 
				else if( dbCount > warningLimit )
				{
					// Here warningLimit < count < maxAllowedLimit. STOP ceases and WARN is kept or
					// raised.
					if( db_full )
					{
						db_full = false;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_STOP_CEASE, "Tracer can start accepting again." );
					}
					if( ! db_warn ) 
					{
						db_warn = true;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_WARN, "Tracer reached 90% of allowed limit." );
					}
				}
				// Raise Notifications when the count is less than 90% i.e. below warning level.
				else
				{
					if( db_full )
					{
						db_full = false;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_STOP_CEASE, "Tracer can start accepting again." );
					}
					if( db_warn )
					{
						db_warn = false;
						Services.notify( NotificationId.TRACER_LIMIT_EXCEED_WARN_CEASE, "Tracer reached 90% of allowed limit ceased." );
					}					
				}
			}
			else
			{
				// Count unknown: the raised or ceased state of both alarms is kept as it is.
			}
		}
		catch (ConnectionException e )
		{			
			raiseDbNotification( e.getMessage() );
			return;
		}	
		catch( Exception e )
		{
			myLogger.severe( "Can not find the count for Database. Reason:" + e.getMessage() );
			return;
		}
		finally
		{
			// Runs on every path, including the returns from the catch blocks, so the task always
			// reschedules.
			nextExecTime = System.currentTimeMillis() + TIME_BETWEEN_EXECUTION;
		}				
	}
	
	  /**
     * gets the next planned execution time: when the task is repeatable.
     * 
     * @return the plannedExecutionTime
     */
    public long getNextPlannedExecTime()
    {
            return nextExecTime;
    }
	
	/**
	 * Method action gets the count i.e. records in the database.
	 * @throws ConnectionException 
	 * 
	 */
	public int getDbCount()
		 throws RemoteException, ConnectionException, SQLException 
	{
		// A successful count also clears a raised database error. Any failure raises it once and
		// is reported as -1 instead of thrown.
		try
		{
			if( tracerNode == null )
			{						
				return -1;
			}

			((TracerNodeImpl)tracerNode).checkTracerNode();
			int dbCount = tracerNode.getMasterTransactionCount();	
			ceaseDbNotification();
			return dbCount;
		}
		catch( Exception e )
		{
			raiseDbNotification( e.getMessage() );
			return -1;
		}
	}	

	private void raiseDbNotification( String message )
	{	 
		// Raised once, until ceaseDbNotification clears it after a successful count.
		if( ! traceDbNotConnected )
		{
			Services.notify( NotificationId.TRACER_DATABASE_ERROR, "" );
			traceDbNotConnected = true;
			
			myLogger.severe( "Connection with database server has been lost. " );
		}
	}
	
	private void ceaseDbNotification()
	{
		if( traceDbNotConnected )
		{
			Services.notify( NotificationId.TRACER_DATABASE_ERROR_CEASE, "Trace Server connected to database." );
			myLogger.finer( "Connection between Tracer and database server re-established." );
			traceDbNotConnected = false;
		}
	}
}
