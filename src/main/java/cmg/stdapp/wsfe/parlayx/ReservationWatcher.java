package cmg.stdapp.wsfe.parlayx;

import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread which looks for expired reservations.
 * This is the only place that doesn't care about the version. This means that
 * a reservation with an ID of '1' for a version '1' and a reservation with an id
 * of '1' for a version '2' will be treated equal.
 */
public final class ReservationWatcher implements Runnable {
	
    /**
     * Watched reservations, keyed by reservation ID. Guarded by its own monitor in add, remove and
     * clear.
     */
    private final TreeMap<String,SortableReservation> tree = new TreeMap<String,SortableReservation>();
    /**
     * Reservations added and not yet removed by key. remove(String) consults it to decide whether
     * the tree entry must go.
     */
    private final Map<String,SortableReservation> unUsedReservations = new Hashtable<String,SortableReservation>();
    private volatile boolean shallStop;
    private Thread runThread;
    private final static String NAME = "ReservationWatcher";
    private final Logger myLogger;


    public ReservationWatcher(Logger logger) {
        ParlayXSessionHandler.getInstance();
	    myLogger = logger;
    }

    public void start(){
        shallStop = false;
        runThread = new Thread(this,NAME);
        runThread.start();
    }

    public void add(SortableReservation session) {
        // Reservations with a null key are ignored.
        if(session.getKey() != null){
	        unUsedReservations.put(session.getKey(),session);
	        synchronized (tree){
	        	tree.put(session.getKey(),session);
            }
        }
    }

    /**
     * remove session from reservation data structure
     * @param session
     */
    public void remove(SortableReservation session){
        /*
         * Assume if it wasn't in the container that it
         * never existed, or it simply was removed by
         * another thread
         */
        synchronized (tree) {
            tree.remove(session.getKey());
        }
    }

    /**
     * A key unknown to unUsedReservations leaves the tree untouched.
     */
    public void remove(String key) {
        SortableReservation session = unUsedReservations.remove(key);
        if(session == null) return;
        synchronized (tree) {
            tree.remove(key);
        }
    }

    public void stopRunning(){
        shallStop = true;
        clear();
        runThread = null;
    }

    /**
     * Clears all watched reservations.
     */
    public void clear(){
        synchronized(tree){
            tree.clear();
        }
    }

    /**
     * Checks about once a second, or every 500 ms while nothing is watched. A reservation within
     * 500 ms of its end time counts as expired.
     */
    public void run(){
        SortableReservation session;
        long delta;
        String key;
        while(!shallStop){
            try{
                synchronized (tree) {
                    session = tree.get(tree.firstKey());
                    for(SortableReservation s : tree.values()){
                        if(s.getEndTime() < session.getEndTime()) session = s;
                    }
                }
            }catch(NoSuchElementException e){
                try{ Thread.sleep(500L); }
                catch(InterruptedException t){/* Do nothing */}
                continue;
            }
            delta = session.getEndTime() - System.currentTimeMillis();
            if(delta <= 500L){
            	key = session.getKey();
                synchronized (tree) {
                    tree.remove(key);
                }
                // If the handler still held the reservation, it is logged as timed out. Otherwise
                // it is dropped from this watcher's maps.
                if(ParlayXSessionHandler.removeReservation(key)){
                    if(myLogger.isLoggable(Level.FINER)) 
                    	myLogger.finer("Reservation with id " + key + " timed out.");
                }else{
                    remove(key);
                }
                continue;
            }
            try{ Thread.sleep(1000L); }
            catch(InterruptedException t){/* Do nothing */}
        }
    }
}
