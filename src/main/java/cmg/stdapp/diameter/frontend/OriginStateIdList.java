package cmg.stdapp.diameter.frontend;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps each Origin-Host to its last Origin-State-Id, stored as a decimal string.
 */
public class OriginStateIdList extends Hashtable<String, String> {

    private static final long serialVersionUID = -5007608536886734569L;
    private Logger myLogger;

    public OriginStateIdList(final Logger logger) {
        this.myLogger = logger;
    }

    /**
     * <p>Compare the Origin State Id from Diameter Request with that of saved information for the
     * server identified by Origin host.</p>
     * <p>If previously Origin State Id was not available, it is saved against Origin Host.</p>
     * <p>If Origin State Id has changed, then it is indication of restart and
     * the previous Diameter sessions are to be marked stale.</p>
     * <p>Values of 1 or less are ignored.</p>
     * 
     * @param originHost Origin Host from Diameter Request
     * @param originStateID Origin State ID from Diameter Request
     * @return <code>true</code> if operation detected no error or <code>false</code> if it detected a restart, and previous Diameter sessions are to
     *         be marked stale.
     */
    public boolean checkOriginStateId(final String originHost, final int originStateID) {

        // Values of 1 or less, including the -1 from MessageValidator.getOriginStateId, are never
        // stored or compared.
        if (originStateID > 1) {
            final String readOriginState = get(originHost);
            if (readOriginState == null) {
                put(originHost, String.valueOf(originStateID));
                if(this.myLogger.isLoggable(Level.FINER)){
                    this.myLogger.finer("First time we get the OriginStateId, set the value to " + originStateID);
                }
            } else if (originStateID != Integer.parseInt(readOriginState)) {
                if(this.myLogger.isLoggable(Level.WARNING)){
                    this.myLogger.warning("This origin state id (" + originStateID + ") do not match the last (" + get(originHost) + ") remove all sessions connected with host (" + originHost + ").");
                }
                // Removing the entry means the next request from this host is stored as a first
                // sighting. For example, with 5 stored, a value of 7 returns false. A second 7 is
                // then stored and returns true.
                remove(originHost);
                return false;
            } else {
                if(this.myLogger.isLoggable(Level.FINER)){
                    this.myLogger.finer("The origin state id (" + originStateID + ") does match the last (" + get(originHost) + ") for host (" + originHost + ").");
                }
            }
        } else {
            if(this.myLogger.isLoggable(Level.WARNING)){
                this.myLogger.warning("Received OriginStateID AVP value is [" + originStateID + "]. Therefore ignoring the handling based on Origin State ID.");
            }
        }
        return true;
    }
}
