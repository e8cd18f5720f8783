/*
 * Passes a notification when the bit for its PerceivedSeverity value is set in the constructor's
 * mask.
 */
package cmg.mgmt.notification.filter;

import cmg.mgmt.notification.Notification;
import cmg.util.subscriber.Filter;

public class SeverityFilter implements Filter {

    private int myMask;

    public SeverityFilter(int mask) {
        myMask = mask;
    }

    public boolean match(Object object) {
        int aSeverity = ((Notification) object).getIntValue("PerceivedSeverity");
        // Severity 3 gives 0b1000, so a mask such as 0b1010 matches.
        int aTest = 1 << aSeverity;
        int aMatch = myMask & aTest;
        return (aMatch != 0);
    }
}
