package cmg.runtime.engine.processing;

import cmg.services.Activity;

/**
 * This class represents a holder for routing information.
 *
 * This class holds the route to the next target activity.
 */
public class RoutingResultHolder
{
	/**
	 * Stays null until setRoute is called, so callers of getRoute must handle a missing route.
	 */
	private Activity myRoute = null;

	/**
	 * Default constructor.
	 */
	public RoutingResultHolder()
	{
	};
	
	/**
	 * Gets the route information.
	 * 
	 * @return The route to the next target activity
	 */
	public Activity getRoute()
	{
		return myRoute;
	}

	/**
	 * Sets the route information.
	 * 
	 * @param route
	 *            The route to the next target activity
	 */
	public void setRoute( final Activity route )
	{
		myRoute = route;
	}
}
