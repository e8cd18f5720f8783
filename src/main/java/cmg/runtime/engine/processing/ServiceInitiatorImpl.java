/*
 * Supplies a service initiator whose identifier is the unique name given to the constructor.
 */
package cmg.runtime.engine.processing;

public class ServiceInitiatorImpl implements ServiceInitiator
{
	private String identifier;
	
	public ServiceInitiatorImpl(String uniqueName,String activityName)
	{
		identifier = uniqueName;
	}
	
	@Override
	public String getIdentifier()
	{
		return identifier;
	};
}
