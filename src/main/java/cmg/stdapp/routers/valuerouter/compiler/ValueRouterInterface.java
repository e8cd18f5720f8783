package cmg.stdapp.routers.valuerouter.compiler;

import cmg.stdapp.routers.valuerouter.DataObject;

/**
 * The routing code of a value router: initialize runs once when it has been compiled, and
 * getRouteDestination names, for each map event, the connected activity that it goes to, or
 * FILTER_OUT to drop it.
 */
public interface ValueRouterInterface {

	public void initialize();

	public String getRouteDestination(DataObject data) throws Exception;
}
