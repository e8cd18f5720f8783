/*
 * Read-only lookup of a configuration's state by its name.
 */
package cmg.services.state;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigName;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;

/**
 * Access to configuration states.
 */
public interface IStateHandler {
    public ConfigState getConfigState(ConfigName configName);
}
