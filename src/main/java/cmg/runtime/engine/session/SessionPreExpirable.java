/*
 * Marks a session expirable whose pre-expiry check fires once the entity's pre-expire time has
 * passed, and then tags the entity's event data with how long the session has left to live.
 */
package cmg.runtime.engine.session;

import cmg.stdapp.container.Entity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * Specialized version of SessionExpirable, that can be used to generate
 * a pre expiry event.
 *
 */
public class SessionPreExpirable extends SessionExpirable {

	public SessionPreExpirable(final String id, final long expirytime) {
		super(id, expirytime);
	}

	@Override
	public boolean isPreExpiryAction(final Entity entity) {
		if (entity != null && entity.getPreExpireTime() <= System.currentTimeMillis()) {

			final MapEvent preExpiryMapEvent = entity.getData();
			// The gap is in milliseconds and is reported in whole seconds: expire time 90000 and
			// pre-expire time 60000 give 30.
			final long timeToExpire = entity.getExpireTime() - entity.getPreExpireTime();
			preExpiryMapEvent.addParameter("Time-To-Expire", Long.valueOf(timeToExpire / 1000L));
			return true;
		}

		return false;
	}
}
