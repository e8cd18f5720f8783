/*
 * Stores sessions as entities in a ContainerManager, converting SessionData to Entity on insert
 * and update and back again on find. Each container EntityException is rethrown as a
 * SessionOperationException with the original as cause. Transaction calls do no work:
 * beginTransaction returns null and the context argument passed to insert, update and remove is
 * never read. Operation failure and recovery are reported through the notification service.
 */
package cmg.runtime.engine.session;

import cmg.services.Services;
import cmg.services.mapevent.MapEventImpl;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.Entity;
import cmg.stdapp.container.EntityException;
import cmg.util.expirywatcher.ExpiryListener;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.Set;

import org.apache.catalina.tribes.util.Arrays;

public class ContainerSessionCollection implements SessionsCollection {

    private final ContainerManager container;

    public ContainerSessionCollection(ContainerManager mgr) {
        container = mgr;
    }

    /**
     * Expiry events from the container reach the listener without passing through this class.
     */
    @Override
    public void addListener(ExpiryListener listener) {
        container.addListener(listener);
    }

    /**
     * No transaction is opened; callers receive null as the context for later calls.
     */
    @Override
    public Object beginTransaction() throws SessionOperationException {
        return null;
    }

    /**
     * Sends the persistent-operation-failure notification under the SessionHandler source,
     * carrying the caller's message.
     */
    @Override
    public void raise(String message) {
        Services.notify("SessionHandler",
                NotificationId
                        .getNotificationId("SESSION_PERSISTENT_OPERATION_FAILURE"),
                message, "");

    }

    /**
     * Sends the matching success notification with empty text, the counterpart of raise.
     */
    @Override
    public void cease() {
        Services.notify("SessionHandler",
                NotificationId
                        .getNotificationId("SESSION_PERSISTENT_OPERATION_OK"),
                "", "");
    }

    @Override
    public void clear() throws SessionOperationException {

    }

    @Override
    public void commitTransaction(Object context)
            throws SessionOperationException {

    }

    @Override
    public SessionData find(String key) throws SessionOperationException {
        try {
            Entity entity = container.getEntity(key);
            // expired entities are treated as missing
            if ((entity==null) ||
                    (entity.getExpireTime()<=System.currentTimeMillis())){
                return null;
            }
            return entityToSession(entity);
        } catch (EntityException e) {
            // The container's failure is wrapped so callers only handle session exceptions.
            throw new SessionOperationException(e.getMessage(), e);
        }
    }

    /**
     * Rebuilds session data from the entity's payload, parent id and origin host. Each direct
     * child becomes a subsession built from its payload only, so deeper children and a child's own
     * host and parent are not carried over.
     */
    private SessionData entityToSession(Entity entity) {
        SessionData d = new SessionData(entity.getData());
        d.setRelatedSessionID(entity.getParentId());
        d.setOriginHost(entity.getOriginHost());
        for (Entity child : entity.getChildren()){
            SessionData subSession = new SessionData(child.getData());
            d.addSubsession(subSession);
        }
        return d;
    }

    @Override
    public Long getSize(String config) throws SessionOperationException {
        // Returns the container's total entity count, widened to a long.
        return (long) container.getNumberOfEntities();
    }

    @Override
    public boolean remove(Object context, SessionData record)
            throws SessionOperationException {
        // Declared before the try so the failure message can list the ids that were being deleted.
        String[] subIds = null;
        try {
            if (record.hasSubsessions()) {
                Set<SessionData> subs = record.getSubsessions();
                // One slot for the parent plus one per subsession. For example, two subsessions
                // give an array of three, with the parent id at index 0.
                subIds = new String[subs.size() + 1];
                int idx = 1;
                subIds[0] = record.getId();
                for (SessionData sub : subs) {
                    subIds[idx++] = sub.getId();
                }
                // The parent and all subsessions are deleted in a single container call.
                return container.delete(subIds);
            }else{
                // Filled only so that the error message can show the id if the single delete
                // fails.
                subIds = new String[] { record.getId() };
                return container.delete(record.getId());
            }
        } catch (EntityException e) {
            throw new SessionOperationException("Failed to remove session "
                    + Arrays.toString(subIds) + ":\n" + e.getMessage(), e);
        }
    }

    @Override
    public boolean remove(String sessionId) throws SessionOperationException {
        try {
            return container.delete(sessionId);
        } catch (EntityException e) {
            throw new SessionOperationException("Failed to remove session "
                    + sessionId + ":\n" + e.getMessage(), e);
        }
    }

    @Override
    public int removeFromConfig(String config) throws SessionOperationException {
        return container.removeFromConfig(config);
    }

    @Override
    public int removeFromHost(String host) throws SessionOperationException {
        try {
            return container.removeFromHost(host);
        }catch (Exception e) {
            throw new SessionOperationException(
                    "Failed to remove sessions with origin route '" + host + "'.\n"+e.getMessage(), e
            );
        }
    }

    @Override
    public void rollbackTransaction(Object context)
            throws SessionOperationException {

    }

    @Override
    public void terminate() {

    }

    @Override
    public SessionData update(Object context, SessionData record)
            throws SessionOperationException {
        // The conversion happens before the try, so only the container write itself is wrapped.
        Entity entity = entityFromSession(record);
        try {
            container.updateEntity(entity);
        } catch (EntityException e) {
            throw new SessionOperationException("Failed to update session "
                    + record.getId() + ":\n" + e.getMessage(), e);
        }
        // The same record object is returned after a successful write.
        return record;
    }

    @Override
    public SessionData insert(Object context, SessionData record)
            throws SessionOperationException {
        Entity entity = entityFromSession(record);

        try {
            container.putEntity(entity);
        } catch (EntityException e) {
            throw new SessionOperationException("Failed to insert session "
                    + record.getId() + ":\n" + e.getMessage(), e);
        }
        return record;
    }

    /**
     * Builds an entity keyed by the session id, using the timeout time as its expiry. The payload
     * is stored as a map event made from toMap. The method recurses into each subsession, so the
     * whole tree is stored as nested children.
     */
    private Entity entityFromSession(SessionData data) {
        Entity entity = new Entity(data.getId(), data.getTimeoutTime());
        entity.setParentKey(data.getRelatedSessionID());
        entity.setOriginHost(data.getOriginHost());
        entity.setData(new MapEventImpl(data.toMap()));
        for (SessionData subSession : data.getSubsessions()) {
            entity.addChild(entityFromSession(subSession));
        }
        return entity;
    }

    @Override
    public void setExpiry(String sessionId, long millis) {
        // Passed straight to the container, with no exception wrapping.
        container.setExpiry(sessionId, millis);
    }
}
