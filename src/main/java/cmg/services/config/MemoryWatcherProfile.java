/*
 * Profile with two integer percentage thresholds, a warning level starting at 90 and a stop level
 * starting at 97, each with the limits 0 and 97.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.IntegerProperty;

public class MemoryWatcherProfile extends Profile {

    public MemoryWatcherProfile(BaseSystem esys) {
        super(esys);
    }

    private static final long serialVersionUID = -7611123461553205958L;

    public Property warning = new IntegerProperty(this, 90, "%", 0, 97);
    /**
     * The stop value starts at its upper limit, so it can only be lowered.
     */
    public Property stop = new IntegerProperty(this, 97, "%", 0, 97);
}
