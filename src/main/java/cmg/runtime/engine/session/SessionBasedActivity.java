/*
 * Names an activity by its identifier and the configuration it belongs to.
 */
package cmg.runtime.engine.session;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

public interface SessionBasedActivity {
	String getIdentifier();
	ConfigId belongsTo();
}
