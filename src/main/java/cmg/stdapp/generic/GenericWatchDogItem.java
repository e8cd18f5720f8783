/*
 * Watchdog record for one socket: the socket, the selection key it was registered with, the time
 * of its last activity in epoch milliseconds, and a hold flag. While the hold flag is set,
 * expire() skips the record; releaseSocket clears the flag and restamps the timestamp.
 */
package cmg.stdapp.generic;

import java.net.Socket;
import java.nio.channels.SelectionKey;

public class GenericWatchDogItem {
    private SelectionKey selectionKey;
    private Socket socket;
    private long timestamp;
    private boolean holdMe;

    public GenericWatchDogItem(SelectionKey selectionKey, Socket  socket, 
            long timestamp) {
        this.selectionKey = selectionKey;
        this.socket = socket;
        this.timestamp = timestamp;
        this.holdMe = false;
    }

    public SelectionKey getSelectionKey() {
        return this.selectionKey;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isHold() {
        return this.holdMe;
    }

    public void setHold(boolean hold) {
        this.holdMe = hold;
    }

}
