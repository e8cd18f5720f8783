package cmg.stdapp.gcap.receiver;

import java.nio.channels.SelectionKey;

/**
 * Reads what has arrived on a channel that the Receiver found readable.
 */
public interface DataHandler {

	void handleData(SelectionKey selectionKey);
}
