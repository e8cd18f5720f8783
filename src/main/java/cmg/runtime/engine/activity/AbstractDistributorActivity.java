package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;

/**
 * A distributing Activity. After local processing it marks the backend as
 * present, sets the pricing counter type on success and routes the
 * transaction onwards.
 */
public abstract class AbstractDistributorActivity extends AbstractCountingActivity<Transaction>
{
	public boolean isBackEndPresent;

	/**
	 * Counter type set as pricing parameter on successful transactions
	 */
	public String priceParameterCounterType;

	@Override
	public final ProcessingResults process(final Transaction transaction)
	{
		ProcessingResults result;
		// The read lock covers only localProcess, not the flag updates and routing after it.
		getReadersLock();
		try
		{
			result = localProcess(transaction);
		}
		finally
		{
			releaseReadersLock();
		}
		// set backend
		transaction.getMaster().setBackEndPresent(true);
		// set countertype
		if (result == ProcessingResults.SUCCESS)
		{
			transaction.getMaster().setPricingParameterCounterType(
					priceParameterCounterType);
		}
		
		// The backend flag and routing apply to every result. Only the pricing counter type
		// depends on SUCCESS.
		route(transaction);
		return result;
	}

	/**
	 * Define this to perform the business logic of the activity.
	 */
	protected abstract ProcessingResults localProcess(Transaction transaction);

	/**
	 * Shut down all active connections in this Distributor.
	 * 
	 */
	public abstract void stopAndDrain();

	@Override
	public Integer getCounterType()
	{
		return 4;
	}

}
