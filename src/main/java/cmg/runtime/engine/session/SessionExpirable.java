/*
 * Gives the expiry watcher a session entry made of an id and a TimeStamp built from that id and an
 * expiry time. expire does nothing, and ordering, equals and hashCode all follow the TimeStamp
 * rather than the id.
 */
package cmg.runtime.engine.session;

import cmg.stdapp.container.Entity;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExtendedExpirable;
import cmg.util.expirywatcher.TimeStamp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class SessionExpirable implements ExtendedExpirable {
    private final String myId;
    private TimeStamp myExpiryTime;
    final String TIME_TO_EXPIRE = "Time-To-Expire";

    public SessionExpirable(String id, long expirytime) {
        this.myId = id;
        this.myExpiryTime = new TimeStamp(expirytime, id);

    }

    @Override
    public void expire() {
    }

    @Override
    public TimeStamp getExpiryTime() {
        return this.myExpiryTime;
    }

    public void setExpiryTime(TimeStamp timeStamp) {
        this.myExpiryTime = timeStamp;
    }

    @Override
    public int compareTo(Expirable o) {
        return getExpiryTime().compareTo(o.getExpiryTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof SessionExpirable) {
            SessionExpirable exp = (SessionExpirable) obj;
            if (myExpiryTime.equals(exp.getExpiryTime()))
                return true;

        }
        return false;
    }

    @Override
    public int hashCode() {
        return myExpiryTime.hashCode();
    }

    @Override
    public String getId() {
        return myId;
    }

    /**
     * Sets Time-To-Expire to "0" in the entity's event data and always returns false.
     */
    public boolean isPreExpiryAction(Entity entity) {
        MapEvent data = entity.getData();
        data.addParameter(TIME_TO_EXPIRE, "0");
        return false;
    }

}
