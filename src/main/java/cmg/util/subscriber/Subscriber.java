package cmg.util.subscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subscriber is the base class for all classes that want to get notified of
 * objects distributed by a {@link Messenger}.
 * 
 */
public abstract class Subscriber implements Serializable {

    private static final long serialVersionUID = 1917356464992582973L;
    private final List<Filter> myFilterList = new ArrayList<Filter>();

    /**
     * This method will notify the signal if it matches all filters.
     * 
     * @param signal
     *            the signal to distribute
     */
    public void distribute(final Object signal) {
        // With an empty filter list every signal is delivered.
        boolean shallNotify = true;

        for (Filter filter: myFilterList) {
            // The non-short-circuit &= calls match on every filter, even after one has failed.
            shallNotify &= filter.match(signal);
        }

        if(shallNotify) {
            doNotify(signal);
        }
    }

    /**
     * This is the method to implement by user to receive specified objects.
     * 
     * @param signal
     *            the signal to notify
     */
    public abstract void doNotify(Object signal);

    /**
     * @return the filterList
     */
    public List<Filter> getFilterList() {
        // This returns the live list, so changes made through it affect filtering straight away.
        return myFilterList;
    }

    /**
     * @param theFilterList
     *            the filterList to set
     */
    public void updateFilterList(final List<Filter> theFilterList) {
        // The list is cleared first. If the argument is null, addAll throws and the subscriber is
        // left with no filters.
        myFilterList.clear();
        myFilterList.addAll(theFilterList);
    }
}
