package cmg.mgmt.notification;

/**
 * Raises a notification for a fault and ceases it when the fault is gone.
 */
public interface NotificationHandler {

	public void raise(String msg);

	public void cease(String msg);
}
