/*
 * Declares access to an SPBP message's field map and its session id.
 */
package cmg.stdapp.spbp;

import java.util.HashMap;

public interface SpbpMessage {

    public HashMap<String, Object> getSPBPMessage();
    public void setSessionID(Long sessionID);
   
}
