/*
 * Node profile holding log settings: the log file size, given 5000 kB with the limits 100 and
 * 50000, file and terminal filter strings, and four on/off switches for trace, debug, stack dumps
 * and the calling class.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

public class LoggingProfile extends NodeProfile {

    public LoggingProfile(BaseSystem esys) {
        super(esys);
    }

    private static final long serialVersionUID = 7674072084506701751L;

    public Property logSize = new Property(this, Integer.valueOf(5000), "kB",
	    Integer.valueOf(100), Integer.valueOf(50000));

    /**
     * The LoggingProfileRB help gives levels 0 (alarms) to 4 (debug), so "*:2" allows up to
     * warnings in the file and "*:0" only alarms on the terminal.
     */
    public Property filter = new Property(this, "*:2", true);

    public Property terminalFilter = new Property(this, "*:0", true);

    public Property globalTrace = new Property(this, false);

    public Property globalDebug = new Property(this, false);

    public Property stackDump = new Property(this, true);

    public Property caller = new Property(this, false);

}
