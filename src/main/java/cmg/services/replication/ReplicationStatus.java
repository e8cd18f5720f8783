/*
 * Holds one replication peer row as read by ReplicationDAO: hosts, state, send time and retained
 * log file count. It also converts the numeric state code into ReplicationState.
 */
package cmg.services.replication;

public class ReplicationStatus {

    /**
     * from host
     */
    private String myFromHost;
    public enum ReplicationState {unknown, start, pause, stop, failed};

    /**
     * to host
     */
    private String myToHost;
    /**
     * replication status
     */
    private ReplicationState myRepStatus;
    /**
     * timesend
     */
    private int myTimesend;
    /**
     * No. of retain logfiles
     */
    private int myNoRetainLogfles;

    /**
     * Hosts start empty and the state starts unknown, while send time and log count keep Java's
     * default 0.
     */
    public ReplicationStatus() {
        myFromHost = "";
        myToHost = "";
        myRepStatus = ReplicationState.unknown;

    }

    @Override
    public String toString() {
        // Produces e.g. "RepStatus: pause, 3, 120" for state pause, 3 retained files and send time
        // 120; the hosts are not included.
        StringBuilder theReturn = new StringBuilder("RepStatus: ");

        theReturn.append(myRepStatus);

        theReturn.append(", ");
        theReturn.append(myNoRetainLogfles);

        theReturn.append(", ");
        theReturn.append(myTimesend);

        return theReturn.toString();
    }

    public void setFromHost(String theFromHost) {
        myFromHost = theFromHost;
    }

    public void setRepState(int theRepStatus) {

        // Codes 0, 1, 2 and 4 map to start, pause, stop and failed. Every other code, including 3
        // and negatives, becomes unknown.
        switch (theRepStatus) {
            case 0:
                myRepStatus =  ReplicationState.start; break;
            case 1:
                myRepStatus =  ReplicationState.pause; break;
            case 2:
                myRepStatus =  ReplicationState.stop; break;
            case 4:
                myRepStatus =  ReplicationState.failed; break;
            default:
                myRepStatus =  ReplicationState.unknown; break;
        }
    }

    public void setToHost(String theToHost) {
        myToHost = theToHost;
    }

    /**
     * ReplicationCheckRunnable treats this value as seconds and multiplies it by 1000 to build a
     * Date.
     */
    public void setTimesend(int theTimesend) {
        myTimesend = theTimesend;
    }

    public String getFromHost() {
        return myFromHost;
    }

    public String getToHost() {
        return myToHost;
    }

    public ReplicationState getRepState() {
        return myRepStatus;
    }

    public int getTimesend() {
        return myTimesend;
    }

    public void setNoRetainLogFiles(int theNoRetainLogfles) {
         myNoRetainLogfles = theNoRetainLogfles;
    }

    public int getNoRetainLogFiles() {
        return myNoRetainLogfles;
    }
}
