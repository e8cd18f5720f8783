/*
 * Base type for a protocol plugin, run on its own thread, given descriptor paths, and fed reply
 * events.
 */
package cmg.stdapp.wsfe;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public abstract class WebServicesPlugin implements Runnable {

    public abstract void setWSDD(String deployFilePath, String undeployFilePath);

    public abstract void pause();

    public abstract void finish();

    public abstract void addEvent(MapEvent event);
}
