/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.RouteInformation;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The realm routing table. */
public class RealmRoutes {
	private final List<RealmHandler> routes = new CopyOnWriteArrayList<RealmHandler>();

	/** The route of the realm and application, else the realm's route for any application (-1), else null. */
	public RealmHandler getRealmHandler(String realm, long applicationId) {
		RealmHandler any = null;
		for (RealmHandler h : routes) {
			if (h.getRealm().equalsIgnoreCase(realm)) {
				if (h.getApplicationId() == applicationId) {
					return h;
				}
				if (h.getApplicationId() == -1) {
					any = h;
				}
			}
		}
		return any;
	}

	/** The route of the realm and application, made with the action when there is none. */
	public synchronized RealmHandler getOrCreate(String realm, long applicationId, int action) {
		for (RealmHandler h : routes) {
			if (h.getRealm().equalsIgnoreCase(realm) && h.getApplicationId() == applicationId) {
				return h;
			}
		}
		RealmHandler h = new RealmHandler(realm, applicationId, action);
		routes.add(h);
		return h;
	}

	public void remove(RealmHandler handler) {
		routes.remove(handler);
	}

	public RouteInformation[] getAllRoutes() {
		return routes.toArray(new RouteInformation[0]);
	}

	public List<RealmHandler> list() {
		return routes;
	}
}
