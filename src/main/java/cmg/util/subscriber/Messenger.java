package cmg.util.subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Messenger is using the Observer pattern to notify registered subscribers of
 * each submitted object.
 * 
 */
public class Messenger {

    /**
     * Every method is synchronized on this instance, and that is the only guard on the list.
     */
    private List<Subscriber> mySubscriberList = new ArrayList<Subscriber>();

    /**
     * Method used to subscribe to the messenger. Each object send to the
     * messenger will be notified to the subscribers.
     * 
     * @param subscriber
     *            the subscriber to be added
     */
    public synchronized void subscribe(final Subscriber subscriber) {
        // Duplicates are allowed. A subscriber added twice is notified twice per object.
        mySubscriberList.add(subscriber);
    }

    /**
     * Method used to unsubscribe from the messenger
     * 
     * @param subscriber
     *            the subscriber to be removed
     */
    public synchronized void unsubscribe(final Subscriber subscriber) {
        // Only the first occurrence is removed.
        int aIndex = mySubscriberList.indexOf(subscriber);
        if(aIndex > -1) {
            mySubscriberList.remove(aIndex);
        }
    }

    /**
     * This method notifies the given object to all subscribed notifiers
     * 
     * @param object
     *            the object to notify the subscribers
     */
    public synchronized void notifySubscribers(final Object object) {
        // Subscribers are called in subscription order on the caller's thread while the monitor is
        // held. Iteration runs over a snapshot, so a subscriber that subscribes or unsubscribes
        // from distribute only affects later notifications.
        for (Subscriber sub : new ArrayList<Subscriber>(mySubscriberList)) {
            sub.distribute(object);
        }
    }

}
