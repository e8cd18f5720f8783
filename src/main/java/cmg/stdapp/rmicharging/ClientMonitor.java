package cmg.stdapp.rmicharging;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class implementing the "watchdog" needed to detect if a client is alive and sending
 * hearbeat messages, or if it is in freeze or not online any more.
 */

public class ClientMonitor implements Runnable{

    /**
     * This map is static, so all monitors and the static remove methods share one list. It is
     * sorted by client name, not by time.
     */
    private static SortedMap<String,Client> clientList = Collections.synchronizedSortedMap(new TreeMap<String,Client>());
    private volatile boolean shouldRun = true;
    private long timeOutTime = 30000; //default 30 sec timeout time
    private Logger myLogger;

    /**
     * Constructor, setting the timeout value and the logger.
     * @param timeOutTime long. How much time to wait.
     * @param parentLogger the logger to use for logging.
     */
    public ClientMonitor(long  timeOutTime,Logger parentLogger){
        this.myLogger = parentLogger;
        this.timeOutTime = timeOutTime;

        // The watchdog thread starts as soon as the monitor is constructed.
        Thread th = new Thread(this);
        th.start();
    }

    /**
     * Adds a client to the ClientMonitor, so that it is possible to check
     * if the clients sends a heartbeat, or is out of service.
     * @param client Name of the client or connection it belongs to.
     */
    public void addClient(String client){
        // Re-adding a known name replaces its entry and restarts its timer.
        clientList.put(client, new Client(System.currentTimeMillis(),client));
        if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("Creating client '"+client + "' total number of clients " + clientList.size());
    }

    /**
     * Updates the registered time for the provided client. 
     * @param client The client/connection to update.
     */
    public void updateClient(String client){
        if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("Update client timeout for '"+client+'\'');
        clientList.put(client, new Client(System.currentTimeMillis(),client));
    }

    /**
     * The clientmonitor thread. Every 1000 ms, it checks whether any
     * client in the list has exceeded the timeout value parameter. An exceeded
     * client is removed from the list.
     */
    public void run(){
        while (shouldRun){
            Client tmpObj = null;

            // Each pass checks every client and removes all whose timeout has passed.
            if (clientList.size() > 0){
                try{
                 synchronized(clientList){
                  Iterator<Map.Entry<String,Client>> it = clientList.entrySet().iterator();
                  while (it.hasNext()){
                   Map.Entry<String,Client> entry = it.next();
                   String tmpKey = entry.getKey();
                    tmpObj = entry.getValue();

                 // With a 30000 ms timeout and a last update at t, the client is dropped on the
                 // first pass after t+30000.
                 if (System.currentTimeMillis() > (tmpObj.getTime()+timeOutTime)){ 
                     myLogger.warning("No heartbeat from client '"+tmpKey + "' in time. Removed from clientmonitor list.");
                     it.remove();
                 }
                  }
                 }
                }catch(Exception e){
                    myLogger.severe("Exception while trying to delete a client from the clientmonitor list :"+e);
                }
            }
            // Shutdown is noticed only after this wait, up to about a second later.
            sleep(1000);
        }
        // This clears the shared list, which also affects other monitors.
        removeAllClient();
        if (myLogger.isLoggable(Level.FINER))
         myLogger.finer("Removed all clients in clientmonitor list.");
    }

    /**
     * Terminates the thread.
     */
    public void closeDownClientSupervision(){
       if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("Shutting down the ClientMonitor");
       // Only sets the flag; the thread ends after its current wait.
       shouldRun = false;
    }

    /**
     * Removes a specific client from the monitor list.
     * @param client The client name to remove from the list.
     */
    public static void removeClient(String client){
      clientList.remove(client);
    }

    /**
     * Removes a all clients from the monitor list.
     */
    public static void removeAllClient(){
      clientList.clear();
    }

    /**
     * Purpose Keeps the thread as passive as possible when waiting.
     *
     */
    private void sleep(long time){
        try{
            synchronized(this){
                 this.wait(time);
            }

        }catch(InterruptedException e){
           // An interrupt is logged and the loop continues.
           myLogger.severe("Exception while waiting : "+e);
        }
    }

    /**
     * For internal use. Holds information regarding when a client was last active. 
     */
    static class Client implements Comparable<Client>{

       private long time = -1L;
       private String clientIdentification;

       Client(long time, String clientID){
           this.time = time;
           clientIdentification = clientID;
       }

       public long getTime(){
           return time;
       }

       public  String toString(){
         return this.clientIdentification+"_from object";
       }

        public int compareTo(Client client){
            // Returns 1 when the other time is not later, otherwise 0; the result is never
            // negative.
            int toReturn = 0;

            if (client.time <= this.time)
                toReturn = 1;

            return toReturn;
        }
    }
}
