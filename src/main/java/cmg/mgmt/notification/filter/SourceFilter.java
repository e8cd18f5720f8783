/*
 * Passes a notification whose Source string equals the one given at construction.
 */
package cmg.mgmt.notification.filter;

import cmg.mgmt.notification.Notification;
import cmg.util.subscriber.Filter;

public class SourceFilter implements Filter {

    private String mySource;

    public SourceFilter(String source) {
        mySource = source;
    }

    public boolean match(Object object) {
        String aSource = ((Notification) object).getStringValue("Source");
        // The comparison is case-sensitive, and a null Source value throws NullPointerException
        // here.
        return aSource.equals(mySource);
    }
}
