/*
 * Holds one shared set of network element data: an activity name, a counter definition, a
 * configuration id and a string-to-string map. getInstance creates the instance on its first call
 * and returns that same object afterwards, so every caller reads and writes the same fields.
 */
package cmg.stdapp.diameter.frontend;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import java.util.HashMap;

public class DiameterNetworkElementInfo {

    private static DiameterNetworkElementInfo diameterNetworkElementInfo;
    private HashMap<String, String> peerInfoMap = new HashMap<String, String>();
    private String activityName;
    private String counterDefinition;
    private ConfigId configId;

    public String getActivityName() {
        return this.activityName;
    }

    public void setActivityName(final String activityName) {
        this.activityName = activityName;
    }

    public String getCounterDefinition() {
        return this.counterDefinition;
    }

    public void setCounterDefinition(final String counterDefinition) {
        this.counterDefinition = counterDefinition;
    }

    public ConfigId getConfigId() {
        return this.configId;
    }

    public void setConfigId(final ConfigId configId) {
        this.configId = configId;
    }

    /**
     * @return the peerInfoMap
     */
    public HashMap<String, String> getPeerInfoMap() {
        // Returns the map itself rather than a copy, so entries a caller adds or removes are seen
        // by every other user of the shared instance.
        return this.peerInfoMap;
    }

    /**
     * @return the shared DiameterNetworkElementInfo instance
     */
    public static DiameterNetworkElementInfo getInstance() {
        if (DiameterNetworkElementInfo.diameterNetworkElementInfo == null) {
            DiameterNetworkElementInfo.diameterNetworkElementInfo = new DiameterNetworkElementInfo();
        }
        return DiameterNetworkElementInfo.diameterNetworkElementInfo;
    }
}
