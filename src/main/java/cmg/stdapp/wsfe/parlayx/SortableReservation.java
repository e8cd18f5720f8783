/*
 * Holds a reservation's expiry time in milliseconds together with its reservation ID, for the
 * reservation watcher.
 */
package cmg.stdapp.wsfe.parlayx;

import java.io.Serializable;

/**
 * An object which represents a reservation.
 *
 */
final class SortableReservation implements Serializable, Comparable<SortableReservation> {
    private static final long serialVersionUID = 607451606534631203L;
    private final long endTime;
    private final String key;
    
    public SortableReservation(long endTime, String key){
        this.endTime = endTime;
        this.key = key;
    }

    long getEndTime(){
        return endTime;
    }

    String getKey(){
        return key;
    }

    /**
     * Orders and compares by endTime alone, so two reservations with different keys but the same
     * end time compare as 0 and are equal.
     */
    public int compareTo(SortableReservation other) {
        if(endTime < other.endTime){
            return -1;
        } else if (endTime > other.endTime){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(null != obj && obj instanceof SortableReservation){
            return endTime == ((SortableReservation)obj).endTime;
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(endTime).hashCode();
    }
}
