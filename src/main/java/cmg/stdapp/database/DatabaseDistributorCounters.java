/*
 * Holds one shared set of nine counters for database distributor activity: attempts and successes
 * for each of the four actions, plus one error total. getInstance lazily creates the single
 * instance under the class lock. initialise must be called with the counters before any inc
 * method, and each inc method increments just its own counter.
 */
package cmg.stdapp.database;

import cmg.services.counter.Counter;

/**
 * 
 * Counter class for all the counters of DatabaseDistributor
 *
 */

public class DatabaseDistributorCounters 
{

	private Counter totalAttInsertCounter;
	private Counter totalAttUpdateCounter;	
	private Counter totalAttDeleteCounter;
	private Counter totalAttInsertUpdateCounter;
	private Counter totalSucInsertCounter; 
	private Counter totalSucUpdateCounter;	
	private Counter totalSucDeleteCounter;
	private Counter totalSucInsertUpdateCounter;
	private Counter totalErrorCounter;
	
	private static DatabaseDistributorCounters databaseDistributorCounters = null;

	
	/**
	 * Synchronized, so two concurrent first callers cannot create two instances.
	 */
	public static synchronized DatabaseDistributorCounters getInstance()
	{
		if(databaseDistributorCounters == null)
		{
			databaseDistributorCounters = new DatabaseDistributorCounters();
		}
		
		return databaseDistributorCounters;
	}
	
	/**
	 * Replaces all nine counters at once; calling an inc method before this throws
	 * NullPointerException because the fields start null.
	 */
	public void initialise(Counter totalAttInsertIncoming,
						   Counter totalAttUpdateIncoming,
						   Counter totalAttDeleteIncoming,
						   Counter totalAttInsertUpdateIncoming,
						   Counter totalSucInsertIncoming,
						   Counter totalSucUpdateIncoming,
						   Counter totalSucDeleteIncoming,
						   Counter totalSucInsertUpdateIncoming,
						   Counter totErrorIncoming)
	{
		totalAttInsertCounter = totalAttInsertIncoming;
		totalAttUpdateCounter = totalAttUpdateIncoming;
		totalAttDeleteCounter = totalAttDeleteIncoming;
		totalAttInsertUpdateCounter = totalAttInsertUpdateIncoming;
		totalSucInsertCounter = totalSucInsertIncoming;
		totalSucUpdateCounter = totalSucUpdateIncoming;
		totalSucDeleteCounter = totalSucDeleteIncoming;
		totalSucInsertUpdateCounter = totalSucInsertUpdateIncoming;
		totalErrorCounter = totErrorIncoming;
	}
	
	public void incAttInsert()
	{
		totalAttInsertCounter.inc();
	}
	
	public void incAttUpdate()
	{
		totalAttUpdateCounter.inc();
	}
	
	public void incAttDelete()
	{
		totalAttDeleteCounter.inc();
	}
	
	public void incAttInsertUpdate()
	{
		totalAttInsertUpdateCounter.inc();
	}
	
	public void incSucInsert()
	{
		totalSucInsertCounter.inc();
	}
	
	public void incSucUpdate()
	{
		totalSucUpdateCounter.inc();
	}
	
	public void incSucDelete()
	{
		totalSucDeleteCounter.inc();
	}
	
	public void incSucInsertUpdate()
	{
		totalSucInsertUpdateCounter.inc();
	}
	
	public void incErrors()
	{
		totalErrorCounter.inc();
	}
}
