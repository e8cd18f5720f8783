/*
 * Holds the revision id it was built with; toString returns an empty string.
 */
package cmg.services.state;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

public class ConfigurationState {
    private final ConfigRevId parent;

    public ConfigurationState(ConfigRevId revId) {
        this.parent = revId;
    }

    @Override
    public String toString() {
        return "";
    }
}
